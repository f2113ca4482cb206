/* Stand-in for the support library's PagerAdapter: the pages a ViewPager shows. */
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** Makes the page at position (its view goes into the container); returns what stands for it. */
    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException("Required method destroyItem was not overridden");
    }

    /** The page now shown. */
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    /** Ends a round of instantiateItem/destroyItem calls. */
    public void finishUpdate(ViewGroup container) {
    }

    public abstract boolean isViewFromObject(View view, Object object);
}
