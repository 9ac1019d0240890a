/*
 * Shows the vehicle-type grid and handles selection. Each tap highlights the chosen cell and puts
 * the others back to normal. The first tap on a type records the job type; the second fetches that
 * type's fares on a worker thread. A helper thread then waits for the fetch and posts a fare
 * dialog to the main thread through a Handler. The cell views, tap counters and fare strings are
 * shared between getView, the click handlers and the threads.
 */
package info.synergy.custapp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import info.synergy.custapp.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CustomAdapter extends BaseAdapter {
	/**
	 * Created anew for every row and never stored as a view tag, so it does no recycling.
	 */
	public static class Holder {
		public TextView tv;
		public ImageView img;
	}

	private ApplicationController appController;
	Context context;
	String[] result;
	int[] imageId;
	/**
	 * Filled in by getView by matching each label; index 0 is position 0. Every click handler
	 * assumes all four have been captured, meaning all four cells were rendered first.
	 */
	ImageView imageView3;
	ImageView imageView2;
	ImageView imageView1;
	ImageView imageView0;
	TextView textview3;
	TextView textview2;
	TextView textview1;
	TextView textview0;
	/**
	 * Written by the fare worker thread from the server response and read by the popup. They stay
	 * null until the first successful response.
	 */
	String hperkmrate, hfixedrate, hwaitrate, hnhtrate, hextraluggage;

	/**
	 * Static, so each new adapter replaces the inflater used by every instance.
	 */
	private static LayoutInflater inflater = null;
	/**
	 * The vehicle code sent to the server: "A", "H", "S" or "V". It changes only on a second tap.
	 */
	String vechType = "A";
	String fareURL;
	/**
	 * Holds the most recent fare worker. Each getfare call replaces it, so join always waits for
	 * the newest request.
	 */
	Thread fareThread;

	public CustomAdapter(Context context, String[] prgmNameList,
			int[] prgmImages) {
		result = prgmNameList;
		this.context = context;
		imageId = prgmImages;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		appController = (ApplicationController) context
				.getApplicationContext();
	}

	@Override
	public int getCount() {
		return result.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each type keeps its own count. For example, two taps on Sedan move sedantaps from 0 to 1 and
	 * then back to 0, which shows the popup. Tapping another type in between does not reset it.
	 */
	int autotaps = 0;
	int hatchtaps = 0;
	int sedantaps = 0;
	int suvtaps = 0;

	/**
	 * Bound to the looper of the thread that builds the adapter, normally the main thread. The
	 * popup is posted here because dialogs must be shown from the UI thread.
	 */
	final Handler h = new Handler();
	final Runnable myRunnable = new Runnable() {
		@Override
		public void run() {

			getpopwindo();
		}
	};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder = new Holder();
		View rowView;
		// convertView is ignored, so every call inflates a new row.
		rowView = inflater.inflate(R.layout.grid_single, null);
		holder.tv = (TextView) rowView.findViewById(R.id.textView_vec);
		holder.img = (ImageView) rowView.findViewById(R.id.imageView_vec);
		holder.tv.setText(result[position]);
		holder.img.setImageResource(imageId[position]);
		// The hatchback label starts highlighted.
		if (result[position].contains("HATCHBACK")) {
			imageView1 = holder.img;
			textview1 = holder.tv;
			textview1.setTextColor(Color.parseColor("#fbac03"));
		}
		if (result[position].contains("SEDAN")) {
			imageView2 = holder.img;
			textview2 = holder.tv;
		}
		if (result[position].contains("SUV")) {
			imageView3 = holder.img;
			textview3 = holder.tv;
		}
		if (position == 0) {
			imageView0 = holder.img;
			textview0 = holder.tv;
		}
		// Runs for every row rendered and starts a fare request with the current vechType each
		// time.
		getfare();
		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if((result[position].contains("AUTO"))) {

					imageView0 = holder.img;
					textview0 = holder.tv;
					// Hatchback and auto use fixed drawables, while sedan and SUV go back to
					// imageId[2] and imageId[3]. The image array must therefore list sedan at
					// index 2 and SUV at index 3.
					imageView1.setImageResource(R.drawable.hatchback);
					imageView2.setImageResource(imageId[2]);
					imageView3.setImageResource(imageId[3]);
					imageView0.setImageResource(R.drawable.autoyellow);

					textview1.setTextColor(Color.BLACK);
					textview2.setTextColor(Color.BLACK);
					textview3.setTextColor(Color.BLACK);
					textview0.setTextColor(Color.parseColor("#fbac03"));

					if (autotaps == 0) {
						appController.setJobType("Auto");
						autotaps = autotaps + 1;
					} else {
						autotaps = 0;
						appController.setJobType("Auto");
						vechType = "A";
						getfare();
						// Waits for the fare request started just above, so the popup reads fresh
						// values. If join fails, the error is logged and the popup is still
						// posted.
						new Thread() {
							public void run() {
								try {

									fareThread.join();
								} catch (Exception e) {
									Log.e("tag", e.getMessage());
								}

								h.post(myRunnable);
							}

						}.start();
					}

				}
				else if ((result[position].contains("HATCHBACK"))) {

					imageView1.setImageResource(R.drawable.hatchbackyellow);
					imageView0.setImageResource(R.drawable.auto);
					imageView2.setImageResource(imageId[2]);
					imageView3.setImageResource(imageId[3]);

					textview1.setTextColor(Color.parseColor("#fbac03"));
					textview2.setTextColor(Color.BLACK);
					textview3.setTextColor(Color.BLACK);
					textview0.setTextColor(Color.BLACK);

					if (hatchtaps == 0) {
						appController.setJobType("HatchBack");
						hatchtaps = hatchtaps + 1;
					} else {
						hatchtaps = 0;
						appController.setJobType("HatchBack");
						vechType = "H";
						getfare();
						new Thread() {
							public void run() {
								try {
									fareThread.join();
								} catch (Exception e) {
									Log.e("tag", e.getMessage());
								}

								h.post(myRunnable);
							}
						}.start();
					}


				} else if ((result[position].contains("SEDAN"))) {

					imageView2.setImageResource(R.drawable.sedanyellow);
					imageView0.setImageResource(R.drawable.auto);
					imageView3.setImageResource(imageId[3]);
					imageView1.setImageResource(R.drawable.hatchback);

					textview1.setTextColor(Color.BLACK);
					textview2.setTextColor(Color.parseColor("#fbac03"));
					textview3.setTextColor(Color.BLACK);
					textview0.setTextColor(Color.BLACK);
					if (sedantaps == 0) {
						appController.setJobType("Sedan");
						sedantaps = sedantaps + 1;
					} else {
						sedantaps = 0;
						appController.setJobType("Sedan");
						vechType = "S";
						getfare();
						new Thread() {
							public void run() {
								try {
									fareThread.join();
								} catch (Exception e) {
									Log.e("tag", e.getMessage());
								}

								h.post(myRunnable);
							}
						}.start();
					}

				} else if ((result[position].contains("SUV"))) {

					imageView3.setImageResource(R.drawable.suvyellow);
					imageView0.setImageResource(R.drawable.auto);
					imageView1.setImageResource(R.drawable.hatchback);
					imageView2.setImageResource(imageId[2]);

					textview1.setTextColor(Color.BLACK);
					textview2.setTextColor(Color.BLACK);
					textview0.setTextColor(Color.BLACK);
					textview3.setTextColor(Color.parseColor("#fbac03"));

					if (suvtaps == 0) {
						appController.setJobType("Suv");
						suvtaps = suvtaps + 1;

					} else {
						suvtaps = 0;
						appController.setJobType("Suv");
						vechType = "V";
						getfare();
						new Thread() {
							public void run() {
								try {
									fareThread.join();
								} catch (Exception e) {
									Log.e("tag", e.getMessage());
								}

								h.post(myRunnable);
							}
						}.start();
					}

				}
			}

		});
		return rowView;
	}

	/**
	 * Builds the URL by filling in placeholders. For example, vechType "S" gives
	 * ...?VTYPE=S&MOBILENO= followed by the stored phone number.
	 */
	private void getfare() {


		fareURL = "http://" + appController.getServerUrl().toString()	+ "/CocoApp/MobileApp/MOBILE_FAREDETAILS.aspx?VTYPE=@VTYPE&MOBILENO=@MOBILENO";

		fareURL = fareURL.replace("@VTYPE", vechType);
		fareURL = fareURL.replace("@MOBILENO", appController.getCustomerPhoneNo().toString());
		workerThread2();

	}
	/**
	 * fareThread is assigned before start(), so a thread that joins right afterwards waits on this
	 * request.
	 */
	private void workerThread2() {
		(fareThread = new Thread(new Runnable() {

			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(fareURL);
					HttpResponse responseGet = client.execute(get);
					HttpEntity resEntityGet = responseGet.getEntity();
					String res = EntityUtils.toString(resEntityGet);
					// Responses of 5 characters or fewer are ignored. Otherwise the text is split
					// on '*' and index 0 is skipped. For example, "x*a*b*c*d*e" sets per-km a,
					// fixed b, wait c, night d and luggage e.
					if (resEntityGet != null && res.length() > 5) {

						String[] temp1 = res.split("\\*");
						hperkmrate = temp1[1];
						hfixedrate = temp1[2];
						hwaitrate = temp1[3];
						hnhtrate=temp1[4];
						hextraluggage = temp1[5];

					}

				} catch (Exception e) {
					System.out.println(e);
				}
			}
		})).start();
	}
	private void getpopwindo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The message shows the fixed rate as the day fare and the night rate beside it. The
		// buttons show the per-km and wait rates, and both only close the dialog.
		builder.setMessage("Day Fare- (" + hfixedrate + ") Night Fare- ("	+ hnhtrate + ")");
		builder.setPositiveButton("Day per km-(" + hperkmrate + ")",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		builder.setNegativeButton("Night per km-(" + hwaitrate + ")",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
