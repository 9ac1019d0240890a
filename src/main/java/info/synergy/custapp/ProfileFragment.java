/*
 * Shows the signed-in customer's profile from values held by the application object, fetches a
 * credit balance, and lets the user save edits, log out or ask to redeem credit. Each action
 * builds a GET URL by putting Uri-encoded values in place of @-tokens and runs it on a new
 * background thread. Results return to the UI thread through the Handler h and the prebuilt
 * Runnables, which read the shared response field. The general worker reads setUrl and the
 * clickbutton and saveclick flags, so callers set these before calling workerThread. Redemption
 * has its own urlredeem field and worker.
 */
package info.synergy.custapp;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import info.synergy.custapp.adapter.ApplicationController;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ProfileFragment  extends Activity{
	private ApplicationController appController;
	String logoutUrl,profilesaveUrl,setUrl,creaditUrl;
	TextView txtpUserName,txtMnumber,txtcredit,txtCvalue,txtrs,txtredeem;
	Button btnlogout,btnsave;
	EditText edtxtUser_addres,edtxtnation,edtxtUser_email;
	String response;
	Typeface type;
	/**
	 * Created while the activity is constructed on the main thread, so Runnables posted to it from
	 * worker threads run on the UI thread.
	 */
	final Handler h = new Handler();
	/**
	 * These flags choose what workerThread does after a reply. The logout and save buttons set
	 * them, and this class never clears them.
	 */
	boolean clickbutton=false,saveclick=false;
	String urlredeem;	
/**
 * Posted after every general request to show the latest response body as the credit value. The
 * worker writes response just before posting.
 */
final Runnable myRunnable = new Runnable() {
		
		@Override
		public void run() {
			txtCvalue.setText(response);			
		}
	};
	
	/**
	 * Posted only by the redemption worker, when its request throws.
	 */
	final Runnable myRunnableerror = new Runnable() {
		
		@Override
		public void run() {			
			Toast.makeText(getApplicationContext(), "No internet connection....", Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * Posted only when the redemption reply, trimmed, is exactly "1".
	 */
	final Runnable myRunnableredeem = new Runnable() {
		
		@Override
		public void run() {			
			Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_LONG).show();
			
		}
	};
	 @Override
  protected void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     // Keeps the soft keyboard closed at start, although the edit fields below can take focus.
     getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
     // Android requires window features to be requested before setContentView, or it throws.
     getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
     setContentView(R.layout.fragment_profile);
     // Build.VERSION.SDK holds the API level as a string. The action bar exists only from level
     // 11, so older devices skip this block.
     if (Integer.valueOf(Build.VERSION.SDK) >= 11) {
    	  SpannableString s = new SpannableString("");
    	  s.setSpan(new TypefaceSpan("HelveticaNeueLTStd-Lt_5.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         // Update the action bar title with the TypefaceSpan instance
         ActionBar actionBar = getActionBar();
         actionBar.setTitle(s);
         // The up arrow this shows is handled in onOptionsItemSelected, which finishes the
         // activity.
         actionBar.setDisplayHomeAsUpEnabled(true);
     }
     appController = (ApplicationController) getApplication();
     // Loaded once and shared by every view here and by the redemption dialog.
     type = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTStd-Lt_5.otf");
     TextView txtvmail=(TextView)findViewById(R.id.textView_email);
     TextView txtvnation=(TextView)findViewById(R.id.textView_national);
     TextView txtvadd=(TextView)findViewById(R.id.textView_pAddress);
     txtvmail.setTypeface(type);
     txtvnation.setTypeface(type);
     txtvadd.setTypeface(type);
     txtcredit=(TextView)findViewById(R.id.textView_mycrdt);
     txtCvalue=(TextView)findViewById(R.id.textView_Crdbal);
     txtrs=(TextView)findViewById(R.id.textView_RS);
     txtpUserName=(TextView)findViewById(R.id.textView_name);
     txtMnumber=(TextView)findViewById(R.id.textView_mobileNUM);
     txtcredit.setTypeface(type);
     txtpUserName.setTypeface(type);
     txtMnumber.setTypeface(type);
     txtCvalue.setTypeface(type);
     txtrs.setTypeface(type);
     btnlogout=(Button)findViewById(R.id.button_logout);
     btnsave=(Button)findViewById(R.id.button_psave);
     btnlogout.setTypeface(type);
     btnsave.setTypeface(type);
     edtxtUser_addres=(EditText)findViewById(R.id.editText_Paddress);
     edtxtnation=(EditText)findViewById(R.id.editText_national);
     edtxtUser_email=(EditText)findViewById(R.id.editText_mailID);
     edtxtUser_addres.setTypeface(type);
     edtxtnation.setTypeface(type);
     edtxtUser_email.setTypeface(type);
     txtredeem=(TextView)findViewById(R.id.textView_redeem);
     txtredeem.setTypeface(type);
     // The toString calls throw a NullPointerException if a getter returns null. getnational is
     // passed straight to setText instead.
     txtpUserName.setText(appController.getCustomerName().toString());
     edtxtUser_email.setText(appController.getMailid().toString());
     txtMnumber.setText(appController.getCustomerPhoneNo().toString());
    edtxtUser_addres.setText(appController.getAddress().toString());
     edtxtnation.setText(appController.getnational());
     // Starts the balance request as soon as the views are bound. Both flags are still false, so
     // the reply only fills txtCvalue.
     getcreditbal();
     btnlogout.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			 // Must be set before workerThread, which copies the flag at call time to decide
			 // whether to leave after the reply.
			 clickbutton=true;
			 logoutUrl = "http://"+appController.getServerUrl().toString()+"/CocoApp/MobileApp/MOBILE_LOGOUT.aspx?MOBILENO=@MOBILENO";									
				// The number is Uri-encoded so characters such as + or spaces cannot break the
				// query string.
				logoutUrl = logoutUrl.replace("@MOBILENO",Uri.encode(appController.getCustomerPhoneNo().toString()));			
            setUrl=logoutUrl;
             workerThread();
		}
	});
     btnsave.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				saveclick=true;
				// Email, address and nationality come from the edit fields as typed; IMEI, phone
				// and name come from appController. String.replace swaps each literal token, and
				// no token is a prefix of another.
				profilesaveUrl="http://"+appController.getServerUrl().toString()+"/CocoApp/MobileApp/MOBILE_PROFILEUPDATE.aspx?IMEINO=@IMEINO&CID=@CALLERID&CNM=@CALLERNAME&EMAIL=@EMAIL&PADDR=@ADDRESS&NATIONALITY=@NATIONALITY";
				profilesaveUrl=profilesaveUrl.replace("@IMEINO",Uri.encode(appController.getImei().toString()));
				profilesaveUrl=profilesaveUrl.replace("@CALLERID",Uri.encode(appController.getCustomerPhoneNo().toString()));
				profilesaveUrl=profilesaveUrl.replace("@CALLERNAME", Uri.encode(appController.getCustomerName().toString()));
				profilesaveUrl=profilesaveUrl.replace("@EMAIL",Uri.encode(edtxtUser_email.getText().toString()));
				profilesaveUrl=profilesaveUrl.replace("@ADDRESS",Uri.encode(edtxtUser_addres.getText().toString()));
				profilesaveUrl=profilesaveUrl.replace("@NATIONALITY",Uri.encode(edtxtnation.getText().toString()));
				setUrl=profilesaveUrl;
				workerThread();
		}	
		});
     // A tap anywhere on the redeem row opens the redemption dialog.
     RelativeLayout layoutredeem=(RelativeLayout)findViewById(R.id.layoutredeem); 
     layoutredeem.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			downloadpopup();			
		}
	});   
     
 }
 /**
  * Builds the balance URL, stores it in setUrl and starts the shared worker.
  */
 private void getcreditbal(){
	 creaditUrl="http://"+appController.getServerUrl().toString()+"/CocoAPp/MobileApp/MOBILE_MYCREDITS.aspx?IMEINO=@IMEINO&MOBILENO=@MOBILENO";	
	 creaditUrl=creaditUrl.replace("@IMEINO",Uri.encode(appController.getImei().toString()));			
	 creaditUrl=creaditUrl.replace("@MOBILENO",Uri.encode(appController.getCustomerPhoneNo().toString()));	
     setUrl=creaditUrl;
     workerThread();	 
 }
 private void workerThread() {
   // setUrl and the flags are copied into finals at call time, so a later tap that overwrites them
   // cannot change a request already running. Spaces become %20 here because the server part from
   // appController is not encoded.
   final String URL = setUrl.replace(" ", "%20");
   final boolean logout = clickbutton, save = saveclick;
   Thread t = new Thread(new Runnable() {
     
 	  public void run() {
 		  try {
 		    HttpClient Client = new DefaultHttpClient();
 		    HttpGet httpget = new HttpGet(URL);
 		    // The request blocks this thread until the reply arrives, which is why it runs off the
 		    // main thread.
 		    HttpResponse responseGet = Client.execute(httpget); 
 		    HttpEntity resEntityGet = responseGet.getEntity();  
 			if (resEntityGet != null) {  
 				response = EntityUtils.toString(resEntityGet);
  	         	// Logout and save act only on a non-empty body. An empty body still posts
  	         	// myRunnable, which then shows empty text.
  	         	if(response.length()>=1) {	
   	         		if(logout){
   	         			// CLEAR_TOP opens the login screen over cleared activities. The broadcast
   	         			// lets any registered receiver react to logout. The stored Token is
   	         			// removed so the session is not reused.
   	         			Intent intent1 = new Intent(getApplicationContext() , LoginActivity.class);
   	         			intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
   	    	          	startActivity(intent1);
   	    	          	Intent in = new Intent();
   	    	          	in.setAction("com.package.ACTION_LOGOUT");
   	    	          	sendBroadcast(in);
    	    			prefs= getSharedPreferences("detail", MODE_PRIVATE);
    	    			// commit writes synchronously, which is acceptable here because this runs
    	    			// on the worker thread.
    	    			prefs.edit().remove("Token").commit();
    	    			finish();
   	         			}
   	         		     if(save){
   	         		    	 finish();
   	         		     }
	   	         		  // Also posted after logout and save, so the credit text is overwritten
	   	         		  // with that request's reply.
	   	         		  h.post(myRunnable);
	   	        		  
   	         		} else {
   	         			h.post(myRunnable);
   	         	}
 			}
 		    
 		   } catch (Exception e) {
 		  	// Failures are only printed, and the user sees no message.
 		  	System.out.println(e);
 			  	
 		   }
 	   }
   });
  
   t.start();
 }
