/*
 * Lists the customer's past bookings and lets a completed, unrated ride be rated. onCreateView
 * builds a history URL from the customer phone number, and workerThread fetches it off the UI
 * thread. Each booking's fields are copied into shared string fields, myRunnable3 turns them into
 * a RowItemhist, and myRunnable4 then attaches the adapter through h. Tapping a completed row with
 * no rating opens downloadpopup, whose submit button builds a feedback URL that workerThreadRate
 * sends; a successful reply closes the dialog and finishes the host activity.
 */
package info.synergy.custapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import info.synergy.custapp.adapter.ApplicationController;
import info.synergy.custapp.adapter.CustomListViewAdapterhistory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MyBookingHistory extends Fragment implements OnItemClickListener {
	/**
	 * Fragments need a public no-argument constructor so the framework can re-create them.
	 */
	public MyBookingHistory() {
	}
	String[] temp,firstbooking;
	CustomListViewAdapterhistory adapter;
	ProgressDialog progressdialog;
	/**
	 * The per-booking fields are overwritten for every booking, so myRunnable3 must read them
	 * before the next booking is parsed.
	 */
	String histURL,rateURL,MobileNo,Cname,Booking,Padd,Dapp,Dtime,bokingstatus,bokingrate,comment,RatingValue;
    ListView listViewhist;
    Typeface type;
    List<RowItemhist> rowItems;
    String number;
    String jobstatus;
    String boknum;
    SparseBooleanArray checked;
    private ApplicationController appController;
    final Handler h=new Handler();
    RowItemhist item;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
    	
         View rootView = inflater.inflate(R.layout.booking_history, container, false);
         appController = (ApplicationController) getActivity().getApplicationContext();
		 type = Typeface.createFromAsset(getActivity().getAssets(),"fonts/HelveticaNeueLTStd-Lt_5.otf");
		 listViewhist = (ListView) rootView.findViewById(R.id.list_data_history);
		 listViewhist.setOnItemClickListener(this);
		 // A new list is made each time the view is created, so a re-created view fetches again
		 // instead of appending to earlier rows.
		 rowItems = new ArrayList<RowItemhist>();
	     getlistdata();
  
    	
        return rootView;
    }
   private void getlistdata()
   {
       histURL="http://"+appController.getServerUrl().toString()+"/CocoApp/MobileApp/MOBILE_BOOKINGHISTORY.aspx?CALLERID=@CALLERID";
	   histURL=histURL.replace("@CALLERID",appController.getCustomerPhoneNo().toString());
	   workerThread();
   }
   private void workerThread(){

       new Thread(new Runnable()
       {
          public void run()
          {
                 try
                 {
                	HttpClient httpclient = new DefaultHttpClient();
        		    HttpGet httpget = new HttpGet(histURL);
        		    HttpResponse response = httpclient.execute(httpget);
        		    HttpEntity resEntityGet = response.getEntity();
                     String res=EntityUtils.toString(resEntityGet);
       			    if(resEntityGet!=null)
                    {
                       // A reply of five characters or fewer posts myRunnable, which does nothing,
                       // so no adapter is set and the list stays empty.
                       if(res.length()>5)
                     {
                      // Bookings are separated by '|', fields by '*'
                      temp = res.split("\\|");
                      for(int i=0;i<temp.length;i++)
                     {
                       Booking=temp[i];
                       firstbooking=Booking.split("\\*");
                       // The loop runs once with j at 0, so fields are read from fixed indexes and
                       // index 2 is skipped. "98*Ann*x*Park*Airport*10:30*Completed*4" yields Padd
                       // "Park", Dapp "Airport", Dtime "10:30", bokingstatus "Completed" and
                       // bokingrate "4". A booking with fewer than eight fields throws and ends in
                       // the connection toast before any adapter is set.
                       for(int j=0;j<1;j++)
                      {
                    	 
                    	   MobileNo=firstbooking[j];
                    	    Cname=firstbooking[j+1];
					       Padd=firstbooking[j+3];
    					   Dapp=firstbooking[j+4];
	         				Dtime=firstbooking[j+5];
	         				bokingstatus=firstbooking[j+6];
	         				bokingrate=firstbooking[j+7];
	         				   
                       
                       
                      }
                        // This runs directly on the worker thread rather than being posted, so the
                        // row is built from this booking's fields before the loop moves on. The
                        // 300 ms pause per booking means ten bookings take about three seconds
                        // before the list shows.
                        myRunnable3.run();
                        Thread.sleep(300);
                     }                      
                       // The adapter is set once, after every row has been added, through h.
                       h.post(myRunnable4);
                     }
                       else
                     {
                       h.post(myRunnable);
                     }
                   }
                 }
                 catch(Exception e){h.post(myRunnableerror);System.out.println(e);}
             }
         }).start();
     }
       final Runnable myRunnable3=new Runnable()
      {
         public void run()
        {
           
           // The row takes the mobile number, Padd, Dapp, Dtime, status and rate; Cname is not
           // passed.
           item = new RowItemhist(MobileNo,Padd,Dapp,Dtime,bokingstatus,bokingrate);
           rowItems.add(item);
           
        }
     };
       final Runnable myRunnable4=new Runnable()
      {
         public void run()
        {
                 getview();
        }
      };
      final Runnable myRunnable=new Runnable()
       {
         public void run()
         {
         }
       };
      final Runnable myRunnableerror=new Runnable()
       {
         public void run()
         {
           // The application controller serves as the toast's context, so the toast does not
           // depend on the fragment still being attached.
           Toast.makeText(appController,"No internet connection....",Toast.LENGTH_LONG).show();
         }
       };
      private void getview()
       { 
               
        adapter = new CustomListViewAdapterhistory(getActivity(),R.layout.list_item ,rowItems);
             listViewhist.setAdapter(adapter);
       }

	boolean[] checkboxStatusArray = {true,false};
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The job number sent with the feedback is whatever this row item's toString returns.
		String selectedFromList = (listViewhist.getItemAtPosition(position).toString());
		boknum=selectedFromList;
		TextView c = (TextView)view.findViewById(R.id.textViewbookingstatus);
		jobstatus=c.getText().toString();
		// A rating of 0 on the row means the ride has not been rated yet.
		RatingBar lastrate=(RatingBar)view.findViewById(R.id.ratingBar_job);
		float lastvalue=lastrate.getRating();
		// Only completed, not yet rated jobs can be rated
		if(jobstatus.contains("Completed")&& lastvalue==0)
		{
		downloadpopup();
		}
	}
	
	private void downloadpopup()
	{
		 final Dialog dialog = new Dialog(getActivity());	
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // before setContentView
		 dialog.setContentView(R.layout.rateride_activity);// set your dialog resource layout
		 TextView text = (TextView)dialog.findViewById(R.id.textDialog_rate);
		 text.setTypeface(type);
		 TextView textsugg = (TextView)dialog.findViewById(R.id.textView_sugtext);
		 textsugg.setTypeface(type);
		 RatingBar ratebar=(RatingBar)dialog.findViewById(R.id.ratingBar_completejob);
		  // Each change stores the new value as text; for example, 3.5 becomes "3.5", which is
		  // sent as TICK.
		  ratebar.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {          
	            public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
	                RatingValue=String.valueOf(rating);
	            }
	        });
		final EditText edtdescp = (EditText)dialog.findViewById(R.id.editText_suggestionrate);
		edtdescp.setTypeface(type);
		dialog.show();
		Button declineButton = (Button) dialog.findViewById(R.id.declineButton_rate);
		declineButton.setTypeface(type);
		// if decline button is clicked, submit edittextSugg to server  
		declineButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Submission is blocked until the rating bar has reported a value.
					if(RatingValue==null)
					{
					 Toast.makeText(getActivity(),"Please rate your ride",Toast.LENGTH_LONG).show();
					 return;
					}
					comment=edtdescp.getText().toString();
					// A comment of zero or one character, such as "k", is replaced by "No
					// Suggestion" before encoding.
					if(comment.length()<=1)
					{
					 comment="No Suggestion";	
					}
					rateURL="http://"+appController.getServerUrl().toString()+"/CocoApp/MobileApp/MOBILE_FEEDBACK.aspx?JOBNO=@JobNo&COMP=@ANYComment&TICK=@Rating";
					// Only the comment is passed through Uri.encode; the job number and rating are
					// inserted as they are.
					rateURL=rateURL.replace("@JobNo",boknum);
					rateURL=rateURL.replace("@ANYComment",Uri.encode(comment));
					rateURL=rateURL.replace("@Rating",RatingValue);
					workerThreadRate(dialog);
					
	 					
				}
			});
	}
	private void workerThreadRate(final Dialog dialog){
	    // The activity is captured on the UI thread so the worker can finish it later.
	    final Activity activity=getActivity();

	    new Thread(new Runnable()
	    {
	       public void run()
	       {
	              try
	              {
	                  // Raw spaces would make HttpGet reject the URL, so any that remain, such as
	                  // in a job number "JOB 12", become %20.
	                  rateURL=rateURL.replace(" ","%20");  
	            	  HttpClient httpclient2 = new DefaultHttpClient();
	                  HttpGet httpget2 = new HttpGet(rateURL);
	                  HttpResponse response2 = httpclient2.execute(httpget2);
	                  HttpEntity resEntityGet2 = response2.getEntity();
	                  String res=EntityUtils.toString(resEntityGet2);

	                 if(resEntityGet2!=null)
	                 {
	                   // A reply of two or more characters counts as success: the dialog closes
	                   // and the host activity finishes. Shorter replies leave the dialog open.
	                   if(res.length()>=2)
	                   {
	                	   
	                	   dialog.dismiss();
	                	   activity.finish();
	                	    
	                   
	                   }  
	                   
	                   
	                 }
	              }
	              catch(Exception e){h.post(myRunnableerror);System.out.println(e);}
	          }
	      }).start();
	 }
		
}
