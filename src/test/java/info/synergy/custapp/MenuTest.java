/*
 * Opens each screen of the home page's menu after a login and checks it against the booking
 * server's answers: the fare chart, the coupon list, referral sharing, and the profile with its
 * credit redemption, save and logout. Screens that fetch data are polled with waitFor. Some tests
 * switch the app to NO_SERVER to see how a screen behaves when the server can't be reached.
 */
package info.synergy.custapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import info.synergy.custapp.adapter.Rowitemoffer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends AppTest {

	@Test
	public void fareChartShowsTheChosenCarTypesFares() throws Exception {
		customer("9855000001", "NA");
		FareChart_Activity chart = menu(login("9855000001"), R.id.menu_farechart, FareChart_Activity.class);
		// The fare arrives from the server after the screen opens, so the first value is waited
		// for. Choosing spinner position 2 starts a new fetch, and the other three labels are read
		// only after its minimum fare has replaced 25.
		waitFor(() -> text(chart, R.id.textView_miniFarevalue).equals("25"));
		((Spinner) chart.findViewById(R.id.spinner_cartype)).setSelection(2);
		waitFor(() -> text(chart, R.id.textView_miniFarevalue).equals("80"));
		assertEquals("12", text(chart, R.id.textView_perkilometervalue));
		assertEquals("110", text(chart, R.id.textView_nightValue));
		assertEquals("2", text(chart, R.id.textView_waitchrg_value));
	}

	@Test
	public void offersShowTheCoupons() throws Exception {
		customer("9855000002", "NA");
		MainActivity home = login("9855000002");
		OfferBox_activity offers = menu(home, R.id.menu_offers, OfferBox_activity.class);
		GridView grid = (GridView) offers.findViewById(R.id.gridView_offer);
		// Coupons come from MOBILE_COUPONLIST as CODE*Rs.value entries joined by |, in the order
		// of the server's LinkedHashMap, which is the data file's order. Two children means both
		// rows have been laid out.
		waitFor(() -> grid.getChildCount() == 2);
		// Each row's title holds the coupon value and its description holds the code.
		Rowitemoffer first = (Rowitemoffer) grid.getItemAtPosition(0);
		assertEquals("50", first.getTitle());
		assertEquals("FIRST50", first.getDesc());
		assertEquals("FIRST50", text(grid.getChildAt(0), R.id.textView_promovalue));
		assertEquals("RIDE100", text(grid.getChildAt(1), R.id.textView_promovalue));
		// With the server out of reach, the offers screen must still dismiss its progress dialog,
		// and this waits for that.
		app.setServerUrl(NO_SERVER);
		OfferBox_activity offline = menu(home, R.id.menu_offers, OfferBox_activity.class);
		waitFor(() -> !offline.dialog.isShowing());
	}

	/**
	 * Taps a share button and returns the activity it started, which is null when none was
	 * started.
	 */
	static Intent share(Shareoffer_activity share, int button) throws Exception {
		click(share, button);
		return shadowOf(share.getApplication()).getNextStartedActivity();
	}

	@Test
	public void shareButtonsShareTheReferralText() throws Exception {
		customer("9855000003", "NA");
		MainActivity home = login("9855000003");
		String serverUrl = app.getServerUrl();
		// Without a server the referral text never arrives, so a share tap only shows the wait
		// toast and starts nothing. The URL is restored before the second share screen opens.
		app.setServerUrl(NO_SERVER);
		Shareoffer_activity early = menu(home, R.id.menu_share, Shareoffer_activity.class);
		click(early, R.id.imagewhatapp);
		assertTrue(ShadowToast.showedToast("Please wait....."));
		assertNull(shadowOf(app).getNextStartedActivity());
		app.setServerUrl(serverUrl);
		Shareoffer_activity share = menu(home, R.id.menu_share, Shareoffer_activity.class);
		// promostring is set only once the referral text has arrived, so it is awaited. It must
		// quote the screen's own promocode.
		String text = waitFor(() -> share.promostring);
		assertTrue(text, text.contains(share.promocode));
		// The WhatsApp share goes through a chooser, which carries the real intent in
		// EXTRA_INTENT. The app appends its download link to the text after a space.
		Intent whatsapp = (Intent) share(share, R.id.imagewhatapp).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.whatsapp", whatsapp.getPackage());
		assertEquals(text + " taxiapp.example/apk.aspx", whatsapp.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("com.google.android.apps.plus", share(share, R.id.imagegoogleplus).getPackage());
		// Facebook gets the link as the sharer page's u parameter instead of as text. Mail puts
		// the bare text in the subject, and the message app gets text plus link in sms_body.
		assertEquals(Uri.parse("https://www.facebook.com/sharer/sharer.php?u=taxiapp.example/apk.aspx"),
				share(share, R.id.imagefacebook).getData());
		assertEquals(text, share(share, R.id.imagegmail).getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(text + " taxiapp.example/apk.aspx", share(share, R.id.imagemessage).getStringExtra("sms_body"));
		// With no Twitter app to start, the screen shows a toast instead.
		click(share, R.id.imagetwitter);
		assertEquals("Twitter app isn't found", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens the redeem dialog from the profile, fills in the amount and description, and presses
	 * declineButton, which submits them. With valid input this leads to the Success toast.
	 */
	static void redeem(ProfileFragment profile, String amount, String description) {
		click(profile, R.id.layoutredeem);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editTextdialog)).setText(amount);
		((EditText) dialog.findViewById(R.id.editText_description)).setText(description);
		dialog.findViewById(R.id.declineButton).performClick();
	}

	@Test
	public void profileShowsTheCreditBalanceAndRedeemsIt() throws Exception {
		customer("9855000004", "NA");
		// The server credits REFERRAL_CREDITS, which is 50, to the referrer when a referred number
		// is verified. The two customers made with this code therefore give the balance of 100
		// awaited below.
		String refcode = get("/CocoApp/MobileApp/MOBILE_GENERATEREFCODE.aspx?IMEI=1&MOBILE=9855000004&NAME=Asha").split("\\|")[0];
		customer("9855000005", refcode);
		customer("9855000006", refcode);
		ProfileFragment profile = menu(login("9855000004"), R.id.menu_profile, ProfileFragment.class);
		assertEquals("Asha", text(profile, R.id.textView_name));
		assertEquals("asha@mail.example", text(profile, R.id.editText_mailID));
		waitFor(() -> text(profile, R.id.textView_Crdbal).equals("100"));
		// These refusals are asserted at once, without waiting, so they are shown before any
		// request is made. The amount 99, the amount 10000000000 (beyond int range) and the
		// description Gift are all turned down.
		redeem(profile, "99", "Movie tickets");
		assertEquals("Enter Your Point", ShadowToast.getTextOfLatestToast());
		redeem(profile, "10000000000", "Movie tickets");
		assertEquals("Enter Your Point", ShadowToast.getTextOfLatestToast());
		redeem(profile, "100", "Gift");
		assertEquals("Enter Description", ShadowToast.getTextOfLatestToast());
		redeem(profile, "100", "Movie tickets");
		// Redeeming the whole 100 leaves MOBILE_MYCREDITS at 0, because the server subtracts any
		// amount between 1 and the balance.
		waitFor(() -> "Success".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", get("/CocoApp/MobileApp/MOBILE_MYCREDITS.aspx?IMEINO=1&MOBILENO=9855000004"));
	}

	@Test
	public void profileSavesTheCustomerAndLogsOut() throws Exception {
		customer("9855000007", "NA");
		MainActivity home = login("9855000007");
		ProfileFragment profile = menu(home, R.id.menu_profile, ProfileFragment.class);
		type(profile, R.id.editText_mailID, "asha.new@mail.example");
		click(profile, R.id.button_psave);
		// Saving closes the profile screen. The server's login answer starts with
		// name|mobile|email, so a fresh login with the customer's password secret shows that the
		// new address was stored.
		waitFor(() -> profile.isFinishing());
		assertTrue(get("/CocoApp/MobileApp/MOBILE_LOGIN.aspx?MOBILENO=9855000007&PASSWORD=secret&LAT=0&LON=0")
				.startsWith("Asha|9855000007|asha.new@mail.example|"));
		ProfileFragment again = menu(home, R.id.menu_profile, ProfileFragment.class);
		// Logout must finish the home page as well as the profile, which is why home was kept from
		// the login; the stored Token is cleared too.
		click(again, R.id.button_logout);
		started(LoginActivity.class);
		waitFor(() -> home.isFinishing() && again.isFinishing());
		assertEquals(null, again.getSharedPreferences("detail", 0).getString("Token", null));
	}
}
