/*
 * Shows one pending booking from the intent extras (job number, pickup time, pickup address) and
 * asks the server to cancel it when the button is tapped. The click builds `cancelURL` from the
 * application's server address and the encoded job number, and then `workerThread` runs the GET
 * off the main thread. A body of "1" posts `myRunnablecancelled` through the handler, which toasts
 * and closes the screen. Any other body posts the failure toast. An exception is only printed, and
 * no toast appears.
 */
package info.synergy.custapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import info.synergy.custapp.adapter.ApplicationController;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * @Description: A pending booking, which the customer may cancel.
 */
public class Canceljob_activity extends Activity {
	/**
	 * The click writes `cancelURL` on the main thread just before starting the worker, which reads
	 * it.
	 */
	String jobnumber, cancelURL;
	private ApplicationController appController;
	/**
	 * The handler is built while the activity is constructed on the main thread, so posted
	 * runnables run there, where toasts and `finish()` must run.
	 */
	final Handler h = new Handler();

	final Runnable myRunnablecancelled = new Runnable() {
		public void run() {
			Toast.makeText(getApplicationContext(), "Booking cancelled", Toast.LENGTH_LONG).show();
			// Closing returns the customer to the screen that opened this one.
			finish();
		}
	};
	final Runnable myRunnable = new Runnable() {
		public void run() {
			Toast.makeText(getApplicationContext(), "Booking could not be cancelled", Toast.LENGTH_LONG).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.canceljob_activity);
		appController = (ApplicationController) getApplication();
		Typeface type = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTStd-Lt_5.otf");
		Intent i = getIntent();
		jobnumber = i.getStringExtra("Jobnumber");
		TextView txtjobno = (TextView) findViewById(R.id.textView_canceljobno);
		TextView txttime = (TextView) findViewById(R.id.textView_canceltime);
		TextView txtpickadd = (TextView) findViewById(R.id.textView_canceladd);
		txtjobno.setText("Booking No: " + jobnumber);
		txttime.setText("Pickup time: " + i.getStringExtra("Ptime"));
		txtpickadd.setText("Pickup: " + i.getStringExtra("JObPickadd"));
		txtjobno.setTypeface(type);
		txttime.setTypeface(type);
		txtpickadd.setTypeface(type);
		Button btncancel = (Button) findViewById(R.id.button_canceljob);
		btncancel.setTypeface(type);
		btncancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelURL = "http://" + appController.getServerUrl().toString()
						+ "/CocoApp/MobileApp/MOBILE_CANCELBOOKING.aspx?JOBNO=@JOBNO";
				// Encoding keeps spaces or '&' in the job number from breaking the query, e.g. "12
				// 3" becomes "12%203".
				cancelURL = cancelURL.replace("@JOBNO", Uri.encode(jobnumber));
				workerThread();
			}
		});
	}

	private void workerThread() {
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpResponse responseGet = client.execute(new HttpGet(cancelURL));
					HttpEntity resEntityGet = responseGet.getEntity();
					// The body is trimmed, so a "1" with a trailing newline still counts as
					// cancelled; an empty body or any other text is a refusal.
					if (EntityUtils.toString(resEntityGet).trim().equals("1")) {
						h.post(myRunnablecancelled);
					} else {
						h.post(myRunnable);
					}
				} catch (Exception e) {
					System.out.println(e);
				}
			}
		}).start();
	}
}
