/* Stand-in for the support library's PagerAdapter: the pages a ViewPager shows. */
package android.support.v4.view;

import android.view.ViewGroup;

public abstract class PagerAdapter {

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** Shows the page at position in the container, in place of the one shown before. */
    protected abstract void showPage(ViewGroup container, int position);
}
