/*
 * Shows a train's running status for yesterday, today or tomorrow as a list of stations, scraped
 * from an HTML page. onCreate takes the train number from the launching intent and calls
 * loadStatus, which either asks the user to reconnect or starts a LoadStatusTask; picking another
 * day on the radio group sets day and loads again. Each task clears the list and shows a progress
 * dialog, downloads and parses the page in the background into one map per station row, then on
 * the UI thread fills the ListView or shows a server error dialog with Retry and Cancel. The
 * downloaded page, the status table and the status text live in activity fields that the
 * background step writes and showResult reads.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import media.mixer.app.livetrainstatus.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.json.JSONArray;
import org.json.JSONObject;

public class LiveStatusResult extends BaseActivity{
	String trainNumber, day, trainName, statusInfo, rawTrainCode;
	ProgressDialog progressDialog;
	/**
	 * Set by fetchStatus on the background thread; only used there, to reach the table and text
	 * below.
	 */
	Document document;
	/**
	 * Reset to null at the start of every fetch; showResult reads null here as "no data this run".
	 */
	Element statusTable;
	ArrayList<String> stationList = new ArrayList<String>();
	SharedPreferences prefs;
	private RadioGroup dayRadioGroup;
	/**
	 * Starts true and turns false once the summary dialog has been shown, so later day changes
	 * only refresh the list.
	 */
	boolean showDialog = true;
	
	/**
	 * Only mobile and Wi-Fi connections count; a null context or a missing ConnectivityManager
	 * gives false, and other network types are not checked.
	 */
	public static final boolean isNetworkAvailable(Context context) {
        if (context == null) return false;
  
        ConnectivityManager ni = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (ni == null) return false;
             NetworkInfo mobileNet = ni.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNet = ni.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
  
        boolean mobileconnected = false, wificonnected = false;
        if (mobileNet != null) {
            mobileconnected = mobileNet.isConnected();
        }
        if (wifiNet != null) {
            wificonnected = wifiNet.isConnected();
        }
        if (mobileconnected) {
            return true;
        } else if (wificonnected) {
            return true;
        }
        return false;
        }
	
	/**
	 * Each call either shows the offline dialog or starts a new LoadStatusTask, so it is safe to
	 * call again from Retry buttons and the day switch.
	 */
	@SuppressLint("NewApi")
	public void loadStatus()
	{
		if(!isNetworkAvailable(this))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.msg_connect_internet))
			       .setCancelable(false)
			       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Calls loadStatus again, which checks the network once more and shows
						// this dialog again if still offline.
						loadStatus();
						
					}
				})
			       .setNegativeButton("No", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                LiveStatusResult.this.finish();
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
		}else
		{
			// From API 11 the plain execute() runs tasks one after another on a serial executor;
			// the thread pool executor lets this task start even while an earlier one is still
			// running.
			if (Build.VERSION.SDK_INT >= 11)   
				new LoadStatusTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
			 else 
				new LoadStatusTask().execute(new String[0]);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livestatusresult);
		if(Build.VERSION.SDK_INT>=21)
		{
			Window window = getWindow();
	        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	        // Only API 21 and later can set the status bar colour, so older versions keep the
	        // theme's default.
	        window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
		}
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.live_status1_result));
		// The launching intent must carry a "src" string, otherwise the substring call below
		// fails; trainNumber keeps only the text after the last '-', e.g. "Express-12345" gives
		// "12345", and with no '-' lastIndexOf gives -1, so index 0 keeps the whole string.
		trainNumber = getIntent().getStringExtra("src");
		rawTrainCode = trainNumber;
		trainNumber = trainNumber.substring(trainNumber.lastIndexOf("-")+1, trainNumber.length());
		prefs = this.getSharedPreferences("media.mixer.app.livetrainstatus", Context.MODE_PRIVATE);
		
		dayRadioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		dayRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		    public void onCheckedChanged(RadioGroup group, int checkedId) {
		        // Every change on the group reloads for the new day; an id that is not one of the
		        // three day buttons returns at the default case without loading.
		        switch (checkedId) {
		        case R.id.radioYesterday:
		            day = "yesterday";
		            break;
		        case R.id.radioToday:
		        	day = "today";
		            break;
		        case R.id.radioTomorrow:
		        	day = "tomorrow";
		            break;
		        default:
		            return;
		        }
		        loadStatus();
		    }
		});
		// The first load runs for today; the radio group's listener is not involved here.
		day = "today";
		loadStatus();
	}

	/**
	 * Raw AsyncTask, so doInBackground and onPostExecute take and return Object and pass through
	 * casts to the typed methods below.
	 */
	public class LoadStatusTask extends AsyncTask
	
	{   
		boolean enabled = true;
		
		
		/**
		 * Owned by this task instance: fetchStatus fills it with one map per table row and
		 * showResult hands it to StatusListAdapter.
		 */
		List<HashMap<String,String>> rows = new ArrayList<HashMap<String,String>>();
		protected String fetchStatus(String... strings )
		{
		
				if(enabled)
				{
					// Clearing both first means a failed download cannot leave the previous day's
					// page or table behind for showResult to use.
					document=null; statusTable=null;
					boolean docNull = true;
					int attempt = 0 ;
					// With maxLimit 2 the loop tries at most three times: attempts 0, 1 and 2 each
					// allow one download, and a third failure makes attempt 3 and ends the loop
					// with document still null.
					int maxLimit = 2;
					
					// For example trainNumber "12345" and day "today" give the path
					// "status/12345-today" on that site.
					String url = "http://runningstatus.in/status/"+trainNumber.trim()+"-"+day;
					System.out.println("url:::::::::::::::::::::::::"+url);
					// Retry the page download until it succeeds or the attempts run out
					while(docNull && attempt <= maxLimit )
					{
						try
						{
							
							// Each try sends browser-style headers and waits up to 15000 ms; any
							// exception, such as a timeout or a non-success HTTP status from
							// Jsoup, counts as one failed attempt.
							document =Jsoup.connect(url).
									
							header("Upgrade-Insecure-Requests", "1").
							header("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/55.0.2883.87 Safari/537.36").
							header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8").
							header("Referer", "http://runningstatus.in/").
							header("Accept-Encoding", "gzip, deflate, sdch").
							header("Accept-Language", "en-GB,en-US;q=0.8,en;q=0.6").
							header("Cookie", "_ga=GA1.2.979562574.1482496765; _gat=1").
							timeout(15000).get();
							docNull = false;
							
						}catch(Exception e )
						{
							attempt++;
						}
					}
					
					
					
					// Any missing element here throws and the catch leaves the fields not yet set;
					// statusTable stays null when this run found no table.
					try
					{
						// If every download failed, document is null and this select throws, so
						// statusTable stays null and showResult shows the server error dialog.
						statusTable = document.select("table.table.table-striped.table-bordered").get(0);
						trainName = document.select("div.runningstatus-widget-title").select("h1").text();
						// Keeps the text up to and including the first ')', e.g. "Name (12345)
						// Live Status" gives "Name (12345)"; with no ')' indexOf is -1 and the
						// result is the empty string.
						trainName = trainName.substring(0, trainName.indexOf(")")+1);
						statusInfo = document.select("div.runningstatus-widget-content").get(1).text();
						// Drops everything up to the first '.', e.g. "Status. Departed from X"
						// gives "Departed from X"; with no '.' index 0 keeps the whole text.
						statusInfo = statusInfo.substring(statusInfo.indexOf(".")+1, statusInfo.length()).trim();
						
					}catch(Exception e)
					{
						
					}
					
					
					// An exception while reading rows is printed and stops the loop, but rows
					// already added stay in the list and are shown.
					try
					{
						if (statusTable != null) {
							
							for (Element row : statusTable.select("tbody tr")) {
								Iterator<Element> td = row.select("td").iterator();
								// Every row map is preset with all eight keys set to "-", so a row
								// with fewer cells still has a value for each; e.g. a three-cell
								// row fills station, platform and sch_arr only.
								HashMap<String, String> item = new HashMap<String, String>();
								int count = 0;
								item.put("station", "-");
								item.put("platform", "-");
								item.put("sch_arr", "-");
								item.put("sch_dep", "-");
								item.put("act_arr", "-");
								item.put("act_dep", "-");
								item.put("avg_spped", "-");
								item.put("train_status", "-");
								// Cells are matched by position; cells past the seventh fall
								// through the switch and are ignored.
								while (td.hasNext()) {
									Element element = td.next();
									switch (count) {
									case 0:
										item.put("station", element.text().trim());
										break;
									case 1:
										item.put("platform", element.text().trim());
										break;
									case 2:
										item.put("sch_arr", element.text().trim());
										break;
									case 3:
										item.put("sch_dep", element.text().trim());
										break;
									case 4:
										// The cell holds arrival and departure split by '/'; a
										// cell without '/', such as "Waiting for Update" or
										// "Cancelled", gives "-" for both.
										if(element.text().contains("/"))
										{
											// Splits at the first '/', e.g. "E.T.A.: 10:05 /
											// E.T.D.: 10:10" gives act_arr "10:05" and act_dep
											// "10:10" after the labels are removed and the parts
											// trimmed.
											item.put("act_arr", element.text()
													.substring(0, element.text().indexOf("/")).replace("E.T.A.:", "").trim());
											item.put("act_dep", element.text()
													.substring(element.text().indexOf("/") + 1,element.text().length()).replace("E.T.D.:", "").trim());
										}else
										{
											item.put("act_arr", "-");
											item.put("act_dep", "-");
										}
										break;
										
									case 5:
										item.put("avg_spped", element.text().trim());
										break;
									case 6:
										item.put("train_status", element.text().trim());
										break;
									}
									count++;
								}
								rows.add(item);
							}
						}
					}catch(Exception e)
					{
						System.out.println("DATA--:: ERROR CATCHED:"+e.getMessage());
					}
						

						
				}
			return null;
		}
		
		/**
		 * Runs on the UI thread after fetchStatus, reading the activity fields and rows that the
		 * background step left behind.
		 */
		protected void showResult(String result)
		{
			super.onPostExecute(result);
			try{
				
			
				if(!enabled)
				{
					if(day.equalsIgnoreCase("tomorrow")) {
						if(progressDialog.isShowing()){
									progressDialog.dismiss();
								}
								ListView lv = (ListView) findViewById(R.id.livestatus_lv);	
								StatusListAdapter adapter;
								adapter = new StatusListAdapter(LiveStatusResult.this,new  ArrayList<HashMap<String,String>>());
								lv.setAdapter(adapter);
								AlertDialog dialog = new AlertDialog.Builder(LiveStatusResult.this).create();
								dialog.setTitle(getResources().getString(R.string.live_running_train_status ));
								dialog.setMessage(getResources().getString(R.string.msg_live_status));
								dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
								});
								dialog.show();
								return;
					}else { 
						
						StringRequest json_request = new StringRequest(Request.Method.GET, "http://api.indianrails.in/newlivestatus?trainNum="+trainNumber.trim(), new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								try
								{
									
									System.out.println("ABC:: :: response:::::::::::::"+response);
									JSONArray arr = new JSONArray(response);
									JSONObject dayStatus=null;
									if(day.equalsIgnoreCase("today"))
									{
										 dayStatus = arr.getJSONObject(0);
									}else if(day.equalsIgnoreCase("yesterday"))
									{
										 dayStatus = arr.getJSONObject(1);
									}
									JSONArray stations = dayStatus.getJSONArray("stations");
									JSONObject station;
									statusInfo = "Current station "+dayStatus.getString("curStn")+"\nLast Updated "+dayStatus.getString("lastUpdated");
									for(int l=0;l<stations.length();l++)
									{
										
										station = stations.getJSONObject(l);
										HashMap<String, String> item = new HashMap<String, String>();
										
										
										
										item.put("station", station.getString("stnCode"));
										item.put("platform", station.getString("pfNo"));
										item.put("sch_arr", station.getString("schArrTime"));
										item.put("sch_dep", station.getString("schDepTime"));
										item.put("act_arr", station.getString("actArr"));
										item.put("act_dep", station.getString("actDep"));
										item.put("avg_spped", "-");
										item.put("train_status", "-");
										
										rows.add(item);
										
									}
									
									
									
									
									ListView lv = (ListView) findViewById(R.id.livestatus_lv);	
									StatusListAdapter adapter = new StatusListAdapter(LiveStatusResult.this,rows);
									lv.setAdapter(adapter);
									adapter.notifyDataSetChanged();
									if(progressDialog.isShowing())
									{
										progressDialog.dismiss();
									}
									if(showDialog)
									{
										AlertDialog dialog = new AlertDialog.Builder(LiveStatusResult.this).create();
										dialog.setTitle(getResources().getString(R.string.live_running_train_status ));
										dialog.setMessage(statusInfo );
										dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
										});
										dialog.show();
										showDialog=false;
									}
								}catch(Exception e)
								{
									try{
										progressDialog.dismiss();
										
										AlertDialog dialog = new AlertDialog.Builder(LiveStatusResult.this).setTitle(getResources().getString(R.string.server_error)).setMessage(e.getMessage()).setIcon(R.drawable.alert_logo)
												.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											LiveStatusResult.this.finish();
											
										}
									}).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											loadStatus();
											
										}
									}).create();
										dialog.show();
									}catch(Exception e1){
										
									}
									
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								try
								{
									progressDialog.dismiss();
									AlertDialog dialog = new AlertDialog.Builder(LiveStatusResult.this).setTitle(getResources().getString(R.string.server_error)).setMessage(getResources().getString(R.string.msg_server_error)).setIcon(R.drawable.alert_logo)
									.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											LiveStatusResult.this.finish();
											
										}
									}).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											loadStatus();
											
										}
									}).create();
									dialog.show();
									
								
									
									
								}catch(Exception e)
								{
									
								}
							}
						}
						);
						
						AppController.getInstance().addToRequestQueue(json_request, "livestatusresult_req");
					
					}
					
				}
				else
				{
					// Null here means all download attempts failed or the page had no matching
					// table; Retry goes back through loadStatus and its network check, Cancel
					// closes the activity.
					if(statusTable == null )
					{
						progressDialog.dismiss();
						AlertDialog dialog = new AlertDialog.Builder(LiveStatusResult.this).setTitle(getResources().getString(R.string.server_error)).setMessage(getResources().getString(R.string.msg_server_error)).setIcon(R.drawable.alert_logo)
								.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							LiveStatusResult.this.finish();
							
						}
					}).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							loadStatus();
							
						}
					}).create();
						dialog.show();
						// Returning keeps the cleared list from onPreExecute, so no rows from an
						// older load are shown under the error.
						return;
					}
					ListView lv = (ListView) findViewById(R.id.livestatus_lv);	
					// A new adapter is built on this task's rows for each load instead of updating
					// the previous one.
					StatusListAdapter adapter = new StatusListAdapter(LiveStatusResult.this,rows);
					lv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					if(progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
					if(showDialog)
					{
						AlertDialog dialog = new AlertDialog.Builder(LiveStatusResult.this).create();
						dialog.setTitle(getResources().getString(R.string.live_running_train_status ));
						// statusInfo holds whatever the parse step last set, the text after the
						// first '.' of the second widget block.
						dialog.setMessage(statusInfo );
						dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
						});
						dialog.show();
						showDialog=false;
					}
					
				}
			
			
			}catch(Exception e)
			{
				// If anything above throws, the progress dialog is still closed so the
				// non-cancelable dialog does not block the screen.
				if(progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
			}
		
		}
		@Override
		protected Object doInBackground(Object... params) {
			// Both calls in loadStatus pass a String[] as the whole varargs array, so params is a
			// String[] at runtime and the cast holds; fetchStatus does not read the values.
			return fetchStatus((String[])params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			showResult((String)result);
			
		
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			rows.removeAll(rows);
			// The list also starts empty, so a failed load never leaves another day's rows shown.
			((ListView) findViewById(R.id.livestatus_lv)).setAdapter(null);
			// A new dialog replaces the field on each run; showResult and onDestroy act on
			// whichever dialog the latest task created.
			progressDialog = new ProgressDialog(LiveStatusResult.this);
			progressDialog.setMessage(getResources().getString(R.string.please_wait));
			// Not cancelable, so the user cannot dismiss it by Back; only showResult's paths or
			// onDestroy close it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a progress dialog still showing when the activity is destroyed, so it is not left
		// attached to a window that is gone.
		if(progressDialog !=null && progressDialog.isShowing())
		{
			progressDialog.cancel();
		}
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
}
