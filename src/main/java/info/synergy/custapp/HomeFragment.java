/*
 * Builds the home page's address fields and vehicle-type grid, and shows vehicles near a location
 * as text in place of a map. `getvehicleonmap` fills in the nearby-vehicles URL, fetches it on a
 * new thread, and formats each vehicle as "number - distance km". It stores the text in `nearby`
 * and posts `myRunnable`. That runnable writes into the static `onscreen` instance's text view,
 * not necessarily the instance that made the request. `onCreateView` sets `onscreen` and
 * `onDestroyView` clears it.
 */
package info.synergy.custapp;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import info.synergy.custapp.adapter.CustomAdapter;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * @Description: Pickup and drop addresses, the vehicle types, and the
 *               vehicles near the customer (a list in place of a map).
 */
public class HomeFragment extends Fragment {
	// the HomeFragment on screen, which shows the vehicles that any instance finds
	static HomeFragment onscreen;
	EditText edtpickup, edtdrop;
	TextView txtnearby;
	/**
	 * `nearby` is written by the worker thread and read on the main thread by `myRunnable` after
	 * the post.
	 */
	String nearbyURL, nearby;
	final Handler h = new Handler();
	final Runnable myRunnable = new Runnable() {
		public void run() {
			// When no view is on screen, for example after it was destroyed mid-request, the
			// result is dropped.
			if (onscreen != null) {
				onscreen.txtnearby.setText(nearby);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.home_fragment, container, false);
		edtpickup = (EditText) rootView.findViewById(R.id.editText_pickup);
		edtdrop = (EditText) rootView.findViewById(R.id.editText_drop);
		txtnearby = (TextView) rootView.findViewById(R.id.textView_nearby);
		GridView gridView = (GridView) rootView.findViewById(R.id.gridView_vehicle);
		// The grid order is AUTO, HATCHBACK, SEDAN, SUV, so position 2 is SEDAN.
		gridView.setAdapter(new CustomAdapter(getActivity(),
				new String[] { "AUTO", "HATCHBACK", "SEDAN", "SUV" },
				new int[] { R.drawable.auto, R.drawable.hatchback, R.drawable.sedan, R.drawable.suv }));
		// Any later-created instance replaces this one as the display target.
		onscreen = this;
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears only if still registered, so an older instance's teardown cannot unregister a
		// newer one on screen.
		if (onscreen == this) {
			onscreen = null;
		}
	}

	public void getvehicleonmap(String type, String server, double lat, double lon) {
		nearbyURL = "http://" + server + "/CocoApp/MobileApp/MOBILE_NEARBYVEHICLES.aspx?VTYPE=@VTYPE&LAT=@LAT&LON=@LON";
		nearbyURL = nearbyURL.replace("@VTYPE", type);
		// The doubles are turned into text by string concatenation, e.g. 28.6315 becomes
		// "28.6315"; the type is inserted as given.
		nearbyURL = nearbyURL.replace("@LAT", "" + lat);
		nearbyURL = nearbyURL.replace("@LON", "" + lon);
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpResponse responseGet = client.execute(new HttpGet(nearbyURL));
					HttpEntity resEntityGet = responseGet.getEntity();
					String res = EntityUtils.toString(resEntityGet);
					StringBuilder vehicles = new StringBuilder();
					// An empty or one-character reply is taken to mean no vehicles and leads to
					// the "No vehicles nearby" text.
					if (res.length() > 1) {
						// Vehicles are separated by '|', their number, latitude, longitude and distance by '*'
						for (String vehicle : res.split("\\|")) {
							String[] temp = vehicle.split("\\*");
							// Only the number and distance are shown. For example,
							// "DL1RA1234*28.63*77.21*0.32|DL1RA5678*28.64*77.22*1.44" gives
							// "DL1RA1234 - 0.32 km\nDL1RA5678 - 1.44 km\n". A vehicle with fewer
							// than four fields throws, which is caught and printed, and the shown
							// text stays as it was.
							vehicles.append(temp[0]).append(" - ").append(temp[3]).append(" km\n");
						}
					}
					nearby = vehicles.length() > 0 ? vehicles.toString() : "No vehicles nearby";
					h.post(myRunnable);
				} catch (Exception e) {
					System.out.println(e);
				}
			}
		}).start();
	}
}
