/* Stand-in for the support library's LinearLayoutManager: RecyclerView lists its items in one column. */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context) {
    }

    /**
     * Both arguments are ignored; the real manager lays out by them.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    }
}
