/*
 * Sends the entered mobile number to the server's forgot-password page and reports the outcome,
 * and links to the sign-up screen. The send button checks only that the field is not empty. It
 * then builds `forgotURL` with the encoded number and starts `workerThread`, which does the GET on
 * a new thread. The result is posted through the handler to one of three runnables: a "1" body
 * toasts success and closes the screen, any other body reports an unregistered number, and an
 * exception reports no connection.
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
 * @Description: Sends a forgotten password by SMS; links to sign-up.
 */
public class Forgot_PassActivity extends Activity {
	EditText edtmobile;
	String forgotURL;
	private ApplicationController appController;
	/**
	 * Created on the main thread with the activity, so the runnables posted by the worker thread
	 * run on the UI thread.
	 */
	final Handler h = new Handler();

	final Runnable myRunnablesent = new Runnable() {
		public void run() {
			Toast.makeText(getApplicationContext(),
					"Your password has been sent to you by SMS", Toast.LENGTH_LONG).show();
			finish();
		}
	};
	final Runnable myRunnable = new Runnable() {
		public void run() {
			Toast.makeText(getApplicationContext(),
					"This mobile number is not registered", Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * Posted for any exception from the request, not only a missing connection; an unreachable
	 * server lands here too.
	 */
	final Runnable myRunnableerror = new Runnable() {
		public void run() {
			Toast.makeText(getApplicationContext(),
					"No internet connection....", Toast.LENGTH_LONG).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_pass);
		appController = (ApplicationController) getApplication();
		Typeface type = Typeface.createFromAsset(getAssets(),
				"fonts/HelveticaNeueLTStd-Lt_5.otf");
		edtmobile = (EditText) findViewById(R.id.editText_forgotmobile);
		edtmobile.setTypeface(type);
		Button btnsend = (Button) findViewById(R.id.button_forgotsend);
		btnsend.setTypeface(type);
		btnsend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only emptiness is checked; any non-empty text, even letters, is sent to the
				// server.
				if (edtmobile.getText().toString().length() < 1) {
					edtmobile.setError("Please enter mobile number");
				} else {
					forgotURL = "http://"
							+ appController.getServerUrl().toString()
							+ "/CocoApp/MobileApp/MOBILE_FORGOTPASSWORD.aspx?MOBILENO=@MOBILENO";
					// Encoding protects the query, e.g. "+91 98" becomes "%2B9198" with the space
					// as "%20".
					forgotURL = forgotURL.replace("@MOBILENO", Uri.encode(edtmobile.getText().toString()));
					workerThread();
				}
			}
		});
		TextView tvregister = (TextView) findViewById(R.id.textView_register);
		tvregister.setTypeface(type);
		tvregister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sign-up opens on top of this screen, which stays in the back stack.
				startActivity(new Intent(getApplicationContext(), Register_Activity.class));
			}
		});
	}

	private void workerThread() {
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpResponse responseGet = client.execute(new HttpGet(forgotURL));
					HttpEntity resEntityGet = responseGet.getEntity();
					// Trimmed so a "1" followed by whitespace still counts as success; every other
					// reply means the number is not registered.
					if (EntityUtils.toString(resEntityGet).trim().equals("1")) {
						h.post(myRunnablesent);
					} else {
						h.post(myRunnable);
					}
				} catch (Exception e) {
					h.post(myRunnableerror);
				}
			}
		}).start();
	}
}
