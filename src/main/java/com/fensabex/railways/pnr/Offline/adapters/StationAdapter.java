/*
 * Lists rows of strings, showing each row as one line that joins its second and third entries with
 * " - ", so every row needs at least three entries. The rows list is kept by reference, so the
 * caller's changes to it appear after notifyDataSetChanged.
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

public class StationAdapter extends BaseAdapter {

    private Context context;
    ArrayList<ArrayList<String>> rows;
    Boolean enabled = true;
    ArrayList<ArrayList<String>> allRows = new ArrayList<>();
    ArrayList<ArrayList<String>> shownRows = new ArrayList<>();

    public StationAdapter(Context context, ArrayList<ArrayList<String>> rows)
    {
        this.context = context;
        this.rows = rows;
    }

    private static LayoutInflater inflater = null;

    @Override
    public int getCount()
    {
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
        StationViewHolder stationViewHolder;
        // A row view is inflated only when no recycled one is offered, and its TextView is cached
        // in the view's tag so reuse skips findViewById.
        if (convertView == null)
        {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_stationsandtrains, null);

            stationViewHolder = new StationViewHolder();
            stationViewHolder.stationName = (TextView) convertView.findViewById(R.id.listitem_stationname);

            convertView.setTag(stationViewHolder);

        } else
        {
            stationViewHolder = (StationViewHolder) convertView.getTag();
        }

        if (rows.isEmpty() && rows.size() == 0)
        {

        } else
        {
            // For a row ["7", "ABC", "Central"] the text is "ABC - Central".
            stationViewHolder.stationName.setText(rows.get(position).get(1) + " - " + rows.get(position).get(2));
        }

        return convertView;
    }

    public static class StationViewHolder {
        TextView stationName;
    }
}
