/*
 * Shows the fare and distance of a finished job passed in the launching Intent, and sends the
 * user's star rating to a feedback page. Submit is refused until the rating bar reports a change.
 * Then sendStatus builds the URL, checks connectivity and hands off to workerThread. workerThread
 * finishes the activity on a reply of two or more characters and otherwise posts myRunnable to
 * show a failure toast.
 */
package info.synergy.custapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import info.synergy.custapp.adapter.ApplicationController;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Ratinglastjop  extends Activity{
	private ApplicationController appController;
	Button btnsubmit;
	String ststusURL,value,fare,tdistance;
	TextView tFare,tDist;
	final Handler h = new Handler();
	/**
	 * The rating listener replaces this value and is also the only place that clears clickratin,
	 * so a value that is sent always comes from the bar.
	 */
	String RatingValue="3.5";
	/**
	 * True until the user changes the rating. While true, submit only shows "Please rate your
	 * ride".
	 */
	boolean clickratin =true;
	final Runnable myRunnable = new Runnable() {
		
		@Override
		public void run() {		
			Toast.makeText(getApplicationContext(), "FeedBack not Send", Toast.LENGTH_LONG).show();	
			
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.rating_activity);
		overridePendingTransition(R.anim.right_move, R.anim.left_move);
		Intent i =getIntent();		
		 // Fare, distance and job number are read only when "jobnumber" is present. Otherwise they
		 // stay null.
		 if(i.hasExtra("jobnumber")){
		 value=i.getStringExtra("jobnumber");
		 fare=i.getStringExtra("jobfare");
		  tdistance=i.getStringExtra("jobdist");
		 }
		appController = (ApplicationController) getApplication();
		   Typeface type = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTStd-Lt_5.otf");
		   tDist=(TextView)findViewById(R.id.textViewdist);
		   tDist.setText(tdistance);
		   tFare=(TextView)findViewById(R.id.textbill);
		   tFare.setText(fare);
		   TextView tvmaintitle=(TextView)findViewById(R.id.textView_title);
		   TextView tvmaindist=(TextView)findViewById(R.id.textView_titleDist);
		   TextView tvmainrate=(TextView)findViewById(R.id.textView_titlerate);
		   tvmaintitle.setTypeface(type);
		   tvmaindist.setTypeface(type);
		   tvmainrate.setTypeface(type);
		   tFare.setTypeface(type);
		   tDist.setTypeface(type);
		   btnsubmit=(Button)findViewById(R.id.submitbutton);
		   btnsubmit.setTypeface(type);
		   btnsubmit.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				 
				 if(!clickratin)
				 {
					
			         sendStatus();
			         
			    
				 }
				 else 
					{
					 Toast.makeText(getApplicationContext(), "Please rate your ride", Toast.LENGTH_LONG).show();	
					}
			}
		   });
		   RatingBar rating=(RatingBar)findViewById(R.id.ratingBar1);
		rating.setClickable(false);
		rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
		    @Override
		    public void onRatingChanged(RatingBar ratingBar, float rating,
		            boolean fromUser)
		    {
		    	 clickratin=false;
		    	 // For example, four stars becomes "4.0", which is sent as the TICK value.
		    	 RatingValue=String.valueOf(rating);
		    	
		    
		    }
		});
		
	}
	
	private void sendStatus(){
		 ststusURL="http://"+appController.getServerUrl().toString()+"/CocoApp/MobileApp/MOBILE_FEEDBACK.aspx?JOBNO=@JOBNO&COMP=@COMP&TICK=@TICK";									
		ststusURL=ststusURL.replace("@JOBNO", Uri.encode(value));
		// The COMP parameter is always the literal NA.
		ststusURL=ststusURL.replace("@COMP","NA");
		ststusURL=ststusURL.replace("@TICK",Uri.encode(RatingValue));		
		ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, hence the null check before
        // isConnected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                              activeNetwork.isConnected();

        if (isConnected) {
        	workerThread();
            
        } else {
            Toast.makeText(getApplicationContext(), "Internet Connection Not Available", Toast.LENGTH_SHORT).show();
        }
	}
	private void workerThread() {
		   Thread t = new Thread(new Runnable() {
		     
		 	  public void run() {
		 		  try {
		 			  // Spaces in the unencoded server part become %20 before the request is
		 			  // built.
		 			  ststusURL = ststusURL.replace(" ", "%20");
		 		    HttpClient Client = new DefaultHttpClient();
		 		    HttpGet httpget = new HttpGet(ststusURL);
		 		    HttpResponse responseGet = Client.execute(httpget); 
		 		    HttpEntity resEntityGet = responseGet.getEntity();
		 		    String res = EntityUtils.toString(resEntityGet);
		 		  	if (resEntityGet != null) { 
		 		  		// A reply of two or more characters counts as accepted and closes the
		 		  		// screen. A shorter one shows "FeedBack not Send".
		 		  		if(res.length()>=2){
	   	    	         		finish();
	   	    	         		
	   	    	         }
		 		  		else { h.post(myRunnable);}
		 		    }
		 		   } catch (Exception e) {
		 		  	// Any exception, network errors included, shows the same failure toast on the
		 		  	// UI thread.
		 		  	h.post(myRunnable);
		 		  	System.out.println(e);
		 			  	
		 		   }
		 	   }
		   });
		  
		   t.start();
	 }
}
