/*
 * Stand-in for the support library's ViewPager (not served here): shows one page of its adapter at
 * a time; setCurrentItem turns the page and tells the page change listeners. As the real one, it
 * keeps the pages next to the shown one made (offscreen page limit 1) and destroys those farther.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewPager extends FrameLayout {
    private PagerAdapter adapter;
    private int currentItem;
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    /** the pages made, by position */
    private final Map<Integer, Object> items = new HashMap<>();

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        items.clear();
        if (adapter != null && adapter.getCount() > 0) {
            populate();
        }
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        // Out-of-range items are ignored here; the real ViewPager clamps them to the first or last
        // page.
        if (adapter == null || item < 0 || item >= adapter.getCount() || item == currentItem) {
            return;
        }
        currentItem = item;
        populate();
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPageSelected(item);
        }
        // onPageScrollStateChanged is never called here, unlike the real pager.
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPageScrolled(item, 0f, 0);
        }
    }

    private void populate() {
        for (int i = 0; i < adapter.getCount(); i++) {
            boolean near = Math.abs(i - currentItem) <= 1;
            if (near && !items.containsKey(i)) {
                items.put(i, adapter.instantiateItem(this, i));
            } else if (!near && items.containsKey(i)) {
                adapter.destroyItem(this, i, items.remove(i));
            }
        }
        adapter.setPrimaryItem(this, currentItem, items.get(currentItem));
        adapter.finishUpdate(this);
        showCurrent();
    }

    /** Only the shown page's view is visible; the others wait behind it. */
    private void showCurrent() {
        Object current = items.get(currentItem);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(current != null && adapter.isViewFromObject(child, current) ? VISIBLE : GONE);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (adapter != null) {
            showCurrent();
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
