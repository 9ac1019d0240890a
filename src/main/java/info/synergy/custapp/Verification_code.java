/*
 * Collects a four-digit verification code from four one-character fields, checks it with the
 * server, and lets the user ask for a new code. The activity is its own TextWatcher: each edit
 * moves the focus forward and rebuilds vCode, which is non-null only while all four fields hold
 * one character. Submit builds the check URL, and workerThread sends it on a background thread; a
 * reply of "1" opens MainActivity, and any other reply posts the mismatch dialog. Resend rebuilds
 * the registration URL, shows a progress dialog, and SendnewRegdatawork sends it after a pause,
 * storing a longer reply as "Token". All UI feedback from the threads is posted through h.
 */
package info.synergy.custapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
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

public class Verification_code extends Activity implements TextWatcher {
	Button btnsubmit;
	TextView tvresendcode,codestring;
	EditText edttxtF, edttxtS, edttxtT, edttxtFR;
	String codeVer_Url, vCode;
	String f_codeL, s_codeL, t_codeL, fr_codeL;
	private ApplicationController appController;
	ProgressDialog progDialog;
	String resendURL, rescode;
	SharedPreferences prefs;

	/**
	 * Created with the activity on the main thread, so the runnables posted to it from the worker
	 * threads run on the UI thread.
	 */
	final Handler h = new Handler();
	/**
	 * Shown when the server rejects the code; the Ok button only closes the dialog.
	 */
	final Runnable myRunnable = new Runnable() {
		@Override
		public void run() {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					Verification_code.this);
			builder.setMessage("Verification code not matched");
			builder.setIcon(R.drawable.warningicon);
			builder.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.show();
		}
	};
	final Runnable myRunnableerror = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(getApplicationContext(),
					"No internet connection....", Toast.LENGTH_LONG).show();
		}
	};
	final Runnable myRunn = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(getApplicationContext(), "Code sent",
					Toast.LENGTH_LONG).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enterverification_code);
		appController = (ApplicationController) getApplication();
		Typeface type = Typeface.createFromAsset(getAssets(),
				"fonts/HelveticaNeueLTStd-Lt_5.otf");

		btnsubmit = (Button) findViewById(R.id.button_codesubmit);
		tvresendcode = (TextView) findViewById(R.id.resendcode);
		SpannableString content = new SpannableString("Resend Code?");
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		tvresendcode.setText(content);

		edttxtF = (EditText) findViewById(R.id.editText_fcode);
		edttxtS = (EditText) findViewById(R.id.editText_scode);
		edttxtT = (EditText) findViewById(R.id.editText_tcode);
		edttxtFR = (EditText) findViewById(R.id.editText_forthcode);

		// One watcher serves all four fields; onTextChanged re-reads every field no matter which
		// one changed.
		edttxtF.addTextChangedListener(this);
		edttxtS.addTextChangedListener(this);
		edttxtT.addTextChangedListener(this);
		edttxtFR.addTextChangedListener(this);

		edttxtF.requestFocus();
		
		codestring=(TextView) findViewById(R.id.textView_code);
		codestring.setTypeface(type);
		btnsubmit.setTypeface(type);
		tvresendcode.setTypeface(type);
		edttxtF.setTypeface(type);
		edttxtS.setTypeface(type);
		edttxtT.setTypeface(type);
		edttxtFR.setTypeface(type);

		tvresendcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// SendnewRegdatawork dismisses this dialog on every path, including failure.
				progDialog = ProgressDialog.show(
						Verification_code.this, "",
						"Please wait........");
				
				// Each placeholder is replaced in turn; every value except the IMEI is
				// URI-encoded.
				resendURL = "http://"
						+ appController.getServerUrl().toString()
						+ "/CocoApp/MobileApp/MOBILE_REGISTRATION.aspx?IMEINO=@IMEINO&MOBILENO=@MOBILENO&NAME=@NAME&EMAILID=@EMAILID&PASSWORD=@PASSWORD&ADDRRESS=@ADDRESS&NATIONALITY=@NATIONALITY&REFCODE=@REFCODE";
				resendURL = resendURL.replace("@IMEINO", appController
						.getImei().toString());
				resendURL = resendURL.replace("@MOBILENO", Uri.encode(appController
						.getCustomerPhoneNo().toString()));
				resendURL = resendURL.replace("@NAME", Uri.encode(appController
						.getCustomerName().toString()));
				resendURL = resendURL.replace("@EMAILID", Uri.encode(appController
						.getMailid().toString()));
				resendURL = resendURL.replace("@PASSWORD", Uri.encode(appController
						.getpaswrd().toString()));
				resendURL = resendURL.replace("@ADDRESS", Uri.encode(appController
						.getAddress().toString()));
				resendURL = resendURL.replace("@NATIONALITY", Uri.encode(appController
						.getnational().toString()));
				resendURL = resendURL.replace("@REFCODE", Uri.encode(appController
						.getDropLatitute().toString()));

				SendnewRegdatawork();
			}
		});
		btnsubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// vCode is set only when all four fields hold one character, so a non-null value
				// always has length 4 here.
				if (vCode != null && vCode.toString().length() == 4) {
					codeVer_Url = "http://"
							+ appController.getServerUrl().toString()
							+ "/CocoApp/MobileApp/MOBILE_CHECKVERICIATIONCODE.aspx?VCODE=@VCODE&IMEINO=@IMEINO&MOBILENO=@MOBILENO";
					// The code, IMEI and phone number are inserted without encoding.
					codeVer_Url = codeVer_Url.replace("@VCODE", vCode);
					codeVer_Url = codeVer_Url.replace("@IMEINO", appController
							.getImei().toString());
					codeVer_Url = codeVer_Url
							.replace("@MOBILENO", appController
									.getCustomerPhoneNo().toString());
					workerThread();
				} else {
					Toast.makeText(getApplicationContext(),
							"Please enter the verification code",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	};

	private void workerThread() {
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(codeVer_Url);

					HttpResponse responseGet = client.execute(get);

					HttpEntity resEntityGet = responseGet.getEntity();
					if (resEntityGet != null) {
						// The whole trimmed body must equal "1" exactly; a reply of "0", or any
						// other text, shows the mismatch dialog.
						if (EntityUtils.toString(resEntityGet).trim().equals("1")) {
							Intent intent = new Intent(
									getApplicationContext(),
									MainActivity.class);
							startActivity(intent);
							// finish removes this screen, so Back from MainActivity does not
							// return to code entry.
							finish();
						} else {
							h.post(myRunnable);
						}
					}
				} catch (Exception e) {
					h.post(myRunnableerror);
					System.out.println(e);
				}
			}
		}).start();

	}

	private void SendnewRegdatawork() {

		new Thread(new Runnable() {
			public void run() {
				try {
					// Waits 3000 ms with the progress dialog showing before the request is sent.
					Thread.sleep(3000);
					resendURL = resendURL.replace(" ", "%20");
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(resendURL);
					HttpResponse responseGet = client.execute(get);
					HttpEntity resEntityGet = responseGet.getEntity();
					 rescode = EntityUtils.toString(resEntityGet);

					if (resEntityGet != null) {
						// A body of zero or one character, such as "0", is treated as no token:
						// the dialog closes without a message.
						if (rescode.length() <= 1) {
							progDialog.dismiss();
						} else {
							// A longer response is the token issued for this registration
							prefs = getSharedPreferences("detail", MODE_PRIVATE);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("Token", rescode);
							editor.commit();
							progDialog.dismiss();
							
							h.post(myRunn);
						}

					} else {
						progDialog.dismiss();
					}
				} catch (Exception e) {
					progDialog.dismiss();
					h.post(myRunnableerror);
					e.printStackTrace();
				}
			}
		}).start();

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The checks run in field order, so typing "7" in the first field stores "7" and moves the
		// focus to the second; a field that already holds a digit passes the focus on to the next
		// field.
		if (edttxtF.getText().toString().length() == 1) {
			edttxtS.requestFocus();
			f_codeL = edttxtF.getText().toString();

		}
		if (edttxtS.getText().toString().length() == 1) {
			edttxtT.requestFocus();
			s_codeL = edttxtS.getText().toString();

		}
		if (edttxtT.getText().toString().length() == 1) {
			edttxtFR.requestFocus();
			t_codeL = edttxtT.getText().toString();

		}
		// With the fields holding 1, 2, 3 and 4, vCode becomes "1234". The saved parts are fresh
		// here because the checks above ran in this same call. Clearing any field resets vCode to
		// null, so Submit shows the prompt instead.
		if (edttxtF.getText().toString().length() == 1 && edttxtS.getText().toString().length() == 1
				&& edttxtT.getText().toString().length() == 1 && edttxtFR.getText().toString().length() == 1) {
			fr_codeL = edttxtFR.getText().toString();
			vCode = f_codeL + s_codeL + t_codeL + fr_codeL;

		} else {
			vCode = null;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
