/*
 * Supplies a second RecyclerView layout for the same promoted-app data: rows come from
 * second_splash_list_item and show the name and icon, and a tap on the card opens the item's link.
 * Per-view setup of typeface, marquee state and click listener happens once in the
 * SecondViewHolder constructor. onBindViewHolder only swaps the text and image for the given
 * position. Unlike the first splash adapter, binding does not clip the icon to its outline, so
 * binding has no API-level requirement.
 */
package media.mixer.app.livetrainstatus.SplashExit.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

public class SecondSplashAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    ArrayList<AppItem> items = new ArrayList<>();
    View currentView;
    LayoutInflater inflater;
    private int screenWidth;

    public SecondSplashAdapter(Context context, ArrayList<AppItem> apps) {
        this.context = context;
        // Keeps the passed list itself, so the caller and adapter share one list.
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

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because this adapter only produces SecondViewHolder rows.
        bindSecondItem((SecondViewHolder) holder, position);
    }

    public void bindSecondItem(SecondViewHolder holder, int position) {

        // items.get throws IndexOutOfBoundsException if the list shrank without the adapter being
        // notified.
        holder.nameView.setText(items.get(position).getName());

        // Centre-cropped icon with the launcher image as placeholder while the bitmap downloads.
        Glide.with(context).asBitmap().load(items.get(position).getIconLink())
                .apply(new RequestOptions().centerCrop().placeholder(R.mipmap.ic_launcher))
                .into(holder.iconView);
    }

    public SecondViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // currentView only ever points at the latest inflated row.
        currentView = inflater.inflate(R.layout.second_splash_list_item, parent, false);
        SecondViewHolder viewHolder = new SecondViewHolder(currentView);
        return viewHolder;

    }

    class SecondViewHolder extends RecyclerView.ViewHolder {
        FrameLayout frameView;
        TextView nameView;
        ImageView iconView;
        LinearLayout cardView;

        public SecondViewHolder(View itemView) {
            super(itemView);
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            frameView = (FrameLayout)itemView.findViewById(R.id.cv_main);
            nameView = (TextView) itemView.findViewById(R.id.txtName);
            // The font is loaded from assets once per created holder, not on every bind.
            nameView.setTypeface(AppHelper.getTypeface(context));
            nameView.setSelected(true);
            iconView = (ImageView) itemView.findViewById(R.id.imgLogo);
            cardView = (LinearLayout) itemView.findViewById(R.id.card_view);

            // The position is resolved when the card is tapped, so the opened link matches the
            // row's current data.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An ActivityNotFoundException from startActivity, raised when nothing can
                    // open the link, is turned into a long toast.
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
