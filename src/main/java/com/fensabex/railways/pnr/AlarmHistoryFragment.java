/*
 * Hosts the alarm history list in a tab. onCreateView fills a new AlarmHistoryAdapter from
 * AlarmDatabase, and setUserVisibleHint reloads the alarms each time the tab becomes visible, so
 * changes made while it was hidden show up.
 */
package com.fensabex.railways.pnr;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import media.mixer.app.livetrainstatus.R;

public class AlarmHistoryFragment extends Fragment {

	/**
	 * Null until onCreateView runs; setUserVisibleHint checks for that.
	 */
	AlarmHistoryAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the view for this fragment
		View view = inflater.inflate(
				R.layout.alarmhistory_fragment_tab2, container, false);

		ListView listView = (ListView)view.findViewById(R.id.alarm_history_lv);

		adapter = new AlarmHistoryAdapter(getActivity(), new AlarmDatabase(getActivity()).getAlarms());

		listView.setAdapter(adapter);

		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && adapter != null) {
			// Before the view is created there is no adapter yet; onCreateView loads the alarms
			// then.
			adapter.setItems(new AlarmDatabase(getActivity()).getAlarms());
			System.out.println("--:Fragment Visible:--");
		}
	}

}
