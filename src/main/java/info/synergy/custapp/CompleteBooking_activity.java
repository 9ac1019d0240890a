/*
 * Shows the booking details gathered earlier, lets the customer change the date, time and contact
 * fields, and submits the booking to the server as a GET request. The ApplicationController
 * supplies addresses, coordinates, vehicle and customer data. onCreate fills the views, the
 * pickers rewrite txtdate and txttime, and the submit handler reads those texts back, checks them
 * and calls sendnewjobdata. A worker thread performs the request and posts myRunnable3 on success
 * or myRunnable on failure to the handler h; both expect the progress dialog opened by
 * downloadpopup.
 */
package info.synergy.custapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import info.synergy.custapp.adapter.ApplicationController;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CompleteBooking_activity extends Activity implements AdapterView.OnItemSelectedListener {
	
	 TextView tvmessage,txtvech_name,txtdate,txttime,txtdrop_add,txtpick_add,txtpick_addvalue,txtdrop_addvalue; 
	 String cartype,name,number,mailID,fulltxtdate,confirmURL,stringtxttime,msg;
	 Button btnsubmit;
	 EditText editemail,editmobile,editname, editpromocode;
	 ImageView imagevehicle;
	 /**
	  * dialogprogress is the wait dialog from downloadpopup; dialog holds whichever error dialog
	  * showtoast built last.
	  */
	 Dialog dialog,dialogprogress;		
	 ProgressBar progressBar ;
	 Typeface type;
	 /**
	  * Promo code sent as PC. It stays "NA" until a code longer than one character is entered, and
	  * it keeps the last such code for later submits.
	  */
	 String newcouponcode="NA";
	 String ID="0";
	 private ApplicationController appController;
	    /**
	     * hourOfDay and minute seed the time picker in 24-hour form; year, month (0-based) and day
	     * seed the date picker.
	     */
	    private int year,month,day,hour,minute,hourOfDay,am_pm;
		static final int DATE_PICKER_ID = 1111; 
		static final int TIME_DIALOG_ID = 999;
		String ampm="";
		/**
		 * Built on the main thread with the activity, so results posted from the worker thread
		 * update the dialogs there.
		 */
		final Handler h = new Handler();
		
		private TimePickerDialog.OnTimeSetListener timePickerListener = 
        		new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int selectedHour, 
					int selectedMinute) {
				// Keeps the picked values so the submit text and any later picker creation start
				// from them.
				hourOfDay = selectedHour;
				minute = selectedMinute;
				updateTime(hourOfDay,minute);
						}
				};
	
				private DatePickerDialog.OnDateSetListener pickerListener = 
		        		new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int selectedYear, 
							int selectedMonth, int selectedDay) {
						year  = selectedYear;
						month = selectedMonth;
						day   = selectedDay;
						txtdate.setText(new StringBuilder()
						// Month is 0 based, so you have to add 1
						.append(day).append("-").append(month + 1).append("-")
						.append(year).append(" "));		
								
						}

				};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.completebooking_activity);
       
        appController = (ApplicationController) getApplication();               
        
         // Lifts the StrictMode thread checks for the main thread. It also gives the action bar an
         // empty title and an up arrow; the span covers zero characters, so it styles nothing.
         if (Build.VERSION.SDK_INT > 11)
    	    {
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);          
                
                 final SpannableString s = new SpannableString("");
                 s.setSpan(
                 new TypefaceSpan("helveticaneuelight.ttf"), 0, s.length(),
                 Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                 final ActionBar actionBar = getActionBar();
                 actionBar.setTitle(s);
                 actionBar.setDisplayHomeAsUpEnabled(true);
    	    }
    	        
	    type = Typeface.createFromAsset(getApplication().getAssets(),"fonts/helveticaneuelight.ttf");
	    getuiview();
	    txtdate.setTypeface(type);
	    txttime.setTypeface(type);
	    txtvech_name.setTypeface(type);
	    txtdrop_add.setTypeface(type);
	    txtpick_add.setTypeface(type);
	    txtpick_addvalue.setTypeface(type);
	    txtdrop_addvalue.setTypeface(type);
	    editmobile.setTypeface(type);
	    editemail.setTypeface(type);
	    editname.setTypeface(type);
	    btnsubmit.setTypeface(type);
	    editpromocode.setTypeface(type);
	    
	   
	    // Contact fields are prefilled from the controller and written back to it only on a submit
	    // that passes the checks.
	    editmobile.setText(appController.getCustomerPhoneNo().toString());
	    editemail.setText(appController.getMailid().toString());
	    editname.setText(appController.getCustomerName().toString());
	    txtvech_name.setText(appController.getvechile().toString());
	    txtpick_addvalue.setText(appController.getPickAddress().toString());
	    txtdrop_addvalue.setText(appController.getDropAddress().toString());
	    
	    // Matches the exact names Auto, HatchBack, Sedan and Suv; any other vehicle text leaves
	    // the layout's default image.
	    if(appController.getvechile().toString().equals("Auto")){
	    	imagevehicle.setImageResource(R.drawable.autowhite);	    	
	    }
	    else if(appController.getvechile().toString().equals("HatchBack")){
	    	imagevehicle.setImageResource(R.drawable.hatchbackwhite);	    	

	    }
	    else if(appController.getvechile().toString().equals("Sedan")){
	    	imagevehicle.setImageResource(R.drawable.sedanwhite);	    	

	    }
	    else if(appController.getvechile().toString().equals("Suv")){
	    	imagevehicle.setImageResource(R.drawable.suvwhite);	    	

	    }
	    
		Calendar mcurrentTime = Calendar.getInstance();				
		// Offers a time 25 minutes ahead. Example: at 23:50 this gives 00:15, where HOUR is 0 and
		// becomes 12, so the text reads "12:15 AM".
		mcurrentTime.add(Calendar.MINUTE, 25);
		hour = mcurrentTime.get(Calendar.HOUR);
		if(hour==0)
			hour=12;
		// hourOfDay keeps the 24-hour value for the picker, while hour is only for the 12-hour
		// text.
		hourOfDay = mcurrentTime.get(Calendar.HOUR_OF_DAY);
		minute = mcurrentTime.get(Calendar.MINUTE);
		am_pm = mcurrentTime.get(Calendar.AM_PM);
		if(am_pm==0)
			ampm="AM";
		else
			ampm="PM";
		
		// the day of the time offered: the next day once that time is past midnight
		year  = mcurrentTime.get(Calendar.YEAR);
		month = mcurrentTime.get(Calendar.MONTH);
		day   = mcurrentTime.get(Calendar.DAY_OF_MONTH);
		// The trailing space stays in the text, which is why the submit handler trims the date
		// before joining the time.
		txtdate.setText(new StringBuilder().append(day).append("-").append(month + 1).append("-").append(year).append(" "));
		
		txttime.setText(new StringBuilder().append(padding_str(hour)).append(":").append(padding_str(minute)).append(" ").append(ampm));						
		
		// showDialog calls onCreateDialog only the first time for each id and reuses that dialog
		// afterwards.
		txtdate.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			showDialog(DATE_PICKER_ID);			
			} 
		});
		txttime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			showDialog(TIME_DIALOG_ID);
			
			} 
			});
				btnsubmit.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						
						// Date and time are read back from the displayed text, so the default, the
						// picker results and the server value all share one string form.
						stringtxttime = txttime.getText().toString();
						
						String st = txtdate.getText().toString();
						// Reformats the d-M-yyyy text to dd-MMM-yyyy, turning the month number
						// into its short name under the default locale; fulltxtdate then appends
						// the time text to form the PDT value.
						SimpleDateFormat intermediateFormat = new SimpleDateFormat("dd-MM-yyyy");
						Date myDate = null;
						try {
							myDate = intermediateFormat.parse(st);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						SimpleDateFormat timeFormat = new SimpleDateFormat("dd-MMM-yyyy");
						String finalDate = timeFormat.format(myDate);
						fulltxtdate = finalDate+" " +txttime.getText().toString();				
						
					  
						mailID = editemail.getText().toString();
						number= editmobile.getText().toString();
						name = editname.getText().toString();
						
						String couponcode = editpromocode.getText().toString();
						// A one-character entry is ignored.
						if(couponcode.length()>1){
							newcouponcode = couponcode;
						}
						
						
						// Parses with Locale.US so the AM/PM text matches regardless of the device
						// language. A chosen moment earlier than now is refused before anything is
						// stored.
						Date chosen = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.US).parse(st.trim() + " " + stringtxttime, new ParsePosition(0));
						if(chosen.before(new Date())){
							msg = "Back Date and Time not Allowed. Please Select Correct Time or Date";								
							showtoast();								
						}
						else if((number.length()>0)&&(name.length()>0)){	
							
							ConnectivityManager cm =
									(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
						    	NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
								if (((activeNetwork != null) && activeNetwork.isConnected())) {									
						    		// Stored before sending because sendnewjobdata reads the name
						    		// and phone back from the controller rather than from the
						    		// fields.
						    		appController.setCustomerName(name);
						    		appController.setCustomerPhoneNo(number);
						    		appController.setMailid(mailID);
						    		sendnewjobdata();
								} 
								else {
									msg = "No internet connection....";
									showtoast();
						         }
						}
						else{
							Toast.makeText(getApplicationContext(), "Please Enter name and number" , Toast.LENGTH_LONG).show();
						}
						
					}
				});
	}
	private void getuiview() {
		imagevehicle = (ImageView) findViewById(R.id.imageView_vehicle);
		txtvech_name = (TextView) findViewById(R.id.textView_cartypedrop);
		txtdate  = (TextView) findViewById(R.id.textView_datedrop);
		txttime  = (TextView)findViewById(R.id.textView_timedrop);
		editmobile = (EditText) findViewById(R.id.editText_mobiledrop);
		editname   = (EditText) findViewById(R.id.editText_namedrop);
		editemail  = (EditText) findViewById(R.id.editText_emaildrop);
		editpromocode = (EditText)findViewById(R.id.editText_promocodedrop);
		txtpick_addvalue = (TextView) findViewById(R.id.textView_pickupvalue);
		txtdrop_addvalue = (TextView) findViewById(R.id.textView_dropvalue);
		txtpick_add = (TextView) findViewById(R.id.textView_pickuptext);
		
		txtdrop_add = (TextView)findViewById(R.id.textView_droptext);
		btnsubmit  = (Button) findViewById(R.id.button_jobsubmit);		
		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case TIME_DIALOG_ID:
		// false asks for a 12-hour picker; the listener still receives hours 0 to 23.
		return new TimePickerDialog(this, timePickerListener, hourOfDay, minute,false);
		case DATE_PICKER_ID:		
			return new DatePickerDialog(this, pickerListener, year, month,day);
		}
		return null;
		}
	private void updateTime(int hours, int mins) {

		// Turns the picker's 24-hour value into the 12-hour text that the submit handler parses
		// with "hh:mm a". Examples: 0:07 gives "12:07 AM", 12:30 gives "12:30 PM", 13:05 gives
		// "01:05 PM", and 9:05 gives "09:05 AM".
		String timeSet = "";
		if (hours > 12) {
		hours -= 12;
		timeSet = "PM";
		} else if (hours == 0) {
		hours += 12;
		timeSet = "AM";
		} else if (hours == 12){
		timeSet = "PM";
		}else{
		timeSet = "AM";
		}

		String minutes = "";
		if (mins < 10)
		minutes = "0" + mins;
		else
		minutes = String.valueOf(mins);
		
		String hour="";
		if (hours < 10)
			hour = "0" + hours;		
		else
			hour = String.valueOf(hours);

		String aTime = hour + ':' +
		minutes  + ' ' + timeSet ;

		txttime.setText(aTime);
		}	
