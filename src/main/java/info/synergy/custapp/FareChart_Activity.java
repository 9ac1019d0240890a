/*
 * Shows fares for the car type picked in a spinner, fetched from the server. Each selection in
 * either spinner builds a request URL from a car type letter and the customer's phone number. A
 * worker thread downloads the reply and splits it on '*' into fares. It then posts myRunnable to
 * the handler h, which copies four of the fields into the value views on the main thread.
 */
package info.synergy.custapp;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import info.synergy.custapp.adapter.ApplicationController;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FareChart_Activity extends Activity {
	Spinner spinnercar,spinnercity;
	TextView txtminimum_text,txtperKM_text,nhtChrg_text,waitChrg_text,txtminimum_value,txtperKM_value,nhtChrg_value,waitChrg_value,txtmini_headtext,txtextra_headtext;	
	Typeface type;
	private ApplicationController appController;
	String fareURL;
	/**
	 * Written by the worker thread and read by myRunnable after the post; a later reply replaces
	 * it.
	 */
	String[] fares;
	final Handler h = new Handler();
	/**
	 * Expects at least five '*'-separated fields. Index 2 is shown as the minimum fare, 1 as the
	 * per-kilometre rate, 3 as the waiting charge and 4 as the night charge; index 0 is not
	 * displayed.
	 */
	final Runnable myRunnable = new Runnable() {
		public void run() {
			txtminimum_value.setText(fares[2]);
			txtperKM_value.setText(fares[1]);
			nhtChrg_value.setText(fares[4]);
			waitChrg_value.setText(fares[3]);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
	    setContentView(R.layout.farecard);
	    // Reads the level from the string field Build.VERSION.SDK. At 11 and above the action bar
	    // gets an up arrow and an empty title, since the span covers zero characters.
	    if(Integer.valueOf(Build.VERSION.SDK)>=11)
	    {
        final SpannableString s = new SpannableString("");
        s.setSpan(
        new TypefaceSpan("HelveticaNeueLTStd-Lt_5.otf"), 0, s.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        final ActionBar actionBar = getActionBar();
        actionBar.setTitle(s);
        actionBar.setDisplayHomeAsUpEnabled(true);    
	    }
        appController = (ApplicationController) getApplication();
        type = Typeface.createFromAsset(getAssets(),"fonts/HelveticaNeueLTStd-Lt_5.otf");
    	txtmini_headtext = (TextView)findViewById(R.id.textView_headingminimum); 
    	txtextra_headtext = (TextView)findViewById(R.id.textView_extratext); 
    	txtminimum_text = (TextView)findViewById(R.id.textView_minitext);
    	txtperKM_text = (TextView)findViewById(R.id.textView_textperkm);
    	nhtChrg_text = (TextView)findViewById(R.id.textView_nighttext);
    	waitChrg_text=(TextView)findViewById(R.id.textView_waitchrg_text);
    	txtminimum_value = (TextView)findViewById(R.id.textView_miniFarevalue);
    	txtperKM_value	= (TextView)findViewById(R.id.textView_perkilometervalue);
    	nhtChrg_value = (TextView)findViewById(R.id.textView_nightValue);
    	waitChrg_value = (TextView)findViewById(R.id.textView_waitchrg_value);
    	
    	txtmini_headtext.setTypeface(type);
    	txtextra_headtext.setTypeface(type);
        txtminimum_text.setTypeface(type);
    	txtperKM_text.setTypeface(type);
    	nhtChrg_text.setTypeface(type);
    	waitChrg_text.setTypeface(type);
    	txtminimum_value.setTypeface(type);
    	txtperKM_value.setTypeface(type);
    	nhtChrg_value.setTypeface(type);
    	waitChrg_value.setTypeface(type);
        addItemsOnSpinner2();
        addItemsOnSpinnercar();
	}
	
	public void addItemsOnSpinner2() {
	    
		// The city list is fixed here, and the choice is not added to the fare request; changing
		// it only triggers another load for the selected car.
		spinnercity = (Spinner) findViewById(R.id.spinner_city);
		List<String> list = new ArrayList<String>();
		list.add("Delhi");
		list.add("Mumbai");
		list.add("Bangalore");
		list.add("Pune");
		list.add("Jaipur");
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnercity.setAdapter(dataAdapter);
		spinnercity.setOnItemSelectedListener(new CustomOnItemSelectedListener());
	  }
	
	public void addItemsOnSpinnercar() {
	     
		spinnercar = (Spinner) findViewById(R.id.spinner_cartype); 
		// This order must stay in step with the letters "AHSV" in the listener, which are picked
		// by position.
		List<String> list = new ArrayList<String>();
		list.add("Auto");
		list.add("HatchBack");
		list.add("Sedan");
		list.add("Suv");		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnercar.setAdapter(dataAdapter);
		spinnercar.setOnItemSelectedListener(new CustomOnItemSelectedListener());
	  }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        
	        case android.R.id.home:
	            // app icon in action bar clicked; close this screen
	            finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	/**
	 * Shared by both spinners, so a change in either one reloads the fares.
	 */
	public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
 
	   
 
	  @Override
	  public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
		  // car types in the spinner's order: Auto, HatchBack, Sedan, Suv
		  fareURL = "http://" + appController.getServerUrl().toString() + "/CocoApp/MobileApp/MOBILE_FAREDETAILS.aspx?VTYPE=@VTYPE&MOBILENO=@MOBILENO";
		  // Maps the car spinner position to one letter; for example, position 2 (Sedan) gives
		  // "S". The list may hold at most four entries, one per letter.
		  fareURL = fareURL.replace("@VTYPE", "" + "AHSV".charAt(spinnercar.getSelectedItemPosition()));
		  // Uri.encode escapes the phone number for use inside the query.
		  fareURL = fareURL.replace("@MOBILENO", Uri.encode(appController.getCustomerPhoneNo().toString()));
		  new Thread(new Runnable() {
			  public void run() {
				  try {
					  HttpClient client = new DefaultHttpClient();
					  HttpResponse responseGet = client.execute(new HttpGet(fareURL));
					  HttpEntity resEntityGet = responseGet.getEntity();
					  String res = EntityUtils.toString(resEntityGet);
					  // Replies of five characters or fewer are ignored and leave the previous
					  // values on screen; errors are only printed, so the views also stay
					  // unchanged then.
					  if (res.length() > 5) {
						  fares = res.split("\\*");
						  h.post(myRunnable);
					  }
				  } catch (Exception e) {
					  System.out.println(e);
				  }
			  }
		  }).start();
			}		
 
	 
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	  }    
}
