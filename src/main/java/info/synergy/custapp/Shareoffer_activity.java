/*
 * Shows a row of share buttons that send a referral promo text plus an app download link through
 * several messaging and social apps. onCreate styles the screen and calls refrelcode, which builds
 * a request URL from ApplicationController values and starts a background thread. That thread
 * fetches a "code|text" reply and fills promocode and promostring. Every button handler first
 * calls promoready, which blocks sharing with a wait toast until promostring is set, then builds a
 * send or view intent aimed at one package or a fallback.
 */
package info.synergy.custapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import info.synergy.custapp.adapter.ApplicationController;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Shareoffer_activity extends Activity{
	TextView tvoffer;
	/**
	 * Written by the worker thread and read by the click handlers on the UI thread, hence
	 * volatile; promostring stays null until a reply with a bar arrives.
	 */
	volatile String promostring,promocode;
	String refcodeURL;
	private ApplicationController appController;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_activity);
		
		// Build.VERSION.SDK is the API level as a string, so it is parsed before comparing; level
		// 11 is where getActionBar is available.
		if (Integer.valueOf(Build.VERSION.SDK) >= 11) {
			// The title is an empty span-styled string, so the action bar shows only the up arrow.
			SpannableString s = new SpannableString("");
			s.setSpan(new TypefaceSpan("HelveticaNeueLTStd-Lt_5.otf"), 0, s.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ActionBar actionBar = getActionBar();
			actionBar.setTitle(s);
			actionBar.setDisplayHomeAsUpEnabled(true);

		}
		appController = (ApplicationController) getApplication();
		
		
		Typeface type=Typeface.createFromAsset(getAssets(),"fonts/HelveticaNeueLTStd-Lt_5.otf");
		
		tvoffer= (TextView) findViewById(R.id.textView_offer);
		
		tvoffer.setTypeface(type);
		
		// The fetch starts before the listeners are attached; any tap before the reply arrives
		// gets the wait toast from promoready.
		refrelcode();
		
		ImageView faceimage = (ImageView)findViewById(R.id.imagefacebook);
			ImageView whatimage = (ImageView)findViewById(R.id.imagewhatapp);
				ImageView googleplusimage = (ImageView)findViewById(R.id.imagegoogleplus);
					ImageView gmailimage = (ImageView)findViewById(R.id.imagegmail);
						ImageView twitimage = (ImageView)findViewById(R.id.imagetwitter);
							ImageView smsimage = (ImageView)findViewById(R.id.imagemessage);
		
		faceimage.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Every handler opens with this guard, so no share ever goes
									// out with a null promo text.
									if (!promoready()) {
										return;
									}
									String urlToShare = "taxiapp.example/apk.aspx";
									Intent intent = new Intent(android.content.Intent.ACTION_SEND);
									intent.setType("text/plain");
									// See if official Facebook app is found
									boolean facebookAppFound = false;
									intent.putExtra(Intent.EXTRA_SUBJECT, promostring);
									intent.putExtra(Intent.EXTRA_TEXT, urlToShare);
									// Lists the apps that accept a plain-text send; the loop pins
									// the intent to the first package whose lower-cased name
									// starts with the checked prefix.
									List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
									for (ResolveInfo info : matches) {
										if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
											intent.setPackage(info.activityInfo.packageName);
											facebookAppFound = true;
											break;
										}
									}

									// As fallback, launch sharer.php in a browser
									if (!facebookAppFound) {
										// If no matching app was found, the whole send intent is
										// replaced by a browser view of the web share page
										// carrying the link as the u parameter, so the promo
										// subject is dropped on this path.
										String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlToShare;
										intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
									}

									startActivity(intent);}
							});
		
		whatimage.setOnClickListener(new View.OnClickListener() {
																				
			@Override
			public void onClick(View v) {
				if (!promoready()) {
					return;
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
	            intent.setType("text/plain");
	           
	            
	            // The promo text and the link go in one body, separated by a space.
	            String strCode = promostring+" taxiapp.example/apk.aspx";
	            
	           
	            // setPackage limits the chooser to that single package.
	            intent.setPackage("com.whatsapp");
	            intent.putExtra(android.content.Intent.EXTRA_TEXT,strCode);
		        
		        startActivity(Intent.createChooser(intent, "Share with"));
				
			}
		});
		googleplusimage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!promoready()) {
					return;
				}
				 // ShareCompat builds the plain-text send intent; the empty-string prefix turns
				 // the promo text into a String before the link is appended.
				 Intent shareIntent = ShareCompat.IntentBuilder.from(Shareoffer_activity.this)
				           
				            .setText(""+promostring+" taxiapp.example/apk.aspx")
				            
				           .setType("text/plain").getIntent()
				           .setPackage("com.google.android.apps.plus");
				         
				         startActivity(shareIntent);
		         
				
			}
		});
		
		twitimage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!promoready()) {
					return;
				}
			
				Intent tweetIntent = new Intent(Intent.ACTION_SEND);
		    	tweetIntent.putExtra(Intent.EXTRA_TEXT, promostring+" taxiapp.example/apk.aspx");
		    	tweetIntent.setType("text/plain");
		   
		    	

		    	PackageManager packManager = getPackageManager();
		    	// MATCH_DEFAULT_ONLY keeps only activities that accept the default category; the
		    	// matching activity is then pinned by both package and class name, and otherwise a
		    	// not-found toast is shown instead of starting anything.
		    	List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent,  PackageManager.MATCH_DEFAULT_ONLY);

		    	boolean resolved = false;
		    	for(ResolveInfo resolveInfo: resolvedInfoList){
		    	    if(resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")){
		    	    	tweetIntent.setClassName(
		    	    	    resolveInfo.activityInfo.packageName, 
		    	    	    resolveInfo.activityInfo.name );
		    	        resolved = true;
		    	        break;
		    	    }
		    	}
		    	if(resolved){
		    	    startActivity(tweetIntent);
		    	}else{
		    	    Toast.makeText(getApplicationContext(), "Twitter app isn't found", Toast.LENGTH_LONG).show();
		    	    }
		    	
		    	
			}
		});
		gmailimage.setOnClickListener(new View.OnClickListener() {
	    	  
	          @Override
	          public void onClick(View v) {
	        	  if (!promoready()) {
	        	  	return;
	        	  }
	        	  
	        	  final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	              emailIntent.setType("text/plain");
	              // The promo text goes in the subject and only the link in the body; no package
	              // is set, so the system picks the handling app.
	              emailIntent.putExtra(Intent.EXTRA_SUBJECT, promostring);
	              emailIntent.putExtra(Intent.EXTRA_TEXT, " taxiapp.example/apk.aspx");

	            
	              startActivity(emailIntent);
	             
	        	  
	          }
	      });
		smsimage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!promoready()) {
					return;
				}
			   
	            // An sms: URI with no number opens the messaging app with the recipient left
	            // blank, and the body is prefilled through the sms_body extra.
	            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
	            intent.putExtra("sms_body",""+promostring+" taxiapp.example/apk.aspx");
	            startActivity(intent);
	            
	          
				
			}
		});
		
	}