/**
 * Zero-pads to two digits, so 7 gives "07" and 15 stays "15"; this matches the hh and mm fields
 * parsed at submit.
 */
private static String padding_str(int c) {
	
	   if (c >= 10)
	      return String.valueOf(c);
	   else
	      return "0" + String.valueOf(c);
	}
	

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	private void sendnewjobdata() {
		// The progress dialog must exist before the request starts, since both result runnables
		// hide and cancel it.
		downloadpopup();
       confirmURL= "http://"+appController.getServerUrl().toString()+"/CocoApp/MobileApp/MOBILE_BOOKINGNEW.aspx?PADDR=@PADDR&DADDR=@DADDR&PDT=@PDT&CT=@CT&CID=@CID&CNM=@CNM&PLAT=@PLAT&PLON=@PLON&DLAT=@DLAT&DLON=@DLON&PC=@PC";
		
		// Every value passes through encodeParam, which turns '@' into %40, so no inserted text
		// can be mistaken for a placeholder that is still to be replaced.
		confirmURL = confirmURL.replace("@PADDR",encodeParam(appController.getPickAddress().toString()) );
		confirmURL = confirmURL.replace("@DADDR",encodeParam(appController.getDropAddress().toString()));				
		confirmURL = confirmURL.replace("@PDT", encodeParam(fulltxtdate));
		confirmURL = confirmURL.replace("@CT", encodeParam(appController.getvechile().toString()));
		confirmURL = confirmURL.replace("@CID", encodeParam(appController.getCustomerPhoneNo()));
		confirmURL = confirmURL.replace("@CNM", encodeParam(appController.getCustomerName().toString()));
				
		confirmURL = confirmURL.replace("@PLAT", encodeParam(appController.getPickupLatitute().toString()));
		confirmURL = confirmURL.replace("@PLON", encodeParam(appController.getPickupLongitute().toString()));
		confirmURL = confirmURL.replace("@DLAT", encodeParam(appController.getDropLatitute()));
		confirmURL = confirmURL.replace("@DLON", encodeParam(appController.getDropLongitute()));
		confirmURL = confirmURL.replace("@PC", encodeParam(newcouponcode));
		
		
		workerThread();
	}
	/**
	 * Form-encodes the text as UTF-8 and swaps the '+' used for spaces for %20; a literal plus was
	 * already turned into %2B. Example: "MG Road" becomes "MG%20Road". A null value becomes the
	 * text "null". UTF-8 is a charset every Java platform must support, so the exception branch is
	 * not expected.
	 */
	private static String encodeParam(CharSequence value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	private void workerThread() {
		// Runs the request off the main thread and reports only by posting to h. A non-empty body
		// is kept as the command id and leads to myRunnable3; an empty body or any exception leads
		// to myRunnable.
		new Thread(new Runnable() {
			public void run() {
				
					try {
						Thread.sleep(1000);
						// The values are already free of spaces after encodeParam, so this only
						// affects spaces outside them, such as in the server address from the
						// controller.
						confirmURL = confirmURL.replace(" ", "%20");
						HttpClient client = new DefaultHttpClient();
				    	HttpGet get = new HttpGet(confirmURL);
				    	HttpResponse responseGet = client.execute(get);
				    	HttpEntity resEntityGet = responseGet.getEntity();
				    	String res=EntityUtils.toString(resEntityGet);
				    			    	
				    	if (resEntityGet != null) {
				    		if(res.length()>0)
				    		{				    			
				    			appController.setCommandId(res);				    			
				    			h.post(myRunnable3);				    			
				    		} 			    
				    		else
				    		{					    			
				    			h.post(myRunnable);				    			
				    		} 
				    	}	    	
				    	
						} catch(Exception e) {
					    	h.post(myRunnable);
							System.out.println(e);

						}
				
			}
		}).start();		
	}

	/**
	 * Success path: closes the wait dialog and shows the confirmation, whose OK button ends this
	 * activity.
	 */
	final Runnable myRunnable3 = new Runnable() {
		public void run() {
			progressBar.setVisibility(View.INVISIBLE);
			dialogprogress.cancel();
			showdialog();
		}
	};
	private void showdialog() {
		// Already on the main thread when reached from myRunnable3, so runOnUiThread runs the
		// block at once.
		runOnUiThread(new Runnable() {
	        public void run() {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(CompleteBooking_activity.this);
				alertDialog.setTitle("Confirmation...");
				alertDialog.setMessage("Thanks! Your Booking has been Accepted.");
				alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
					dialog.cancel();						
				}
			});	
			alertDialog.show();	
	}
		});
	}

	/**
	 * Failure path for an empty reply or any error during the request; it sets msg before
	 * showtoast reads it.
	 */
	final Runnable myRunnable = new Runnable() {
		public void run() {
			progressBar.setVisibility(View.INVISIBLE);
			dialogprogress.cancel();
			msg = "Booking not Confirm. Please Try Again";
			showtoast();
		}

	};
	private void showtoast() {
		// Builds a fresh dialog each time and shows whatever msg holds, so callers set msg first.
		dialog = new Dialog(CompleteBooking_activity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.errordialog);
		TextView txttoasthead = (TextView) dialog.findViewById(R.id.textView_toasterror);			
		tvmessage = (TextView) dialog.findViewById(R.id.textView_toastmessage);
		tvmessage.setText(msg);
		tvmessage.setTypeface(type);
		txttoasthead.setTypeface(type);				
	    Button btntoast = (Button) dialog.findViewById(R.id.buttonerror);
	    btntoast.setTypeface(type);
	    btntoast.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				
			} 
	    });
	    dialog.show();
	}
	private void downloadpopup() {
    	dialogprogress = new Dialog(CompleteBooking_activity.this);
    	dialogprogress.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialogprogress.setContentView(R.layout.progressdialog);
    	progressBar = (ProgressBar)dialogprogress.findViewById(R.id.progressBar2);	                    
    	progressBar.setVisibility(View.VISIBLE);	                   
    	dialogprogress.show();
    	
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The action bar's up arrow, enabled in onCreate, closes this screen.
		switch(item.getItemId())
		{
		case android.R.id.home:
				finish();
				return true;
		default:
			return super.onOptionsItemSelected(item);
			
		}
	}
}
