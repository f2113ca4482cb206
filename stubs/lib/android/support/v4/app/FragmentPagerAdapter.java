/*
 * Stand-in for the support library's FragmentPagerAdapter: each page is a fragment, made once and
 * kept under a tag of the container and position; a page the pager destroys is only detached, and
 * the shown page's fragment gets the user-visible hint.
 */
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private android.app.FragmentTransaction transaction;
    private android.app.Fragment primary;

    public FragmentPagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        android.app.FragmentManager manager = fragmentManager.manager;
        if (transaction == null) {
            transaction = manager.beginTransaction();
        }
        android.app.Fragment page = manager.findFragmentByTag(tag(container, position));
        if (page != null) {
            transaction.attach(page);
        } else {
            page = getItem(position);
            transaction.add(container.getId(), page, tag(container, position));
        }
        if (page != primary) {
            page.setMenuVisibility(false);
            page.setUserVisibleHint(false);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.manager.beginTransaction();
        }
        transaction.detach((android.app.Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        android.app.Fragment page = (android.app.Fragment) object;
        if (page != primary) {
            if (primary != null) {
                primary.setMenuVisibility(false);
                primary.setUserVisibleHint(false);
            }
            if (page != null) {
                page.setMenuVisibility(true);
                page.setUserVisibleHint(true);
            }
            primary = page;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((android.app.Fragment) object).getView() == view;
    }

    /**
     * The tag is built from the position itself, whereas the library's adapter builds it from
     * getItemId(position), which a subclass may override; this stub has no getItemId.
     */
    private static String tag(ViewGroup container, int position) {
        return "android:switcher:" + container.getId() + ":" + position;
    }
}
