/*
 * Shows the customer's available coupons in a grid. onCreate styles the action bar and headings,
 * then calls getcoupan. getcoupan opens a progress dialog, builds the coupon-list URL from the
 * server address and phone number in ApplicationController, and starts a worker thread. That
 * thread splits the reply into coupons, fills the shared coupancode and value fields, and appends
 * one Rowitemoffer per coupon through myRunnable3. Afterwards it posts myRunnable4 to bind the
 * grid adapter, or posts myRunnable to only close the dialog when the reply is short or parsing
 * fails.
 */
package info.synergy.custapp;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import info.synergy.custapp.adapter.ApplicationController;
import info.synergy.custapp.adapter.CoustomGridAdapter;
import info.synergy.custapp.adapter.Rowitemoffer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class OfferBox_activity extends Activity {

    /**
     * coupancode and value are overwritten by the worker thread for each coupon and read at once
     * by myRunnable3, so they hold only the latest coupon.
     */
    String value, urlcoupan, coupancode;
    TextView txthead, txtheadtwo;
    private ApplicationController appController;
    ProgressBar progressBar;
    Dialog dialog;
    final Handler h = new Handler();
    GridView gridView;
    Rowitemoffer item;
    List<Rowitemoffer> rowItems;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_offeractivity);
        // Build.VERSION.SDK is a string, so it is parsed before being compared with level 11.
        // Below that level, the action bar is left untouched.
        if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 11) {
            SpannableString s = new SpannableString("");
            s.setSpan(new TypefaceSpan("HelveticaNeueLTStd-Lt_5.otf"), 0, s.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ActionBar actionBar = getActionBar();
            actionBar.setTitle(s);
            // Make sure we're running on Honeycomb or higher to use ActionBar APIs
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        appController = (ApplicationController) getApplication();
        Typeface type = Typeface
                .createFromAsset(getAssets(), "fonts/HelveticaNeueLTStd-Th_4.otf");
        txthead = (TextView) findViewById(R.id.textView_offertexttop);
        txtheadtwo = (TextView) findViewById(R.id.textView_offertexttoptwo);
        txthead.setTypeface(type);
        txtheadtwo.setTypeface(type);
        // rowItems must exist before getcoupan starts the worker thread, because myRunnable3
        // appends to it from that thread.
        rowItems = new ArrayList<Rowitemoffer>();
        gridView = (GridView) findViewById(R.id.gridView_offer);
        getcoupan();
    }

    private void getcoupan() {
        // The dialog is created first, because myRunnable and getview both hide its progressBar
        // and cancel it.
        downloadpopup();
        urlcoupan = "http://" + appController.getServerUrl().toString() + "/COCOApp/MobileApp/MOBILE_COUPONLIST.aspx?CID=@CID";
        urlcoupan = urlcoupan.replace("@CID", appController.getCustomerPhoneNo().toString());
        workerThread();
    }

    private void workerThread() {

        Thread t = new Thread(new Runnable() {

            public void run() {
                try {

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet(urlcoupan);
                    HttpResponse responseGet = httpclient.execute(httpGet);
                    HttpEntity resEntityGet = responseGet.getEntity();
                    String res = EntityUtils.toString(resEntityGet);
                    if (resEntityGet != null) {
                        // A reply of five characters or fewer counts as no coupons. For example,
                        // "C1*xx-50|C2*xx-75" gives two coupons: C1 with value "50" and C2 with
                        // value "75".
                        if (res.length() > 5) {

                            // Coupons are separated by '|', code and value by '*'
                            String[] temp = res.split("\\|");
                            for (int i = 0; i < temp.length; i++) {
                                String Booking = temp[i];
                                String[] firstbooking = Booking.split("\\*");
                                // This loop runs once, with j = 0. A coupon with no '*' throws
                                // ArrayIndexOutOfBoundsException, and a value part shorter than
                                // three characters throws StringIndexOutOfBoundsException. Both
                                // reach the catch, which closes the dialog and leaves the grid
                                // empty.
                                for (int j = 0; j < 1; j++) {
                                    coupancode = firstbooking[j];
                                    String coupanvalue = firstbooking[j+1];
                                    // substring(3) drops the first three characters of the value
                                    // part, so "xx-50" becomes "50".
                                    value=coupanvalue.substring(3);
                                }
                                // The runnable is called directly on the worker thread rather than
                                // posted. The 300 ms pause means n coupons take about n × 0.3 s
                                // before the grid is bound.
                                myRunnable3.run();
                                Thread.sleep(300);
                            }
                            // This is posted only after the loop, so the adapter is built on the
                            // complete list.
                            h.post(myRunnable4);
                        } else {
                            h.post(myRunnable);
                        }
                    }
                } catch (Exception e) {
                    h.post(myRunnable);
                    System.out.println(e);
                }
            }
        });
        t.start();
    }

    final Runnable myRunnable3 = new Runnable() {
        public void run() {

            // Each tile gets the trimmed value, the code, and the fixed labels "OFF" and "Promo
            // Code-".
            item = new Rowitemoffer(value, coupancode, "OFF", "Promo Code-");
            rowItems.add(item);


        }
    };
    final Runnable myRunnable4 = new Runnable() {
        public void run() {

            getview();

        }
    };

    /**
     * The empty or failure path hides the bar and closes the dialog, so the grid never receives an
     * adapter.
     */
    final Runnable myRunnable = new Runnable() {
        public void run() {
            progressBar.setVisibility(View.INVISIBLE);
            dialog.cancel();

        }
    };


    private void getview() {


        gridView.setAdapter(new CoustomGridAdapter(OfferBox_activity.this, R.layout.offerbox, rowItems));
        progressBar.setVisibility(View.INVISIBLE);
        dialog.cancel();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and finishes this
        // activity. Every other item falls through to the default handling.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

   private void downloadpopup() {

        // This is a title-less dialog with the progressdialog layout. Its progressBar2 is kept in
        // a field so the finishing runnables can hide it.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progressdialog);
        progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar2);
        progressBar.setVisibility(View.VISIBLE);
        dialog.show();
    } 
}
