package com.fensabex.railways.pnr;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The rows of Trainresult: TrainResultAdapter's rows over the whole feed, with a text filter on
 * train number and name, and the sorted list handed back after a sort.
 */
public class TrainResultAdapter2 extends TrainResultAdapter {

	List<HashMap<String, String>> allTrains;
	/**
	 * The pattern is kept so setTrains can filter the new list the same way.
	 */
	String pattern = "";

	public TrainResultAdapter2(AppCompatActivity activity, List<HashMap<String, String>> trains,
			FragmentManager fm) {
		// No fares and no class lists: the fare line stays hidden, and the class names come from
		// the row colours.
		super(activity, trains, null, null, fm);
		allTrains = trains;
	}

	/** Shows the trains whose number or name contains the (lower-case) pattern. */
	public void filter(String pattern) {
		this.pattern = pattern;
		// A new list is built, so allTrains stays whole. An empty pattern matches every train.
		trains = new ArrayList<HashMap<String, String>>();
		for (HashMap<String, String> train : allTrains) {
			if (train.get("traincode").toLowerCase().contains(pattern)
					|| train.get("stationname").toLowerCase().contains(pattern)) {
				trains.add(train);
			}
		}
		notifyDataSetChanged();
	}

	/** Takes the (sorted) list and shows it filtered as before. */
	public void setTrains(List<HashMap<String, String>> trains) {
		allTrains = trains;
		filter(pattern);
	}

	/** The rows hold no class list: the names come from the classes marked green. */
	@Override
	ArrayList<String> classNamesAt(int position) {
		ArrayList<String> names = new ArrayList<String>();
		for (int k = 0; k < CLASS_KEYS.length; k++) {
			// The literal is compared first, so a row without that class key counts as not
			// offered.
			if ("green".equals(trains.get(position).get(CLASS_KEYS[k]))) {
				names.add(CLASS_NAMES[k]);
			}
		}
		return names;
	}
}
