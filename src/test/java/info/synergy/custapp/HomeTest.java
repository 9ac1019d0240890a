/*
 * Tests the home page's vehicle picker, nearby-vehicle list and fare dialogs, and the booking
 * form's date, time, name and promo-code checks. `homeWithRoute` registers and logs in a customer,
 * types the pickup and drop, and makes the book-now fragment's geocoder resolve any address to
 * Saket. This way the drop coordinates come without a network. `pickDate` and `errorShown` drive
 * the date picker and read the app's custom error dialog. One test shifts the default time zone so
 * that local time reads 23:40, then restores it.
 */
package info.synergy.custapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Address;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {

	@Test
	public void vehicleStripListsNearbyVehiclesThenShowsTheFares() throws Exception {
		customer("9833000001", "NA");
		MainActivity home = login("9833000001");
		// The first tap on a type selects it and requests nearby vehicles; a second tap on the
		// same type opens its fare dialog.
		click(home, R.id.imageView_auto);
		// Matches `HomeFragment`'s format, one "number - distance km" line per vehicle.
		waitFor(() -> text(home, R.id.textView_nearby).equals("DL1RA1234 - 0.32 km\nDL1RA5678 - 1.44 km\n"));
		assertEquals("Auto", app.getJobType());
		click(home, R.id.imageView_auto);
		waitFor(() -> "Day Fare- (25) Night Fare- (35)".equals(dialogMessage()));
		click(home, R.id.imageView_suv);
		// No SUVs near the device, so the fallback text appears.
		waitFor(() -> text(home, R.id.textView_nearby).equals("No vehicles nearby"));
	}

	@Test
	public void vehicleGridHighlightsTheTappedTypeThenShowsItsFares() throws Exception {
		customer("9833000002", "NA");
		MainActivity home = login("9833000002");
		GridView grid = (GridView) home.findViewById(R.id.gridView_vehicle);
		// Child 2 is SEDAN in the grid's AUTO, HATCHBACK, SEDAN, SUV order.
		View sedan = grid.getChildAt(2);
		sedan.performClick();
		assertEquals("Sedan", app.getJobType());
		// A tapped cell switches to the highlight text color and the yellow image.
		assertEquals(0xfffbac03, ((TextView) sedan.findViewById(R.id.textView_vec)).getCurrentTextColor());
		ImageView image = (ImageView) sedan.findViewById(R.id.imageView_vec);
		assertEquals(R.drawable.sedanyellow, shadowOf(image.getDrawable()).getCreatedFromResId());
		sedan.performClick();
		waitFor(() -> "Day Fare- (80) Night Fare- (110)".equals(dialogMessage()));
	}

	static MainActivity homeWithRoute(String mobile) throws Exception {
		customer(mobile, "NA");
		MainActivity home = login(mobile);
		type(home, R.id.editText_pickup, "Connaught Place");
		type(home, R.id.editText_drop, "Saket");
		Address saket = new Address(Locale.US);
		saket.setLatitude(28.5245);
		saket.setLongitude(77.2066);
		BookNowFragment bookNow = (BookNowFragment) home.getSupportFragmentManager().findFragmentById(R.id.booknow_container);
		// The shadow geocoder returns Saket for every lookup.
		shadowOf(bookNow.geocoder).setFromLocation(Collections.singletonList(saket));
		return home;
	}

	static void pickDate(CompleteBooking_activity booking, Calendar date) {
		click(booking, R.id.textView_datedrop);
		// The tap opened this date picker, so it is the latest dialog.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the date-set callback so the date view is updated before the caller reads or
		// submits it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String errorShown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The app's error dialog shows its text in `textView_toastmessage`; with no dialog
		// showing, null is returned so `waitFor` keeps polling.
		TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.textView_toastmessage);
		return message == null ? null : message.getText().toString();
	}

	@Test
	public void bookLaterBooksTheRideForTheChosenDay() throws Exception {
		MainActivity home = homeWithRoute("9833000003");
		click(home, R.id.imageView_sedan);
		// opened at 23:40, it offers the twelve o'clock hour (25 minutes on) of the next day
		TimeZone zone = TimeZone.getDefault();
		// Minutes since midnight UTC, in the range 0 to 1439.
		long utcMinutes = System.currentTimeMillis() / 60000 % 1440;
		// The offset makes local time 23:40. For example, at 10:00 UTC (600 minutes) it is (1420 -
		// 600 + 1440) % 1440 = 820 minutes, i.e. UTC+13:40.
		TimeZone.setDefault(new SimpleTimeZone((int) ((23 * 60 + 40 - utcMinutes + 1440) % 1440) * 60000, "23:40"));
		CompleteBooking_activity booking;
		try {
			booking = click(home, R.id.btnbooklater, CompleteBooking_activity.class);
			// 25 minutes after 23:40 is 00:05, which shows as "12:" in 12-hour form.
			assertTrue(text(booking, R.id.textView_timedrop).startsWith("12:"));
			Calendar offered = Calendar.getInstance();
			offered.add(Calendar.MINUTE, 25);
			// The date view holds day-month-year with no padding and a trailing space, dated 25
			// minutes on, which is tomorrow.
			assertEquals(new SimpleDateFormat("d-M-yyyy ").format(offered.getTime()), text(booking, R.id.textView_datedrop));
		} finally {
			// Restored in `finally` so later tests run in the real zone even if an assertion
			// fails.
			TimeZone.setDefault(zone);
		}
		assertEquals("Sedan", text(booking, R.id.textView_cartypedrop));
		assertEquals("Saket", text(booking, R.id.textView_dropvalue));
		// the first of a later month: a date that sorts before today's as text
		Calendar later = Calendar.getInstance();
		later.add(Calendar.MONTH, 2);
		later.set(Calendar.DAY_OF_MONTH, 1);
		pickDate(booking, later);
		click(booking, R.id.button_jobsubmit);
		waitFor(() -> "Thanks! Your Booking has been Accepted.".equals(dialogMessage()));
		String pending = get("/CocoApp/MobileApp/MOBILE_LASTBOOKING.aspx?CALLERID=9833000003");
		// A pending booking reads "number*name*pickup*drop*date", with the date as two-digit day,
		// month abbreviation, year and 12-hour time.
		assertTrue(pending, pending.matches("\\d+\\*Asha\\*Connaught Place\\*Saket\\*01-\\w{3}-\\d{4} \\d\\d:\\d\\d [AP]M"));
		// The drop latitude comes from the shadow geocoder; the pickup latitude comes from the
		// simulated GPS fix.
		assertEquals("28.5245", app.getDropLatitute());
		assertEquals("28.6315", app.getPickupLatitute());
	}

	@Test
	public void bookingRefusesAPastDateAnEmptyNameAndAnUnknownPromoCode() throws Exception {
		MainActivity home = homeWithRoute("9833000004");
		CompleteBooking_activity booking = click(home, R.id.btnbookNow, CompleteBooking_activity.class);
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		pickDate(booking, yesterday);
		click(booking, R.id.button_jobsubmit);
		assertEquals("Back Date and Time not Allowed. Please Select Correct Time or Date", errorShown());
		pickDate(booking, Calendar.getInstance());
		click(booking, R.id.textView_timedrop);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// 00:00 today is already past, so it is refused just like yesterday.
		time.updateTime(0, 0);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(booking, R.id.button_jobsubmit);
		assertEquals("Back Date and Time not Allowed. Please Select Correct Time or Date", errorShown());
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		pickDate(booking, tomorrow);
		// An empty name is caught on the phone with a toast, before any request.
		type(booking, R.id.editText_namedrop, "");
		click(booking, R.id.button_jobsubmit);
		assertEquals("Please Enter name and number", ShadowToast.getTextOfLatestToast());
		type(booking, R.id.editText_namedrop, "Asha");
		type(booking, R.id.editText_promocodedrop, "NOSUCHCODE");
		click(booking, R.id.button_jobsubmit);
		waitFor(() -> "Booking not Confirm. Please Try Again".equals(errorShown()));
		// "0" means no pending booking, so the refused promo code created nothing on the server.
		assertEquals("0", get("/CocoApp/MobileApp/MOBILE_LASTBOOKING.aspx?CALLERID=9833000004"));
		// Pointing the app at NO_SERVER makes the request fail, and the same refusal message must
		// appear.
		app.setServerUrl(NO_SERVER);
		click(booking, R.id.button_jobsubmit);
		waitFor(() -> "Booking not Confirm. Please Try Again".equals(errorShown()));
	}
}
