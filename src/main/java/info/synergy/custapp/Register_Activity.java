/*
 * Registers a new customer from the form fields, with an optional profile photo uploaded first.
 * Tapping the profile-picture label opens a gallery-or-camera chooser. onActivityResult turns the
 * chosen image into JPEG bytes in Binary, and a worker thread sends them with sendimage before
 * myRunnable2 shows the photo. The register button runs getdata, which checks the fields, stores
 * them on the ApplicationController and calls submitdata. submitdata fills regURL for
 * SendnewRegdatawork. Worker threads reach the UI only by posting Runnables through the Handler h.
 */
package info.synergy.custapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import info.synergy.custapp.adapter.ApplicationController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class Register_Activity extends Activity {

	Typeface type;
	EditText edtname, edtmailid, edtpaswrd, edtaddress, edtnatinlty, edtREFCODE, edtnumber;
	String userName, userMobile, userMail, userPasswrd, userAddress, refralCODE, userNation;
	/**
	 * Captured when the profile-picture label is tapped and sent as PhoneNo with the image upload;
	 * it is read separately from userMobile, which getdata takes from the same field later.
	 */
	String pNumber;
	TextView tv, tv1;
	ProgressBar pbprofile;
	Button but_reg;
	ProgressDialog progDialog;
	private ApplicationController appController;
	String regURL;
	SharedPreferences prefs;
	/**
	 * Built while the activity is constructed on the UI thread, so Runnables posted to it from
	 * worker threads run on the UI thread.
	 */
	Handler h = new Handler();
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * camera results from gallery results.
	 */
	static final int REQUEST_CAMERA = 1;
	static final int SELECT_FILE = 2;
	ImageView im;
	Bitmap bitmap = null;
	boolean tick = false;
	/**
	 * JPEG bytes last prepared by convertimage or decodeFile; sendimage reads them on a worker
	 * thread.
	 */
	byte[] Binary;
	/**
	 * Bitmap that myRunnable2 shows; sendimage sets it to null when the upload fails, so a failed
	 * upload clears the image view.
	 */
	Bitmap photo;
	FileOutputStream fo;
	String uri;

	/**
	 * Posted once sendimage returns, whether it succeeded or not; it hides the spinner that
	 * convertimage or decodeFile made visible.
	 */
	final Runnable myRunnable2 = new Runnable() {

		public void run() {
			pbprofile.setVisibility(View.GONE);
			im.setImageBitmap(photo);

		}
	};
	CheckBox chkbox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.regist_activity);
		getActionBar().hide();
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		// Relaxes the thread policy of the thread running onCreate on API levels above 9, so
		// blocking work there is not flagged.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		appController = (ApplicationController) getApplication();
		tv = (TextView) findViewById(R.id.textView_headnote);

		tv1 = (TextView) findViewById(R.id.textView_headnotetwo);

		type = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTStd-Lt_5.otf");

		tv.setTypeface(type);

		tv1.setTypeface(type);

		edtname = (EditText) findViewById(R.id.editTextfirstname);

		edtmailid = (EditText) findViewById(R.id.editText_email);

		edtpaswrd = (EditText) findViewById(R.id.editText_password);

		edtaddress = (EditText) findViewById(R.id.editTextlacaladd);

		edtnatinlty = (EditText) findViewById(R.id.editText_ID);

		edtname.setTypeface(type);

		edtmailid.setTypeface(type);

		edtpaswrd.setTypeface(type);

		edtaddress.setTypeface(type);

		edtnatinlty.setTypeface(type);

		pbprofile = (ProgressBar) findViewById(R.id.progressBarprofile);
		pbprofile.setVisibility(View.GONE);
		but_reg = (Button) findViewById(R.id.btnregtdata);

		im = (ImageView) findViewById(R.id.imageprofile);

		edtREFCODE = (EditText) findViewById(R.id.editText_refralcode);

		edtnumber = (EditText) findViewById(R.id.editTextmobilenumber);

		edtREFCODE.setTypeface(type);

		edtnumber.setTypeface(type);

		but_reg.setTypeface(type);

		// This is for Scrollview
		ScrollView view = (ScrollView) findViewById(R.id.scrollview);
		view.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		// Touching the scroll view moves focus to it; returning false leaves the event to normal
		// scrolling.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.requestFocusFromTouch();
				return false;
			}
		});

		but_reg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				getdata();

			}
		});

		final TextView btprfpic = (TextView) findViewById(R.id.textprofilepic);
		btprfpic.setTypeface(type);
		btprfpic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The mobile number is required first because the upload sends it as PhoneNo.
				if (edtnumber.getText().length() > 0) {

					pNumber = edtnumber.getText().toString();
					// The chooser opens only while the label text contains "Profile Picture"; any
					// other label text gets a wait message instead.
					if (btprfpic.getText().toString().contains("Profile Picture")) {

						showMessageDialog();

					} else {
						Toast.makeText(getApplicationContext(), "Please wait.....", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "Firstly enter your mobile number", Toast.LENGTH_LONG)
							.show();
				}

			}
		});

	}

	/**
	 * Gallery starts a chooser for any image type under SELECT_FILE; Camera goes through open
	 * under REQUEST_CAMERA.
	 */
	private void showMessageDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Choose Image");
		builder.setPositiveButton("From Gallery", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_FILE);

			}
		});

		builder.setNegativeButton("Camera", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				open();

			}
		});

		builder.show();

	}

	public void open() {
		// No output location is given, so the camera returns only a small bitmap in the "data"
		// extra, which onActivityResult reads.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so photo and Binary keep their previous values.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CAMERA) {
				photo = (Bitmap) data.getExtras().get("data");
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// The camera bitmap is compressed at quality 40 and written to profile.png on
				// external storage; the name says PNG but the content is JPEG.
				photo.compress(Bitmap.CompressFormat.JPEG, 40, bytes);

				String newimagename = "profile.png";
				File f = new File(Environment.getExternalStorageDirectory() + File.separator + newimagename);

				// A failed createNewFile is only logged; if the stream below then cannot open the
				// file, the method returns before any upload.
				try {
					f.createNewFile();
				} catch (IOException e) {

					e.printStackTrace();
				}

				try {
					fo = new FileOutputStream(f.getAbsoluteFile());
					fo.write(bytes.toByteArray());
					fo.close();
				} catch (IOException e) {

					e.printStackTrace();
					return;
				}

				// uri must be set before convertimage, which reads the image back from this path.
				uri = f.getAbsolutePath();
				convertimage();

				// The upload waits one second on a worker thread, then posts myRunnable2 to update
				// the view on the UI thread.
				new Thread() {
					public void run() {
						try {
							sleep(1000);
						} catch (Exception e) {
							Log.e("tag", e.getMessage());
						}

						sendimage();

						h.post(myRunnable2);
					}
				}.start();

			} else if (requestCode == SELECT_FILE) {

				// Resolves the gallery content URI to a file path through the media DATA column,
				// then decodes that file.
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				cursor.close();

				decodeFile(picturePath);
				// decodeFile leaves photo null when the file cannot be decoded, and then nothing
				// is uploaded.
				if (photo == null) {
					return;
				}

				new Thread() {
					public void run() {
						try {
							sleep(1000);
						} catch (Exception e) {
							Log.e("tag", e.getMessage());
						}

						sendimage();

						h.post(myRunnable2);
					}
				}.start();

			}
		}

	}

	/**
	 * Resolves a content URI to a file path through the DATA column, the same lookup the gallery
	 * branch uses.
	 */
	public String getPath(Uri uri, Activity activity) {
		String[] projection = { MediaStore.MediaColumns.DATA };
		Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Re-reads the camera image from uri and compresses it again at quality 40 into Binary. The
	 * decoded copy is recycled, and photo keeps the camera thumbnail for display. If the file
	 * cannot be opened, the exception is logged and Binary keeps its previous bytes.
	 */
	public void convertimage() {

		pbprofile.setVisibility(View.VISIBLE);

		try {
			FileInputStream streamIn = new FileInputStream(uri);
			bitmap = BitmapFactory.decodeStream(streamIn);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
			Binary = baos.toByteArray();
			baos.flush();

			baos.close();
			streamIn.close();
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Decodes in two passes: bounds only, to choose a power-of-two sample size, then the real
	 * decode. The result goes to photo, and its quality-100 JPEG bytes go to Binary.
	 */
	public void decodeFile(String filePath) {
		pbprofile.setVisibility(View.VISIBLE);

		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, o);

		// The new size we want to scale to
		final int REQUIRED_SIZE = 1024;

		// Find the correct scale value. It should be the power of 2.
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		// Halves both sides until each is under 1024. For example, 3000x2000 becomes 1500x1000 at
		// scale 2, then 750x500 at scale 4. If the bounds cannot be read, outWidth and outHeight
		// are negative, the loop stops at once, and scale stays 1.
		int scale = 1;
		while (true) {
			if (width_tmp < REQUIRED_SIZE && height_tmp < REQUIRED_SIZE)
				break;
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;

		// A null decode hides the spinner and leaves photo null, which tells onActivityResult to
		// skip the upload.
		photo = BitmapFactory.decodeFile(filePath, o2);
		if (photo == null) {
			pbprofile.setVisibility(View.GONE);
			return;
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		Binary = bos.toByteArray();

	}

	/**
	 * Runs on a worker thread and makes a blocking SOAP call to GetDriverImages with the phone
	 * number, type "CI" and the image bytes.
	 */
	private void sendimage() {
		final String METHOD_NAME = "GetDriverImages";
		final String SOAP_ACTION = "http://tempuri.org/GetDriverImages";
		final String NAMESPACE = "http://tempuri.org/";
		final String URL = getString(R.string.image_service_url);
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("PhoneNo", pNumber); // this is for send value to
													// server
		request.addProperty("sType", "CI");
		request.addProperty("fileData", Binary);

		// 110 is the ksoap2 version constant for SOAP 1.1.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		// Registering MarshalBase64 lets the byte[] property be serialized as base64 text.
		MarshalBase64 marshal = new MarshalBase64();
		marshal.register(envelope);
		envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		AndroidHttpTransport aht = new AndroidHttpTransport(URL);

		try {
			aht.call(SOAP_ACTION, envelope);
			// The response is only printed; its content is not checked.
			SoapObject response = (SoapObject) envelope.bodyIn;
			String str = response.toString();

			System.out.println(str);

		} catch (Exception e) {
			photo = null;
			h.post(myRunnableerror);
			e.printStackTrace();
		}
	}

	/**
	 * Checks the fields in a fixed order, and only the first empty one gets an error. An empty
	 * nationality shows its error without a toast. Registration starts only when all fields are
	 * filled, the email is valid and a network is connected.
	 */
	private void getdata() {
		String emailPattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		// Verification list for edit text

		if (edtname.getText().toString().length() == 0) {
			edtname.setError("Please enter name");
			edtname.setHintTextColor(Color.parseColor("#000000"));
			Toast.makeText(getApplicationContext(), "Please enter name", Toast.LENGTH_LONG).show();
		} else if (edtnumber.getText().toString().length() == 0) {
			edtnumber.setError("Please enter mobile number");
			edtnumber.setHintTextColor(Color.parseColor("#D00000"));
			Toast.makeText(getApplicationContext(), "Please enter mobile number", Toast.LENGTH_LONG).show();

		}

		else if (edtmailid.getText().toString().length() == 0) {
			edtmailid.setError("Please enter mail_id");
			edtmailid.setHintTextColor(Color.parseColor("#110F10"));
			Toast.makeText(getApplicationContext(), "Fill all details", Toast.LENGTH_LONG).show();
		} else if (edtpaswrd.getText().toString().length() == 0) {
			edtpaswrd.setError("Please enter password");
			edtpaswrd.setHintTextColor(Color.parseColor("#110F10"));
			Toast.makeText(getApplicationContext(), "Please enter password", Toast.LENGTH_LONG).show();
		} else if (edtaddress.getText().toString().length() == 0) {
			edtaddress.setError("Please enter address");
			edtaddress.setHintTextColor(Color.parseColor("#110F10"));
			Toast.makeText(getApplicationContext(), "Please enter address", Toast.LENGTH_LONG).show();
		} else if (edtnatinlty.getText().toString().length() == 0) {
			edtnatinlty.setError("Please enter nationality");
			edtnatinlty.setHintTextColor(Color.parseColor("#110F10"));
		}

		else {

			// A referral code of zero or one character is sent as "NA"; for example, "X" becomes
			// "NA".
			if (edtREFCODE.getText().toString().length() <= 1) {
				refralCODE = "NA";
			} else {
				refralCODE = edtREFCODE.getText().toString();
			}

			/* This is for Check E-mail Id validation */
			if (edtmailid.getText().toString().matches(emailPattern) && edtmailid.getText().toString().length() >= 5) {

				userName = edtname.getText().toString();
				userMobile = edtnumber.getText().toString();
				userMail = edtmailid.getText().toString();
				userPasswrd = edtpaswrd.getText().toString();
				userNation = edtnatinlty.getText().toString();
				userAddress = edtaddress.getText().toString();

				// The values go to the shared ApplicationController; the referral code is stored
				// through setDropLatitute.
				appController.setCustomerName(userName);
				appController.setCustomerPhoneNo(userMobile);
				appController.setMailid(userMail);
				appController.setpaswrd(userPasswrd);
				appController.setnational(userNation);
				appController.setAddress(userAddress);
				appController.setDropLatitute(refralCODE);

				ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				// Without an active, connected network nothing is sent and the user is asked to
				// retry.
				if (activeNetwork != null && activeNetwork.isConnected()) {
					submitdata();
				} else {
					Toast.makeText(getApplicationContext(),
							"Please check your network connection and try again", Toast.LENGTH_LONG).show();
				}

			} else {
				edtmailid.setError("Please enter Email id");
				edtmailid.setHintTextColor(Color.parseColor("#110F10"));
				Toast.makeText(getApplicationContext(), "Please enter Email id", Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Called on the UI thread. It shows the progress dialog, then replaces each placeholder in the
	 * template.
	 */
	public void submitdata() {

		progDialog = ProgressDialog.show(Register_Activity.this, "", "Loading please wait......");
		regURL = "http://"
				+ appController.getServerUrl().toString()
				+ "/CocoApp/MobileApp/MOBILE_REGISTRATION.aspx?IMEINO=@IMEINO&MOBILENO=@MOBILENO&NAME=@NAME&EMAILID=@EMAILID&PASSWORD=@PASSWORD&ADDRRESS=@ADDRESS&NATIONALITY=@NATIONALITY&REFCODE=@REFCODE";
		// The IMEI and server address go in unencoded. Because the user values are encoded, an "@"
		// in them becomes %40, so a later replace cannot match text already inserted.
		regURL = regURL.replace("@IMEINO", appController.getImei().toString());
		// User input is encoded so it cannot add or break query parameters
		regURL = regURL.replace("@MOBILENO", Uri.encode(userMobile));
		regURL = regURL.replace("@NAME", Uri.encode(userName));
		regURL = regURL.replace("@EMAILID", Uri.encode(userMail));
		regURL = regURL.replace("@PASSWORD", Uri.encode(userPasswrd));
		regURL = regURL.replace("@ADDRESS", Uri.encode(userAddress));
		regURL = regURL.replace("@NATIONALITY", Uri.encode(userNation));
		regURL = regURL.replace("@REFCODE", Uri.encode(refralCODE));

		SendnewRegdatawork();

	}

	/**
	 * Sends the registration GET on a worker thread after a one-second wait. A body of one
	 * character or less counts as a mismatch and shows myRunnable. A longer body is stored as
	 * "Token" in the private "detail" preferences, and myRunnablesaved moves on to verification.
	 */
	private void SendnewRegdatawork() {
		new Thread(new Runnable() {
			public void run() {

				try {
					Thread.sleep(1000);
					// This only changes spaces left by the server address or IMEI, because
					// Uri.encode already encoded spaces in the user values.
					regURL = regURL.replace(" ", "%20");
					HttpClient httpClientGet = new DefaultHttpClient();
					HttpGet getRequest = new HttpGet(regURL);
					HttpResponse responseGet = httpClientGet.execute(getRequest);
					HttpEntity resEntityGet = responseGet.getEntity();
					String res = EntityUtils.toString(resEntityGet);
					if (resEntityGet != null) {
						if (res.length() <= 1) {
							progDialog.dismiss();
							h.post(myRunnable);
						} else {
							progDialog.dismiss();

							h.post(myRunnablesaved);
							prefs = getSharedPreferences("detail", MODE_PRIVATE);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("Token", res);
							editor.commit();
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

	/**
	 * Mismatch dialog; Ok only closes it, and the form stays filled so the user can correct it.
	 */
	final Runnable myRunnable = new Runnable() {
		public void run() {
			AlertDialog.Builder builder = new AlertDialog.Builder(Register_Activity.this);
			builder.setMessage("Referral Code/Mobile Number not matched.");
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			builder.show();
		}
	};

	/**
	 * Starts Verification_code and finishes this activity, so Back does not return to the form.
	 */
	final Runnable myRunnablesaved = new Runnable() {

		public void run() {

			Intent intent = new Intent(getApplicationContext(), Verification_code.class);
			startActivity(intent);
			finish();

		}
	};

	/**
	 * Shared error toast for both a failed image upload and a failed registration request.
	 */
	final Runnable myRunnableerror = new Runnable() {

		public void run() {
			Toast.makeText(getApplicationContext(), "No internet connection....", Toast.LENGTH_LONG).show();

		}
	};

}
