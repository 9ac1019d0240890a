/*
 * Shows four vehicle icons and handles a two-step tap on each. The first tap on an icon asks a
 * HomeFragment to show that vehicle type on the map and sets the controller's job type. The next
 * tap on the same icon fetches fares for that type's one-letter code and then opens a fare dialog.
 * getfare builds the fare URL, and workerThread2 runs the request on fareThread, writing the
 * parsed rates into fields that getpopwindo reads. A helper thread joins fareThread before posting
 * the dialog through h, which keeps that order.
 */
package info.synergy.custapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import info.synergy.custapp.adapter.ApplicationController;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Main_imageFragment extends Fragment implements OnClickListener{
    ImageView img_auto,img_hatch,img_sedan,img_suv;
    TextView txtauto,txthatch,txtsedan,txtsuv;
    private ApplicationController appController;
    /**
     * The h* rate fields are written by fareThread and read by getpopwindo; they hold null, shown
     * as "null", until a fare reply has been parsed.
     */
    String fareURL,vechType,hperkmrate,hfixedrate,hwaitrate,hnhtrate,hextraluggage;
    /**
     * There is one counter per icon: 0 means the next tap shows vehicles on the map, and 1 means
     * it shows fares. The counters are independent, so tapping auto and then SUV leaves both at 1.
     */
    int autotaps=0,hatchtaps=0,sedantaps=0,suvtaps=0;
    /**
     * Always holds the most recent fare request; each getfare call replaces it before returning.
     */
    Thread fareThread;
    final Handler h=new Handler();
    final Runnable myRunnable=new Runnable()
    {
           public void run()
           {
        	   getpopwindo();
           }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	 View rootView = inflater.inflate(R.layout.fragment_pages, container, false);
    	 appController=(ApplicationController)getActivity().getApplicationContext();
    	 Typeface type= Typeface.createFromAsset(getActivity().getAssets(),"fonts/HelveticaNeueLTStd-Lt_5.otf");
    	 img_auto=(ImageView)rootView.findViewById(R.id.imageView_auto);
    	 img_hatch=(ImageView)rootView.findViewById(R.id.imageView_hatch);
    	 img_sedan=(ImageView)rootView.findViewById(R.id.imageView_sedan);
    	 img_suv=(ImageView)rootView.findViewById(R.id.imageView_suv);
    	 txtauto=(TextView)rootView.findViewById(R.id.textView_automenu);
    	 txthatch=(TextView)rootView.findViewById(R.id.textView_hatback);
    	 txtsedan=(TextView)rootView.findViewById(R.id.textView_sedan);
    	 txtsuv=(TextView)rootView.findViewById(R.id.textView_suv);
    	 txtauto.setTypeface(type);
    	 txthatch.setTypeface(type);
    	 txtsedan.setTypeface(type);
    	 txtsuv.setTypeface(type);
    	 img_hatch.setOnClickListener(this);
    	 img_auto.setOnClickListener(this);
    	 img_sedan.setOnClickListener(this);
    	 img_suv.setOnClickListener(this);
    	 // Auto is the default selection, and its fares (code "A") are requested as soon as the
    	 // view is built.
    	 appController.setJobType("Auto");
    	 vechType="A";
    	 getfare();
    	 // Get fare details
    	return rootView;
    }
	@Override
	public void onClick(View v) {
		// First tap shows the vehicles on the map, second tap shows the fare popup
		switch (v.getId()) {
		case R.id.imageView_suv:
			
			if(suvtaps==0){
			// A fresh HomeFragment instance is used only to call getvehicleonmap with the type
			// label, the server address and the current coordinates.
			HomeFragment hf = new HomeFragment();
			hf.getvehicleonmap("SUV",appController.getServerUrl().toString(),appController.getCurrentlatitude(),appController.getCurrentlongitude());
			appController.setJobType("Suv");
			suvtaps++;
			}
			else
			{
			// Resetting the counter to 0 makes the third tap show vehicles on the map again.
			suvtaps=0;
			vechType="V";
			getfare();
			// getfare has already set fareThread, so this helper waits for the request just
			// started; joining here rather than in onClick keeps the UI thread free.
			new Thread()
			{
				@Override
				public void run()
				{
				  // If the join is interrupted, the error is logged and the dialog is still posted
				  // with whatever rates are stored.
				  try{fareThread.join();}catch(Exception e){Log.e("tag",e.getMessage());}

				  h.post(myRunnable);
				}
			}.start();
			
			}
			break;
		case R.id.imageView_hatch:
			if(hatchtaps==0){
			HomeFragment hf = new HomeFragment();
			hf.getvehicleonmap("Hatchback",appController.getServerUrl().toString(),appController.getCurrentlatitude(),appController.getCurrentlongitude());
			appController.setJobType("HatchBack");
			hatchtaps++;
			}
			else
			{
			hatchtaps=0;
			vechType="H";
			getfare();
			new Thread()
			{
				@Override
				public void run()
				{
				  try{fareThread.join();}catch(Exception e){Log.e("tag",e.getMessage());}

				  h.post(myRunnable);
				}
			}.start();
			
			}
			
			break;
		case R.id.imageView_auto:
			if(autotaps==0){
	    	HomeFragment	hf=new HomeFragment();
			hf.getvehicleonmap("auto",appController.getServerUrl().toString(),appController.getCurrentlatitude(),appController.getCurrentlongitude());
	    	appController.setJobType("Auto");
	    	autotaps++;
			}
			else
			{
			autotaps=0;
			vechType="A";
			getfare();
			new Thread()
			{
				@Override
				public void run()
				{
				  try{fareThread.join();}catch(Exception e){Log.e("tag",e.getMessage());}

				  h.post(myRunnable);
				}
			}.start();
			
			}
			break;
		case R.id.imageView_sedan:
			if(sedantaps==0){
			HomeFragment hf = new HomeFragment();
			hf.getvehicleonmap("SEDAN",appController.getServerUrl().toString(),appController.getCurrentlatitude(),appController.getCurrentlongitude());
			appController.setJobType("Sedan");
			sedantaps++;
			}
			else
			{
			sedantaps=0;
			vechType="S";
			getfare();
			new Thread()
			{
				@Override
				public void run()
				{
				  try{fareThread.join();}catch(Exception e){Log.e("tag",e.getMessage());}

				  h.post(myRunnable);
				}
			}.start();
			
			}
			
			break;

		default:
			break;
		}
	}
	/**
	 * Builds the fare dialog from the stored rates. The message shows hfixedrate as the day fare
	 * and hnhtrate as the night fare, the buttons show hperkmrate and hwaitrate, and both buttons
	 * only close the dialog.
	 */
	private void getpopwindo()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());   
		builder.setMessage("Day Fare- ("+hfixedrate+")"+" "+"Night Fare- ("+hnhtrate+")");
		builder.setPositiveButton("Day per km-("+hperkmrate+")", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int whichButton) {

		           }
		           });
		builder.setNegativeButton("Night per km-("+hwaitrate+")", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              
            }
            });

		builder.show();  
	
	}
	private void getfare()
	{
		
		 fareURL="http://"+appController.getServerUrl().toString()+"/CocoApp/MobileApp/MOBILE_FAREDETAILS.aspx?VTYPE=@VTYPE&MOBILENO=@MOBILENO";
	     fareURL=fareURL.replace("@VTYPE",vechType);
		 // The customer phone number comes from the controller and must be set before this runs,
		 // since toString is called on it.
		 fareURL=fareURL.replace("@MOBILENO",appController.getCustomerPhoneNo().toString());
		
	     workerThread2();
	}
	/**
	 * fareThread is assigned before start, so a caller that joins right after getfare returns
	 * waits for this request.
	 */
	private void workerThread2(){

			  (fareThread=new Thread(new Runnable()
			  {
			     public void run()
			     {
			            try
			            {
			            	HttpClient httpclient2 = new DefaultHttpClient();
			                HttpGet httpget2 = new HttpGet(fareURL);
			                HttpResponse response = httpclient2.execute(httpget2);
			                HttpEntity resEntityGet2 = response.getEntity();
			                String res=EntityUtils.toString(resEntityGet2);
			                if(resEntityGet2!=null)
			                {
			                	// Replies of five characters or fewer are ignored, and the
			                	// previous rates stay in place.
			                	if(res.length()>5)
			                	{
			                	// Index 0 is skipped, so "X*10*50*2*60*20" gives per-km 10, fixed
			                	// 50, wait 2, night 60 and luggage 20. A reply with fewer than six
			                	// parts throws after the earlier fields are set, and the exception
			                	// is only printed.
			                	String temp1[]=res.split("\\*");
			                	
			                	hperkmrate=temp1[1];
			                	hfixedrate=temp1[2];
			                	hwaitrate=temp1[3];
			                	hnhtrate=temp1[4];
			                	hextraluggage=temp1[5];
			                	}
			                	
			                }
			            }
			            catch(Exception e){System.out.println(e);}
			        }
			    })).start();
			 }
    
}
