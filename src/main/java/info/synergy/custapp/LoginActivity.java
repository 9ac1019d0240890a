/*
 * Shows the login form, checks that both fields are filled, saves the entered ID and password in
 * the private "detail" preferences and builds a login URL from the controller's server address,
 * the encoded credentials and the current coordinates. loginwork then sends that URL on a
 * background thread while a progress dialog is shown. A '|'-separated reply is copied into the
 * shared ApplicationController, its fourth field is saved as "Token" and MainActivity replaces
 * this screen. Short replies and failures instead post a toast through h.
 */
package info.synergy.custapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
 * @Description: Create the login screen.
 */
public class LoginActivity extends Activity {

	// --------------------------- All globle declaration--------------------//
	public SharedPreferences prefs;
	private EditText edittextUid, edittextUpaswrd;
	/**
	 * Written by the login click handler and read by the worker in loginwork, so it must be fully
	 * built before loginwork is called.
	 */
	String loginURL;
	private Button login;
	ProgressDialog progDialog;
	private ApplicationController appController;
	/**
	 * Created along with the activity, so runnables posted to it from the worker thread run on
	 * that thread and can show toasts.
	 */
	final Handler h = new Handler();

	final Runnable myRunnable = new Runnable() {
		public void run() {
			Toast.makeText(getApplicationContext(),
					"Please Check Username and Password", Toast.LENGTH_LONG)
					.show();
		}
	};
	final Runnable myRunnableerror = new Runnable() {
		public void run() {
			Toast.makeText(getApplicationContext(),
					"No internet connection....", Toast.LENGTH_LONG).show();
		}
	};

	// ---------------------------------------------------------------------------------------------//

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features cannot be requested once content
		// has been added; it is also what makes getActionBar return a bar, which is then hidden.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.login_activity);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		 this.overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
		appController = (ApplicationController) getApplication();
		// The device ID is stored on the controller before any request is made.
		appController.setImei(((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());

		Typeface type = Typeface.createFromAsset(getAssets(),
				"fonts/HelveticaNeueLTStd-Lt_5.otf");
		edittextUid = (EditText) findViewById(R.id.editTextuserID);
		edittextUid.setTypeface(type);
		edittextUpaswrd = (EditText) findViewById(R.id.editTextpassword);
		edittextUpaswrd.setTypeface(type);

		TextView tvsingup = (TextView) findViewById(R.id.textViewnewuser);
		tvsingup.setTypeface(type);

		tvsingup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						Forgot_PassActivity.class);
				startActivity(intent);
			}
		});
		login = (Button) findViewById(R.id.btnloginsubmit);
		login.setTypeface(type);
		login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ID is checked first, so at most one field shows an error per tap, and no
				// request starts until both fields are non-empty.
				if (edittextUid.getText().toString().length() < 1) {
					edittextUid.setError("Please enter mobile number");
					edittextUid.setHintTextColor(Color.parseColor("#110F10"));
				} else if (edittextUpaswrd.getText().toString().length() < 1) { 
					edittextUpaswrd.setError("Please enter password");
					edittextUpaswrd.setHintTextColor(Color.parseColor("#110F10")); 
				} else {
					String userID = edittextUid.getText().toString();
					String upaswrd = edittextUpaswrd.getText().toString();
					appController.setUserID(userID);

					prefs = getSharedPreferences("detail", MODE_PRIVATE);
					Editor editor = prefs.edit();
					editor.putString("ID", userID);
					editor.putString("PASSWORD", upaswrd);
					editor.commit();
					
					progDialog = ProgressDialog.show(LoginActivity.this, "",
							"Loging in ........");
					// Placeholders are replaced one at a time. The credentials go through
					// Uri.encode, so an ID of "98 76" becomes "98%2076", while the coordinates are
					// inserted as plain numbers such as 12.97.
					loginURL = "http://"
									+ appController.getServerUrl().toString()
											+ "/CocoApp/MobileApp/MOBILE_LOGIN.aspx?MOBILENO=@MOBILENO&PASSWORD=@PASSWORD&LAT=@LAT&LON=@LON";

					loginURL = loginURL.replace("@MOBILENO", Uri.encode(userID));
					loginURL = loginURL.replace("@PASSWORD", Uri.encode(upaswrd));
					loginURL = loginURL.replace("@LAT", ""+ appController.getCurrentlatitude());
					loginURL = loginURL.replace("@LON", ""+ appController.getCurrentlongitude());
					loginwork();
				}
			}
		});
	}

	private void loginwork() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Holds the request back for one second while the progress dialog is already
					// showing.
					Thread.sleep(1000);
					HttpClient httpclientGet = new DefaultHttpClient();

					HttpGet httpgetGet = new HttpGet(loginURL);
					HttpResponse responseGet = httpclientGet.execute(httpgetGet);
					HttpEntity resEntityGet = responseGet.getEntity();

					String res = EntityUtils.toString(resEntityGet); // read
					// response
					httpclientGet.getConnectionManager().shutdown();

					if ((resEntityGet != null)) {
						// A reply of zero or one character is taken as rejected credentials.
						if (res.length() <= 1) {
							progDialog.dismiss();
							h.post(myRunnable);
						} else {
							// The reply must have at least seven '|'-separated fields. For
							// "Ann|98|mail|R1|IN|street|host" the token is "R1" and the server
							// becomes "host". Fewer fields throw and end in the catch block, which
							// shows the no-connection toast.
							String[] temp = res.split("\\|");
							final String nameUser = temp[0];
							final String numberUser = temp[1];
							final String mailID = temp[2];
							final String refcode = temp[3];
							final String national = temp[4];
							final String address = temp[5];
							final String serverIP = temp[6];

							appController.setCustomerName(nameUser);
							appController.setCustomerPhoneNo(numberUser);
							appController.setMailid(mailID);
							appController.setAddress(address);
							// Later requests build their URLs from getServerUrl, so they go to the
							// host returned here.
							appController.setServerUrl(serverIP);
							appController.setnational(national);

							progDialog.dismiss();
							prefs = getSharedPreferences("detail", MODE_PRIVATE);
							Editor editor = prefs.edit();
							editor.putString("Token", refcode);
							editor.commit();
							Intent intent = new Intent(getApplicationContext(),
									MainActivity.class);
							startActivity(intent);
							// Finishing removes the login screen, so going back from MainActivity
							// does not return here.
							finish();
						}
					}else {
						progDialog.dismiss();									
					}

				} catch (Exception ex) {
					// Every exception, including one from a reply with too few fields, dismisses
					// the dialog and shows the connection toast.
					progDialog.dismiss();
					h.post(myRunnableerror);
				}

			}
		}).start();

	}

}
