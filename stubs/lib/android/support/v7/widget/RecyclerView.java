/*
 * Stand-in for the support library's RecyclerView (not served here): a list that does not recycle.
 * It creates and binds one view holder per item, in rows of the grid's span count.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {
    private Adapter adapter;
    private LayoutManager layoutManager;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * This is ignored here.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        fill();
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        fill();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    @SuppressWarnings("unchecked")
    void fill() {
        // Every fill drops all children and creates and binds a new holder for each item, so
        // notifyDataSetChanged rebuilds every view, where the library would recycle holders.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        // The layout manager's orientation and reverse flag are ignored. For example, 5 items with
        // span 2 give rows of 2, 2 and 1.
        int span = layoutManager instanceof GridLayoutManager ? ((GridLayoutManager) layoutManager).spanCount : 1;
        LinearLayout row = null;
        for (int position = 0; position < adapter.getItemCount(); position++) {
            ViewGroup parent = this;
            if (span > 1) {
                if (position % span == 0) {
                    row = new LinearLayout(getContext());
                    row.setWeightSum(span);
                    addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
                parent = row;
            }
            ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
            if (span > 1) {
                parent.addView(holder.itemView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            } else {
                parent.addView(holder.itemView);
            }
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.fill();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {
    }
}
