/*
 * Renders a train's route one stop per entry and can highlight a chosen source and destination
 * station. The constructor reads station details for every route entry once, keyed by that entry's
 * first field, into stationDetails, whose index i pairs with routes index i, so getView reads only
 * memory. Route entries give the arrival text at index 1 and the days at index 2. Station details
 * give the code that is compared at index 0 and the shown text at index 1.
 */
package com.fensabex.railways.pnr.Offline.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensabex.railways.pnr.Offline.database.TrainDatabase;

import java.util.ArrayList;

import media.mixer.app.livetrainstatus.R;

public class TrainRouteAdapter extends BaseAdapter {

    private Context context;
    ArrayList<ArrayList<String>> routes;
    String sourceCode;
    String destCode;
    ArrayList<ArrayList<String>> stationDetails = new ArrayList<>();

    public TrainRouteAdapter(Context context, ArrayList<ArrayList<String>> routes, String sourceCode, String destCode)
    {
        this.context = context;
        this.routes = routes;
        this.sourceCode = sourceCode;
        this.destCode = destCode;

        // One database session covers the whole loop, in create, open, query, close order, and it
        // runs on the calling thread during construction.
        TrainDatabase database = new TrainDatabase(this.context);
        database.createDatabase();
        database.openDatabase();
        for (int i = 0; i < this.routes.size(); i++)
        {
            stationDetails.add(database.getStationDetails(this.routes.get(i).get(0)));
        }
        database.closeDatabase();
    }

    private static LayoutInflater inflater = null;

    @Override
    public int getCount()
    {
        return routes.size();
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
        RouteViewHolder routeViewHolder;
        if (convertView == null)
        {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_trainroute, null);

            routeViewHolder = new RouteViewHolder();
            routeViewHolder.sequenceNumber = (TextView) convertView.findViewById(R.id.trainroute_sno);
            routeViewHolder.stationName = (TextView) convertView.findViewById(R.id.trainroute_stationname);
            routeViewHolder.arrival = (TextView) convertView.findViewById(R.id.trainroute_arrival);
            routeViewHolder.days = (TextView) convertView.findViewById(R.id.trainroute_days);

            convertView.setTag(routeViewHolder);

        } else
        {
            routeViewHolder = (RouteViewHolder) convertView.getTag();
        }

        if (routes.isEmpty() && routes.size() == 0)
        {

        } else
        {
            // Highlighting runs only when at least one of the two codes is non-empty; when both
            // are empty, the rows keep the layout's own backgrounds.
            if (!sourceCode.isEmpty() || !destCode.equals(""))
            {
                // Source station row is green, destination row red, others white
                int background;
                // The source test runs first, so a stop that matches both codes turns green. With
                // sourceCode "ABC", the row whose station code is "ABC" gets bg_green.
                if (sourceCode.equals(stationDetails.get(position).get(0)))
                {
                    background = R.drawable.bg_green;
                }
                else if (destCode.equals(stationDetails.get(position).get(0)))
                {
                    background = R.drawable.bg_red;
                }
                else
                {
                    background = R.drawable.bg_white;
                }

                // All four cells get the same drawable, so the row reads as one colour. Each row
                // is set explicitly, so a recycled view never keeps a previous row's colour.
                routeViewHolder.sequenceNumber.setBackground(context.getResources().getDrawable(background));
                routeViewHolder.stationName.setBackground(context.getResources().getDrawable(background));
                routeViewHolder.arrival.setBackground(context.getResources().getDrawable(background));
                routeViewHolder.days.setBackground(context.getResources().getDrawable(background));
            }

            // Positions start at 0, so the first stop shows 1. Station details ["ABC", "Central"]
            // read as "Central (ABC)".
            routeViewHolder.sequenceNumber.setText(String.valueOf(position + 1));
            routeViewHolder.stationName.setText(stationDetails.get(position).get(1) + " (" + stationDetails.get(position).get(0) + ")" );
            routeViewHolder.arrival.setText(routes.get(position).get(1));
            routeViewHolder.days.setText(routes.get(position).get(2));
        }

        return convertView;
    }

    public static class RouteViewHolder {
        TextView sequenceNumber;
        TextView stationName;
        TextView arrival;
        TextView days;
    }
}
