/*
 * Stand-in for the support library's FragmentPagerAdapter: each page is a fragment, made once and
 * kept under a tag of the container and position; the page shown is attached, the others detached.
 */
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;

    public FragmentPagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    protected void showPage(ViewGroup container, int position) {
        android.app.FragmentManager manager = fragmentManager.manager;
        android.app.FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < getCount(); i++) {
            android.app.Fragment page = manager.findFragmentByTag(tag(container, i));
            if (page != null && i != position) {
                transaction.detach(page);
            }
        }
        android.app.Fragment shown = manager.findFragmentByTag(tag(container, position));
        if (shown != null) {
            transaction.attach(shown);
        } else {
            transaction.add(container.getId(), getItem(position), tag(container, position));
        }
        transaction.commitAllowingStateLoss();
    }

    private static String tag(ViewGroup container, int position) {
        return "android:switcher:" + container.getId() + ":" + position;
    }
}
