/*
 * Tests the My Bookings and History pages, cancelling a booking, and rating completed trips,
 * through the app against `BookingServer`. Bookings, trip completions and cancellations are set up
 * with direct GETs on the server pages. The tests then log in, open a menu page, and wait with
 * `rows` until the list has its rows laid out. `history` reads the server's record, whose entries
 * end in "*status*rating" and are separated by '|'. This confirms that cancelling and rating
 * reached the server.
 */
package info.synergy.custapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BookingsTest extends AppTest {

	/** A pending Sedan ride, booked as the booking screen books one; returns its number. */
	static String booking(String mobile) throws Exception {
		// The server's reply body is the new job number.
		return get("/CocoApp/MobileApp/MOBILE_BOOKINGNEW.aspx?PADDR=Connaught%20Place&DADDR=Saket&PDT=16-Dec-2026%2010:30%20AM"
				+ "&CT=Sedan&CID=" + mobile + "&CNM=Asha&PLAT=28.6315&PLON=77.2167&DLAT=28.5245&DLON=77.2066&PC=NA");
	}

	static String history(String mobile) throws Exception {
		return get("/CocoApp/MobileApp/MOBILE_BOOKINGHISTORY.aspx?CALLERID=" + mobile);
	}

	/** The page's list once it holds its rows and shows the first two. */
	static ListView rows(MainActivity page, int list, int count) throws Exception {
		ListView rows = (ListView) page.findViewById(list);
		// Both the adapter count and at least two laid-out children are needed before
		// `getChildAt(0)` and `getChildAt(1)` can be read.
		waitFor(() -> rows.getCount() == count && rows.getChildCount() >= 2);
		return rows;
	}

	@Test
	public void myBookingsListsPendingRidesAndCancelsTheTappedOne() throws Exception {
		customer("9844000001", "NA");
		String number = booking("9844000001");
		String second = booking("9844000001");
		booking("9844000001");
		MainActivity page = menu(login("9844000001"), R.id.menu_mybookings, MainActivity.class);
		Thread.sleep(1500); // the phone is busy while the bookings come in
		ListView rows = rows(page, R.id.list_data, 3);
		// The second booking in row 1 shows the rows come in booking order.
		assertEquals(second, text(rows.getChildAt(1), R.id.bookingno));
		// Tapping row 0 opens the cancel screen with the first booking's number, pickup and time
		// as extras.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Canceljob_activity cancel = started(Canceljob_activity.class);
		assertEquals("Booking No: " + number, text(cancel, R.id.textView_canceljobno));
		assertEquals("Pickup: Connaught Place", text(cancel, R.id.textView_canceladd));
		assertEquals("Pickup time: 16-Dec-2026 10:30 AM", text(cancel, R.id.textView_canceltime));
		click(cancel, R.id.button_canceljob);
		waitFor(() -> cancel.isFinishing());
		assertEquals("Booking cancelled", ShadowToast.getTextOfLatestToast());
		// A cancelled booking is recorded with rating 0.
		assertTrue(history("9844000001").contains("*Cancelled*0|"));
		// The activity's views remain after finishing; cancelling the same job again does not get
		// "1" back, so the failure toast appears.
		click(cancel, R.id.button_canceljob);
		waitFor(() -> "Booking could not be cancelled".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void historyShowsStatusAndRatingAndRatesACompletedTrip() throws Exception {
		customer("9844000002", "NA");
		get("/Driver/COMPLETETRIP.aspx?KM=4&JOBNO=" + booking("9844000002"));
		get("/CocoApp/MobileApp/MOBILE_CANCELBOOKING.aspx?JOBNO=" + booking("9844000002"));
		booking("9844000002");
		MainActivity home = login("9844000002");
		// The home page first opens rating for the last completed trip; consuming that start lets
		// `menu` pick up the history page next.
		started(Ratinglastjop.class);
		MainActivity page = menu(home, R.id.menu_history, MainActivity.class);
		Thread.sleep(1500); // the phone is busy while the bookings come in
		ListView rows = rows(page, R.id.list_data_history, 3);
		assertEquals("Completed", text(rows.getChildAt(0), R.id.textViewbookingstatus));
		assertEquals("Cancelled", text(rows.getChildAt(1), R.id.textViewbookingstatus));
		// Rows that are not completed hide their rating bar.
		assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById(R.id.ratingBar_job).getVisibility());
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Dialog rate = ShadowDialog.getLatestDialog();
		rate.findViewById(R.id.declineButton_rate).performClick();
		// Submitting with no stars set is refused with a prompt, and the dialog stays open.
		assertEquals("Please rate your ride", ShadowToast.getTextOfLatestToast());
		((RatingBar) rate.findViewById(R.id.ratingBar_completejob)).setRating(4);
		((EditText) rate.findViewById(R.id.editText_suggestionrate)).setText("Smooth ride");
		rate.findViewById(R.id.declineButton_rate).performClick();
		// A successful rating closes the history page.
		waitFor(() -> page.isFinishing());
		assertTrue(history("9844000002").contains("*Completed*4.0|"));
	}

	@Test
	public void homePageAsksToRateTheLastCompletedTrip() throws Exception {
		customer("9844000003", "NA");
		// `COMPLETETRIP` answers with the fare, which the rating screen must show.
		assertEquals("176", get("/Driver/COMPLETETRIP.aspx?KM=8&JOBNO=" + booking("9844000003")));
		login("9844000003");
		Ratinglastjop rate = started(Ratinglastjop.class);
		assertEquals("176", text(rate, R.id.textbill));
		assertEquals("8", text(rate, R.id.textViewdist));
		click(rate, R.id.submitbutton);
		assertEquals("Please rate your ride", ShadowToast.getTextOfLatestToast());
		((RatingBar) rate.findViewById(R.id.ratingBar1)).setRating(5);
		click(rate, R.id.submitbutton);
		waitFor(() -> rate.isFinishing());
		assertTrue(history("9844000003").endsWith("*Completed*5.0"));
		// After rating, the server answers "0", which is one character, so `getlastjob` opens no
		// rating screen.
		assertEquals("0", get("/CocoApp/MobileApp/MOBILE_LASTJOBDETAILS.aspx?CALLERID=9844000003"));
	}
}
