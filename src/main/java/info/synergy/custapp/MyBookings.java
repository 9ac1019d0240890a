/*
 * Fetches the customer's recent bookings from the server and lists them. Tapping a row opens the
 * cancel screen for that booking. onCreateView shows a progress dialog and builds the request URL
 * from the server address and phone number held by ApplicationController. It then starts a worker
 * thread that parses the reply into the shared string fields and, through myRunnable3, appends one
 * RowItem per booking. When the reply is done, the thread posts myRunnable4 to bind the adapter,
 * or posts myRunnable to only close the dialog on a short reply or any exception.
 */
package info.synergy.custapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import info.synergy.custapp.adapter.ApplicationController;
import info.synergy.custapp.adapter.CustomListViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MyBookings extends Fragment implements OnItemClickListener {


    /**
     * Created along with the fragment, so runnables posted to it run on the constructing thread's
     * looper, not on the worker thread.
     */
    final Handler h = new Handler();
    RowItem item;
    List<RowItem> rowItems;
    CustomListViewAdapter adapter;
    ListView listView;
    ProgressBar progressBar;
    private ApplicationController appController;
    /**
     * Scratch fields the worker thread overwrites for each booking. myRunnable3 reads them
     * straight after, so they hold only the booking just split.
     */
    String MobileNo, Padd, Dapp, Dtime, Booking, Cname, LastdutyURL,pickadd,temp[],cancelURL,firstbooking[],picktime;
    ProgressDialog progressdialog1;
    Dialog dialog;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mybooking_fragment, container, false);

        appController = (ApplicationController) getActivity().getApplicationContext();
        rowItems = new ArrayList<RowItem>();
        // The request starts before listView is looked up. listView is only used by getview, which
        // runs from a posted message after this method has returned.
        getdetails();
        listView = (ListView) rootView.findViewById(R.id.list_data);
        return rootView;
    }

    private void getdetails() {
        // This must run first, because it creates dialog and progressBar, which both finishing
        // runnables cancel.
        downloadpopup();
        LastdutyURL = "http://" + appController.getServerUrl().toString() + "/CocoApp/MobileApp/MOBILE_LASTBOOKING.aspx?CALLERID=@CALLERID";
        LastdutyURL = LastdutyURL.replace("@CALLERID", appController.getCustomerPhoneNo().toString());
        workerThread();
    }

    private void workerThread() {

        Thread t = new Thread(new Runnable() {

            public void run() {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet(LastdutyURL);
                    HttpResponse responseGet = httpclient.execute(httpGet);
                    HttpEntity resEntityGet = responseGet.getEntity();
                    String res = EntityUtils.toString(resEntityGet);
                    if (resEntityGet != null) {
                        // A reply of five characters or fewer counts as no bookings. For example,
                        // "m1*n1*a1*d1*t1|m2*n2*a2*d2*t2" gives two rows, with fields 0 to 4 going
                        // to MobileNo, Cname, Padd, Dapp and Dtime.
                        if (res.length() > 5) {
                            // Bookings are separated by '|', their fields by '*'
                            temp = res.split("\\|");
                            for (int i = 0; i < temp.length; i++) {
                                Booking = temp[i];
                                firstbooking = Booking.split("\\*");
                                // This loop runs once, with j = 0. A booking with fewer than five
                                // '*' fields throws ArrayIndexOutOfBoundsException, and the catch
                                // turns that into closing the dialog with no list shown.
                                for (int j = 0; j < 1; j++) {

                                    MobileNo = firstbooking[j];
                                    Cname = firstbooking[j + 1];
                                    Padd = firstbooking[j + 2];
                                    Dapp = firstbooking[j + 3];
                                    Dtime = firstbooking[j + 4];
                                }
                                // The runnable is called directly, not posted, so the row is built
                                // on this worker thread from the fields just set. The 300 ms pause
                                // means n bookings take about n × 0.3 s.
                                myRunnable3.run();
                                Thread.sleep(300);
                            }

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

            // The row takes MobileNo, Padd, Dapp and Dtime; Cname is not among them.
            item = new RowItem(MobileNo, Padd, Dapp, Dtime);
            rowItems.add(item);
        }
    };
    final Runnable myRunnable4 = new Runnable() {
        public void run() {
            getview();
        }
    };

    final Runnable myRunnable = new Runnable() {
        public void run() {
            progressBar.setVisibility(View.INVISIBLE);
            dialog.cancel();
        }
    };

    /**
     * Binds the collected rows, registers this fragment for row taps, and then closes the progress
     * dialog.
     */
    private void getview() {
        adapter = new CustomListViewAdapter(getActivity(), R.layout.bookingstatus, rowItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(MyBookings.this);
        progressBar.setVisibility(View.INVISIBLE);
        dialog.cancel();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The job number is the tapped list item's toString() result.
        String num = listView.getItemAtPosition(position).toString();
        TextView c = (TextView) view.findViewById(R.id.datetime2);
        picktime = c.getText().toString();

        TextView c1 = (TextView) view.findViewById(R.id.pikadd);
        pickadd = c1.getText().toString();

        // The pickup time and address come from the row's displayed text views, not from rowItems.
        Intent intents = new Intent(getActivity(), Canceljob_activity.class);
        intents.putExtra("Ptime", picktime);
        intents.putExtra("Jobnumber",num);
        intents.putExtra("JObPickadd",pickadd);
        startActivity(intents);

    }

    private void downloadpopup() {

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progressdialog);
        progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar2);
        progressBar.setVisibility(View.VISIBLE);
        dialog.show();
    }
}
