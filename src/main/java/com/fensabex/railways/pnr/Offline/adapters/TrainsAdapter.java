/*
 * Shows a filterable list of trains, each with its number, name, arrival time and a red or green
 * marker for each weekday. rows and details are parallel lists taken by reference from the caller.
 * The constructor copies their elements into allRows and allDetails as the unfiltered source.
 * applyFilter empties the live lists in place and refills them from those copies, so the caller's
 * lists change with every search, and entries added to them after construction do not survive the
 * next call.
 */
package com.fensabex.railways.pnr.Offline.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import media.mixer.app.livetrainstatus.R;

public class TrainsAdapter extends BaseAdapter {

    private Context context;
    ArrayList<ArrayList<String>> rows;
    ArrayList<ArrayList<String>> details;
    ArrayList<ArrayList<String>> allRows = new ArrayList<>();
    ArrayList<ArrayList<String>> allDetails = new ArrayList<>();

    public TrainsAdapter(Context context, ArrayList<ArrayList<String>> rows, ArrayList<ArrayList<String>> details)
    {
        this.context = context;
        this.rows = rows;
        this.details = details;

        // The copies share the same inner row lists, but as separate outer lists they keep every
        // entry when rows and details are cleared.
        allRows.addAll(this.rows);
        allDetails.addAll(this.details);
    }

    public void applyFilter(String query)
    {
        // Removing a list's elements from itself clears it. Clearing in place keeps the caller's
        // list objects shared with this adapter.
        rows.removeAll(rows);
        details.removeAll(details);

        if (query.length() != 0)
        {
            // The shared index i pairs each row with its detail, so the two filtered lists stay
            // aligned and in their original order.
            for (int i = 0; i < allRows.size(); i++)
            {
                // The number at index 1 is matched with case, the name at index 2 without. Query
                // "123" keeps number "12301", and "exp" keeps name "Mail Express". Any substring
                // matches, not only a prefix.
                if ((allRows.get(i).get(1).contains(query)) || (allRows.get(i).get(2).toLowerCase().contains(query.toLowerCase())))
                {
                    rows.add(allRows.get(i));
                    details.add(allDetails.get(i));
                    System.out.println("MATCHED:: Numbers::" + allRows.get(i).get(1) + " matches " + query);
                }

            }
        }
        else
        {
            // An empty query restores every train.
            rows.addAll(allRows);
            details.addAll(allDetails);
        }

        // Tells the ListView to redraw from the refilled lists.
        notifyDataSetChanged();
    }

    private static LayoutInflater inflater = null;

    @Override
    public int getCount()
    {
         // The count follows the filtered list, so it drops to 0 when nothing matches.
         return rows.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TrainViewHolder trainViewHolder;
        // A row view is inflated only when none is recycled, and its ten TextViews are cached in
        // the tag so reuse skips findViewById.
        if (convertView == null)
        {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_trains, null);

            trainViewHolder = new TrainViewHolder();
            trainViewHolder.trainNumber = (TextView) convertView.findViewById(R.id.listitem_trainnumber);
            trainViewHolder.trainName = (TextView) convertView.findViewById(R.id.listitem_trainname);
            trainViewHolder.arrivalTime = (TextView) convertView.findViewById(R.id.listitem_arrivaltime);
            trainViewHolder.sundayView = (TextView) convertView.findViewById(R.id.trainslist_sunday);
            trainViewHolder.mondayView = (TextView) convertView.findViewById(R.id.trainslist_monday);
            trainViewHolder.tuesdayView = (TextView) convertView.findViewById(R.id.trainslist_tuesday);
            trainViewHolder.wednesdayView = (TextView) convertView.findViewById(R.id.trainslist_wednesday);
            trainViewHolder.thursdayView = (TextView) convertView.findViewById(R.id.trainslist_thursday);
            trainViewHolder.fridayView = (TextView) convertView.findViewById(R.id.trainslist_friday);
            trainViewHolder.saturdayView = (TextView) convertView.findViewById(R.id.trainslist_saturday);

            convertView.setTag(trainViewHolder);
        } else
        {
            trainViewHolder = (TrainViewHolder) convertView.getTag();
        }

        if (rows.isEmpty() && rows.size() == 0)
        {

        } else
        {
            trainViewHolder.trainNumber.setText("Train Number " + rows.get(position).get(1));
            trainViewHolder.trainName.setText(rows.get(position).get(2));
            // The arrival time comes from the details entry at the same position, index 1, so
            // details must stay aligned with rows.
            trainViewHolder.arrivalTime.setText("Arrival Time: " + details.get(position).get(1));
            // "0" means the train does not run on that day
            if (rows.get(position).get(3).equals("0")) {
                trainViewHolder.sundayView.setBackground(context.getResources().getDrawable(R.drawable.oval_red));
            } else {
                trainViewHolder.sundayView.setBackground(context.getResources().getDrawable(R.drawable.oval_green));
            }

            if (rows.get(position).get(4).equals("0")) {
                trainViewHolder.mondayView.setBackground(context.getResources().getDrawable(R.drawable.oval_red));
            } else {
                trainViewHolder.mondayView.setBackground(context.getResources().getDrawable(R.drawable.oval_green));
            }

            if (rows.get(position).get(5).equals("0")) {
                trainViewHolder.tuesdayView.setBackground(context.getResources().getDrawable(R.drawable.oval_red));
            } else {
                trainViewHolder.tuesdayView.setBackground(context.getResources().getDrawable(R.drawable.oval_green));
            }

            if (rows.get(position).get(6).equals("0")) {
                trainViewHolder.wednesdayView.setBackground(context.getResources().getDrawable(R.drawable.oval_red));
            } else {
                trainViewHolder.wednesdayView.setBackground(context.getResources().getDrawable(R.drawable.oval_green));
            }

            if (rows.get(position).get(7).equals("0")) {
                trainViewHolder.thursdayView.setBackground(context.getResources().getDrawable(R.drawable.oval_red));
            } else {
                trainViewHolder.thursdayView.setBackground(context.getResources().getDrawable(R.drawable.oval_green));
            }

            if (rows.get(position).get(8).equals("0")) {
                trainViewHolder.fridayView.setBackground(context.getResources().getDrawable(R.drawable.oval_red));
            } else {
                trainViewHolder.fridayView.setBackground(context.getResources().getDrawable(R.drawable.oval_green));
            }

            if (rows.get(position).get(9).equals("0")) {
                trainViewHolder.saturdayView.setBackground(context.getResources().getDrawable(R.drawable.oval_red));
            } else {
                trainViewHolder.saturdayView.setBackground(context.getResources().getDrawable(R.drawable.oval_green));
            }
        }
        return convertView;
    }

    public static class TrainViewHolder {
        TextView trainNumber;
        TextView trainName;
        TextView arrivalTime;
        TextView sundayView;
        TextView mondayView;
        TextView tuesdayView;
        TextView wednesdayView;
        TextView thursdayView;
        TextView fridayView;
        TextView saturdayView;
    }
}
