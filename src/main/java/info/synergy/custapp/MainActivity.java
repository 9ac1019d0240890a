/*
 * Hosts either the home page (home, image and book-now fragments) or, when EXTRA_PAGE names a
 * Fragment class, just that fragment filling the window. The My Bookings and History menu items
 * reopen this same activity with EXTRA_PAGE set; the other items start their own activities. Every
 * instance listens for the logout broadcast and finishes on it. On a fresh home page, `getlastjob`
 * asks the server for the customer's last trip and, when one is returned, opens `Ratinglastjop`
 * with its number, fare and distance.
 */
package info.synergy.custapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import info.synergy.custapp.adapter.ApplicationController;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * @Description: The home page (address fields, vehicle types, booking
 *               buttons), or the page named by EXTRA_PAGE, with the menu.
 */
public class MainActivity extends FragmentActivity {

	/** Class name of the Fragment to show in place of the home page. */
	public static final String EXTRA_PAGE = "page";
	private ApplicationController appController;
	String lastjobURL;

	/**
	 * Each instance, home or menu page, registers its own receiver, so one logout broadcast closes
	 * them all.
	 */
	private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appController = (ApplicationController) getApplication();
		// Registration in `onCreate` is paired with `unregisterReceiver` in `onDestroy`.
		registerReceiver(logoutReceiver, new IntentFilter("com.package.ACTION_LOGOUT"));
		String page = getIntent().getStringExtra(EXTRA_PAGE);
		if (page != null) {
			// After recreation the fragment manager restores the fragment itself, so adding it
			// again would stack a duplicate.
			if (savedInstanceState == null) {
				getSupportFragmentManager().beginTransaction()
						.add(android.R.id.content, Fragment.instantiate(this, page)).commit();
			}
			// Returning skips `activity_main`, so the named fragment alone fills
			// `android.R.id.content`.
			return;
		}
		setContentView(R.layout.activity_main);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.home_container, new HomeFragment())
					.add(R.id.image_container, new Main_imageFragment())
					.add(R.id.booknow_container, new BookNowFragment()).commit();
			// Called only on first creation, so a rotation does not query the server again or
			// reopen the rating screen.
			getlastjob();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(logoutReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case R.id.menu_mybookings:
			// The class name travels as text and is rebuilt with `Fragment.instantiate` in
			// `onCreate`.
			intent = new Intent(this, MainActivity.class).putExtra(EXTRA_PAGE, MyBookings.class.getName());
			break;
		case R.id.menu_history:
			intent = new Intent(this, MainActivity.class).putExtra(EXTRA_PAGE, MyBookingHistory.class.getName());
			break;
		case R.id.menu_farechart:
			intent = new Intent(this, FareChart_Activity.class);
			break;
		case R.id.menu_offers:
			intent = new Intent(this, OfferBox_activity.class);
			break;
		case R.id.menu_share:
			intent = new Intent(this, Shareoffer_activity.class);
			break;
		case R.id.menu_profile:
			intent = new Intent(this, ProfileFragment.class);
			break;
		default:
			// Items not handled here fall through to the framework's default handling.
			return super.onOptionsItemSelected(item);
		}
		startActivity(intent);
		return true;
	}

	// The customer's last completed trip, if not yet rated, is rated first
	private void getlastjob() {
		lastjobURL = "http://" + appController.getServerUrl().toString()
				+ "/CocoApp/MobileApp/MOBILE_LASTJOBDETAILS.aspx?CALLERID=@CALLERID";
		// The customer's phone number is encoded so characters such as '+' survive in the query.
		lastjobURL = lastjobURL.replace("@CALLERID", Uri.encode(appController.getCustomerPhoneNo().toString()));
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpResponse responseGet = client.execute(new HttpGet(lastjobURL));
					HttpEntity resEntityGet = responseGet.getEntity();
					String res = EntityUtils.toString(resEntityGet);
					// A one-character reply such as "0" means nothing to rate. For example,
					// "1042*176*8" opens the rating screen with job 1042, fare 176 and distance 8.
					if (res.length() > 1) {
						// Response format: "<job number>*<fare>*<distance>"
						String[] temp = res.split("\\*");
						Intent intent = new Intent(getApplicationContext(), Ratinglastjop.class);
						intent.putExtra("jobnumber", temp[0]);
						intent.putExtra("jobfare", temp[1]);
						intent.putExtra("jobdist", temp[2]);
						startActivity(intent);
					}
				} catch (Exception e) {
					System.out.println(e);
				}
			}
		}).start();
	}
}