SharedPreferences prefs;
/**
 * Builds an untitled dialog asking for an amount and a description. Its button starts the
 * redemption request only when both inputs pass the checks.
 */
private void downloadpopup() {
			
			final Dialog dailog = new Dialog(this);
		    dailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    dailog.setContentView(R.layout.dialog);
		    TextView text = (TextView) dailog.findViewById(R.id.textDialog);
		    text.setTypeface(type);
		    final EditText edtdescp=(EditText)dailog.findViewById(R.id.editText_description);
		    final EditText edprice=(EditText)dailog.findViewById(R.id.editTextdialog);
		    edtdescp.setTypeface(type);
		    edprice.setTypeface(type);
		    dailog.show();
		    Button declineButton = (Button) dailog.findViewById(R.id.declineButton);
		    declineButton.setTypeface(type);
		    declineButton.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
	    		// the amount is only parsed once the field is known to hold a whole number
	    		if((edprice.getText().toString().matches("\\d{1,9}"))&&Integer.parseInt(edprice.getText().toString())>=100){
		    		// The description needs at least five characters, so "ride" (four) shows
		    		// "Enter Description" and the dialog stays open.
		    		if(edtdescp.getText().toString().length()>=5){
		    			
		    			urlredeem="http://"+appController.getServerUrl().toString()+"/CocoApp/MobileApp/MOBILE_REDEEMEDCREDITS.aspx?IMEINO=@IMEINO&MOBILENO=@MOBILENO&AMOUNT=@AMOUNT&DESC=@DESC";									
		    			urlredeem=urlredeem.replace("@IMEINO",Uri.encode(appController.getImei().toString()));			
		    			urlredeem=urlredeem.replace("@MOBILENO",Uri.encode(appController.getCustomerPhoneNo().toString()));	
		    			urlredeem=urlredeem.replace("@AMOUNT",Uri.encode(edprice.getText().toString()));	
		    			urlredeem=urlredeem.replace("@DESC",Uri.encode(edtdescp.getText().toString()));
		    			// The dialog closes before the thread starts, so closing never waits on
		    			// the network.
		    			dailog.dismiss();
		    			workerThreadredeem();
		    			
		    		}	else {
						Toast.makeText(getApplicationContext(), "Enter Description", Toast.LENGTH_LONG).show();				
		    		}
		    		
	    		} else {
	    			Toast.makeText(getApplicationContext(), "Enter Your Point", Toast.LENGTH_LONG).show();
	    		}
	    		
		    }
		    });
		    }
		    /**
		     * Reads and rewrites the urlredeem field in place instead of copying it first. A reply
		     * other than "1" shows nothing.
		     */
		    private void workerThreadredeem() {
		    	 Thread t = new Thread(new Runnable() {
		    		    
		    		  public void run() {
		    			  try {
		    				  urlredeem = urlredeem.replace(" ", "%20");
		    			    HttpClient Client = new DefaultHttpClient();
		    			    HttpGet httpget = new HttpGet(urlredeem);
		    			    HttpResponse responseGet = Client.execute(httpget); 
		    			    HttpEntity resEntityGet = responseGet.getEntity();  
		    				if (resEntityGet != null) {  
		    					String value= EntityUtils.toString(resEntityGet);
		    					// Success requires the trimmed body to be exactly "1". For
		    					// example, "1\r\n" counts as success, but "0" or "10" do not.
		    					if(value.trim().equals("1")){
		   	    	         		   h.post(myRunnableredeem);
		    					}
		    				}
		    		    
		    		   } catch (Exception e) {
		    		  	h.post(myRunnableerror);
		    		  	System.out.println(e);
		    			  	
		    		   }
		    	   }
		      });
		     
		      t.start();
		 
				
			}
			
/**
 * The action-bar home arrow enabled in onCreate closes this screen. Other items go to the default
 * handling.
 */
@Override
public boolean onOptionsItemSelected(MenuItem menuItem) {
    switch (menuItem.getItemId()) {
    case android.R.id.home:     
        finish();
        return true;
    default:
        return super.onOptionsItemSelected(menuItem);
       
    }
}  
}