/** Whether the referral text has come; until then a share button says to wait. */
private boolean promoready() {
	if (promostring == null) {
		Toast.makeText(getApplicationContext(), "Please wait.....", Toast.LENGTH_LONG).show();
		return false;
	}
	return true;
}

private void refrelcode() {
	// Placeholders are swapped one at a time; the phone number and name are URI-encoded, while the
	// IMEI is inserted as is.
	refcodeURL = "http://" + appController.getServerUrl().toString() + "/CocoApp/MobileApp/MOBILE_GENERATEREFCODE.aspx?IMEI=@IMEI&MOBILE=@MOBILE&NAME=@NAME";
	refcodeURL = refcodeURL.replace("@IMEI", appController.getImei()
				.toString());
	refcodeURL = refcodeURL.replace("@MOBILE", Uri.encode(appController.getCustomerPhoneNo()
				.toString()));
	refcodeURL = refcodeURL.replace("@NAME", Uri.encode(appController.getCustomerName().toString()));
		
	workerThreadrefCode();

		
	}

private void workerThreadrefCode() {
	 new Thread(new Runnable() {
		public void run() {
			
			try
			{
				// Any spaces still left in the URL become %20, so that HttpGet receives a valid
				// URI.
				refcodeURL=refcodeURL.replace(" ","%20");
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(refcodeURL);
				HttpResponse responseGet = client.execute(get);
				HttpEntity resEntityGet = responseGet.getEntity();
				String res=EntityUtils.toString(resEntityGet);
				
				if (resEntityGet != null) 
					
				{
					
				
					// An empty reply leaves promostring null, so the buttons keep showing the wait
					// toast.
					if(res.length()>0)
				
					{
						// Response format: "<promo code>|<promo text>"
						String[] temp=res .split("\\|");
						 promocode=temp[0];
						 promostring=temp[1];
						
					}
					
				}
			}
			catch (Exception e) {
				 // This code runs on the worker thread, so the toast is posted to the UI thread.
				 runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "No internet connection....", Toast.LENGTH_LONG).show();
					}
				 });
				 System.out.println(e);
			}
			
	    }
	}).start();
	}



@Override public boolean onOptionsItemSelected(MenuItem item) {
	  switch (item.getItemId()) {
	  // The action-bar up arrow closes this screen instead of navigating to a parent.
	  case android.R.id.home:
	    // app icon in action bar clicked; go home               
	    finish();
	    
	    return true;
	  default:
	    return super.onOptionsItemSelected(item);
	  }
	}
}
