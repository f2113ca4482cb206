/*
 * Feeds a ListView with one row per AppItem, where each row shows the item's name in the custom
 * typeface and its icon loaded by Glide. getView inflates a row only when no recycled view is
 * given and caches its child views in a holder stored as the view's tag, so later calls only
 * rebind text and image. The activity passed to the constructor supplies the inflater, the font
 * assets and the Glide lifecycle.
 */
package media.mixer.app.livetrainstatus.SplashExit.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import media.mixer.app.livetrainstatus.R;
import media.mixer.app.livetrainstatus.SplashExit.common.AppHelper;
import media.mixer.app.livetrainstatus.SplashExit.model.AppItem;

public class ExitListAdapter extends BaseAdapter {
    private Activity activity;
    ArrayList<AppItem> items = new ArrayList<>();
    private static LayoutInflater inflater = null;

    SparseBooleanArray selectedItems;
    boolean primaryOption, secondaryOption;

    /**
     * Keeps a reference to the caller's list, not a copy, so changes to that list appear only
     * after notifyDataSetChanged.
     */
    public ExitListAdapter(Activity act, ArrayList<AppItem> apps, boolean firstOption, boolean secondOption) {
        items = apps;
        activity = act;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedItems = new SparseBooleanArray(apps.size());
        primaryOption = firstOption;
        secondaryOption = secondOption;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the AppItem, so callers must index items
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final ExitViewHolder viewHolder;

        // A null convertView means there is nothing to recycle, so the row is inflated and its
        // views are looked up once; a recycled row reuses the holder from its tag.
        if (rowView == null) {
            rowView = LayoutInflater.from(activity).inflate(R.layout.exit_list_item, parent, false);
            viewHolder = new ExitViewHolder();
            viewHolder.logo = (ImageView) rowView.findViewById(R.id.ivApp);
            viewHolder.name = (TextView) rowView.findViewById(R.id.txtName);
            viewHolder.card = (LinearLayout) rowView.findViewById(R.id.card_view);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ExitViewHolder) rowView.getTag();
        }

        viewHolder.name.setText(items.get(position).getName());
        viewHolder.name.setTypeface(AppHelper.getTypeface(activity));
        // Being selected lets a TextView with marquee ellipsizing scroll a name that is too long
        // for the row.
        viewHolder.name.setSelected(true);

        // Glide shows the launcher icon until the download ends and clears any earlier load on a
        // recycled ImageView, so a reused row does not keep the previous app's icon.
        Glide.with(activity).asBitmap().load(items.get(position).getIconLink())
                .apply(new RequestOptions().centerCrop().placeholder(R.mipmap.ic_launcher))
                .into(viewHolder.logo);

        // setClipToOutline exists only from API 21, so older devices show the icon unclipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewHolder.logo.setClipToOutline(true);
        }

        System.gc();


        return rowView;
    }

    /**
     * Holds the row's child views so that findViewById runs once per inflated row.
     */
    static class ExitViewHolder {
        ImageView logo;
        TextView name;
        LinearLayout card;

    }


}
