/*
 * Backs a RecyclerView of promoted apps, where each card shows an app's name and Glide-loaded
 * icon, and a tap opens the app's link with an ACTION_VIEW intent. Rows are inflated from
 * first_splash_list_item and wrapped in a FirstViewHolder, whose constructor sets the typeface,
 * marquee state and click listener once per view. onBindViewHolder only refreshes the text and
 * icon for the given position. The holder is an inner class, so it reads the adapter's context and
 * items list directly.
 */
package media.mixer.app.livetrainstatus.SplashExit.adapter;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import media.mixer.app.livetrainstatus.R;
import media.mixer.app.livetrainstatus.SplashExit.common.AppHelper;
import media.mixer.app.livetrainstatus.SplashExit.model.AppItem;

public class FirstSplashAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    ArrayList<AppItem> items = new ArrayList<>();
    View currentView;
    LayoutInflater inflater;

    public FirstSplashAdapter(Context context, ArrayList<AppItem> apps) {
        this.context = context;
        // Stores the caller's list by reference, so the adapter sees later changes to it once it
        // is notified.
        this.items = apps;
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(parent, viewType);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast relies on this adapter building only FirstViewHolder instances.
        bindFirstItem((FirstViewHolder) holder, position);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void bindFirstItem(FirstViewHolder holder, int position) {

        // Binding sets only per-item data; the typeface, marquee and listener already came from
        // the holder constructor.
        holder.nameView.setText(items.get(position).getName());
        holder.iconView.setClipToOutline(true);

        // The placeholder covers the icon until loading finishes, and loading into a reused holder
        // replaces its earlier request.
        Glide.with(context).asBitmap().load(items.get(position).getIconLink())
                .apply(new RequestOptions().centerCrop()
                        .placeholder(R.mipmap.ic_launcher))
                .into(holder.iconView);
    }

    public FirstViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // currentView is overwritten on each inflation, so it refers only to the most recently
        // created row.
        currentView = inflater.inflate(R.layout.first_splash_list_item, parent, false);
        FirstViewHolder viewHolder = new FirstViewHolder(currentView);
        return viewHolder;

    }

    class FirstViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView iconView;
        LinearLayout cardView;

        public FirstViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.txtName);
            nameView.setTypeface(AppHelper.getTypeface(context));
            nameView.setSelected(true);
            iconView = (ImageView) itemView.findViewById(R.id.imgLogo);
            cardView = (LinearLayout) itemView.findViewById(R.id.cvApp);

            // getAdapterPosition is read at click time instead of capturing the bound position, so
            // the link follows the row's current place after items move.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no app able to handle the URI, startActivity throws
                    // ActivityNotFoundException, and the toast is shown instead of a crash.
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(getAdapterPosition()).getLink())));
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(context,
                                "You don't have Google Play installed",
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}
