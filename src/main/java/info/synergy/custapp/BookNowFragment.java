/*
 * Collects the pickup and drop addresses typed on the home screen and stores them in the shared
 * ApplicationController, with the device's current position as the pickup point. It then looks up
 * coordinates for the drop address. Both buttons run the same booking() path. Whether the lookup
 * finds a match, finds nothing or fails, the handler then opens CompleteBooking_activity, which
 * reads everything back from the controller.
 */
package info.synergy.custapp;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import info.synergy.custapp.adapter.ApplicationController;

import java.io.IOException;
import java.util.List;

 public class BookNowFragment extends Fragment {
	 Button btnbooklater;
	 Button btnbookNow;
	 private ApplicationController appController;
	 Geocoder geocoder;
	 /**
	  * Created with the fragment on the main thread, so runnables posted from the geocoder's
	  * thread or the worker thread run there, where starting an activity belongs.
	  */
	 final Handler h = new Handler();
	 final Runnable myRunnable = new Runnable() {
		 public void run() {
			 startActivity(new Intent(getActivity(), CompleteBooking_activity.class));
		 }
	 };
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.book_now, container, false);
		appController = (ApplicationController) getActivity().getApplication();
		geocoder = new Geocoder(getActivity());
		btnbookNow = (Button) rootView.findViewById(R.id.btnbookNow);
		btnbooklater = (Button) rootView.findViewById(R.id.btnbooklater);
		// the booking screen keeps the time (now + 25 min) or takes a later one
		View.OnClickListener book = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				booking();
			}
		};
		btnbookNow.setOnClickListener(book);
		btnbooklater.setOnClickListener(book);
		return rootView;
	}

	private void booking() {
		appController.setPickAddress(HomeFragment.onscreen.edtpickup.getText().toString());
		appController.setDropAddress(HomeFragment.onscreen.edtdrop.getText().toString());
		appController.setPickupLatitute("" + appController.getCurrentlatitude());
		appController.setPickupLongitute("" + appController.getCurrentlongitude());
		// Drop coordinates start as "0" and keep that value unless geocoding returns a match, so
		// the next screen always has a value to send.
		appController.setDropLatitute("0");
		appController.setDropLongitute("0");
		appController.setvechile(appController.getJobType());
		// Level 33 brings the listener form of getFromLocationName; older levels only have the
		// blocking form, so the else branch moves that call off the main thread.
		if (Build.VERSION.SDK_INT >= 33) {
			// the device's geocoder answers on a thread of its own
			geocoder.getFromLocationName(appController.getDropAddress(), 1, new Geocoder.GeocodeListener() {
				public void onGeocode(List<Address> drop) {
					setdroppoint(drop);
				}

				public void onError(String errorMessage) {
					h.post(myRunnable);
				}
			});
		} else {
			new Thread(new Runnable() {
				public void run() {
					try {
						setdroppoint(geocoder.getFromLocationName(appController.getDropAddress(), 1));
					} catch (IOException e) {
						System.out.println(e);
						h.post(myRunnable);
					}
				}
			}).start();
		}
	}

	/**
	 * Uses only the first match; for a null or empty list the "0" defaults set in booking()
	 * remain. The next screen opens in every case.
	 */
	private void setdroppoint(List<Address> drop) {
		if (drop != null && !drop.isEmpty()) {
			appController.setDropLatitute("" + drop.get(0).getLatitude());
			appController.setDropLongitute("" + drop.get(0).getLongitude());
		}
		h.post(myRunnable);
	}

}
