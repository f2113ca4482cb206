/*
 * RecyclerView adapter for a list of stops, where each item is a map of strings.
 * onCreateViewHolder and onBindViewHolder only delegate to createHolder and bindRow. bindRow
 * copies the station, arrival, departure, halt, distance, platform and day values into a
 * TimetableViewHolder and sets its timeline to a middle-aligned line.
 */
package com.fensabex.railways.pnr;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alorma.timeline.TimelineView;

import java.util.HashMap;
import java.util.List;

import media.mixer.app.livetrainstatus.R;

public class TimetableAdapter extends RecyclerView.Adapter<TimetableAdapter.TimetableViewHolder> {
    /**
     * Kept by reference, so getItemCount reflects the caller's later changes to this list once the
     * adapter is notified.
     */
    List<HashMap<String, String>> items;
    Activity activity;
    SharedPreferences prefs;
    private Context context;
    private LayoutInflater inflater;

    /**
     * createHolder replaces the inflater set here with one built from the parent's context.
     */
    public TimetableAdapter(Activity act, List<HashMap<String, String>> l)
    {
        try {
            items = l;
            activity = act;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            prefs = activity.getSharedPreferences(
                    "media.mixer.app.livetrainstatus", Context.MODE_PRIVATE);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Throws a NullPointerException if the constructor was given a null list.
        return items.size();
    }

    @Override
    public TimetableViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(TimetableViewHolder viewHolder, int position) {
        bindRow(viewHolder, position);
    }

    /**
     * A missing key gives null, which is passed straight to setText. Every row gets the same
     * timeline type and alignment, so no stop is marked as first or last.
     */
    public void bindRow(TimetableViewHolder viewHolder, int position) {
        viewHolder.stationView.setText(items.get(position).get("station"));
        viewHolder.arrivalView.setText(items.get(position).get("arrival"));
        viewHolder.departureView.setText(items.get(position).get("departure"));
        viewHolder.haltView.setText(items.get(position).get("halt"));
        viewHolder.distanceView.setText(items.get(position).get("distance"));
        viewHolder.platformView.setText(items.get(position).get("platform"));
        viewHolder.dayView.setText(items.get(position).get("day"));
        viewHolder.timeline.setTimelineType(TimelineView.TYPE_LINE);
        viewHolder.timeline.setTimelineAlignment(TimelineView.ALIGNMENT_MIDDLE);
    }

    /**
     * Inflates timetable_row against the parent without attaching it, so the row's layout params
     * come from the RecyclerView, which adds the row itself.
     */
    public TimetableViewHolder createHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        inflater = LayoutInflater.from(context);
        return new TimetableViewHolder(inflater.inflate(
                R.layout.timetable_row, parent, false),viewType);

    }
    /**
     * Looks up each child view once when the holder is created, so bindRow can rebind without
     * calling findViewById again.
     */
    public class TimetableViewHolder extends RecyclerView.ViewHolder {
        TextView stationView;
        TextView arrivalView;
        TextView departureView;
        TextView haltView;
        TextView distanceView;
        TextView platformView;
        TextView dayView;
        TimelineView timeline;

        /**
         * The viewType argument is not stored; every row uses the same layout.
         */
        public TimetableViewHolder(View v, final int viewType) {
            super(v);
            stationView = (TextView) v.findViewById(R.id.station);
            arrivalView = (TextView) v.findViewById(R.id.arr);
            departureView = (TextView) v.findViewById(R.id.dep);
            haltView = (TextView) v.findViewById(R.id.halt);
            distanceView = (TextView) v.findViewById(R.id.dist);
            platformView = (TextView) v.findViewById(R.id.platform);
            dayView = (TextView) v.findViewById(R.id.day);
            timeline = (TimelineView) v.findViewById(R.id.timeline);
        }
    }
}
