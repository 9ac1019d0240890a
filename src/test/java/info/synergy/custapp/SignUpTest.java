/*
 * Covers a new customer's path from the login screen through sign-up, the profile picture and code
 * verification to the home page, and also the forgotten-password screen. The booking server
 * records the last SMS to each number in server.sms and each uploaded picture in server.images.
 * The tests read codes and check uploads there. signUpScreen, fill and enter are the shared steps,
 * and fill must run before any submit that is meant to reach the server.
 */
package info.synergy.custapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SignUpTest extends AppTest {

	/** Login's link, then the forgotten-password screen's link to sign-up. */
	static Register_Activity signUpScreen() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Forgot_PassActivity forgot = click(login, R.id.textViewnewuser, Forgot_PassActivity.class);
		return click(forgot, R.id.textView_register, Register_Activity.class);
	}

	/**
	 * Fills every field of the form. An empty refcode is allowed, as the first test's successful
	 * sign-up shows.
	 */
	static void fill(Register_Activity form, String mobile, String mail, String refcode) {
		type(form, R.id.editTextfirstname, "Ravi Kumar");
		type(form, R.id.editTextmobilenumber, mobile);
		type(form, R.id.editText_email, mail);
		type(form, R.id.editText_password, "pass1");
		type(form, R.id.editTextlacaladd, "12 Park Street");
		type(form, R.id.editText_ID, "Indian");
		type(form, R.id.editText_refralcode, refcode);
	}

	@Test
	public void signUpSendsACodeAndOpensVerification() throws Exception {
		Register_Activity form = signUpScreen();
		fill(form, "9811000001", "ravi@mail.example", "");
		click(form, R.id.btnregtdata, Verification_code.class);
		// The server's register stores a fresh four-digit code (%04d, so 7 becomes 0007) and texts
		// it. server.sms keeps only the last text to each number.
		assertTrue(server.sms.get("9811000001").startsWith("Your verification code is "));
	}

	@Test
	public void signUpFormRefusesEmptyFieldsABadMailAndAnUnknownReferralCode() throws Exception {
		Register_Activity form = signUpScreen();
		click(form, R.id.btnregtdata);
		assertEquals("Please enter name", ((EditText) form.findViewById(R.id.editTextfirstname)).getError().toString());
		fill(form, "9811000002", "ravi.mail.example", "");
		// A mail address without @ is reported by a toast, not as a field error like the empty
		// name.
		click(form, R.id.btnregtdata);
		assertEquals("Please enter Email id", ShadowToast.getTextOfLatestToast());
		fill(form, "9811000002", "ravi@mail.example", "NOSUCH1");
		// An unknown referral code makes the server's register answer 0 before it creates the
		// customer or sends a code, so no SMS is recorded for this number.
		click(form, R.id.btnregtdata);
		waitFor(() -> "Referral Code/Mobile Number not matched.".equals(dialogMessage()));
		assertNull(server.sms.get("9811000002"));
	}

	/** The camera, as the profile picture's Camera button opens it. */
	Intent camera(Register_Activity form) throws Exception {
		// The picture chooser's negative button is the Camera choice. The capture intent it starts
		// is polled for, since it may not be started at once.
		click(form, R.id.textprofilepic);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		return waitFor(() -> shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void profilePictureFromTheCameraGoesToTheImageService() throws Exception {
		Register_Activity form = signUpScreen();
		type(form, R.id.editTextmobilenumber, "9811000003");
		// a photo with no storage to keep it in is not sent
		Path storage = Environment.getExternalStorageDirectory().toPath();
		// Pointing external storage at a folder that does not exist leaves the photo nowhere to
		// go. The progress bar must be hidden again and no image shown.
		ShadowEnvironment.setExternalStorageDirectory(storage.resolve("not-mounted/sdcard"));
		// A camera given no output file returns a small Bitmap in the data extra; this 64 by 48
		// one stands for that result in both attempts.
		Intent shot = new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		shadowOf(form).receiveResult(camera(form), Register_Activity.RESULT_OK, shot);
		assertEquals(View.GONE, form.findViewById(R.id.progressBarprofile).getVisibility());
		assertNull(((ImageView) form.findViewById(R.id.imageprofile)).getDrawable());
		ShadowEnvironment.setExternalStorageDirectory(storage);
		Intent camera = camera(form);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(form).receiveResult(camera, Register_Activity.RESULT_OK, shot);
		// The upload is a SOAP GetDriverImages call, which the server files under phone/sType. The
		// phone is the mobile typed above and the type is CI, so the key is 9811000003/CI.
		assertNotNull(waitFor(() -> server.images.get("9811000003/CI")));
	}

	@Test
	public void verificationOpensTheHomePageOnlyWithTheSentCode() throws Exception {
		Register_Activity form = signUpScreen();
		fill(form, "9811000004", "ravi@mail.example", "");
		click(form, R.id.btnregtdata);
		Verification_code verify = started(Verification_code.class);
		// Picks a code that cannot be the one sent: for a sent 0427 it enters 0000, and only if
		// 0000 was sent does it enter 1111. The server's verify compares the code exactly.
		enter(verify, "0000".equals(smsCode("9811000004")) ? "1111" : "0000");
		click(verify, R.id.button_codesubmit);
		waitFor(() -> "Verification code not matched".equals(dialogMessage()));

		// Clearing the number's last SMS makes sure the code read after the resend comes from the
		// new text, not the first one.
		server.sms.remove("9811000004");
		click(verify, R.id.resendcode);
		waitFor(() -> "Code sent".equals(ShadowToast.getTextOfLatestToast()));
		enter(verify, smsCode("9811000004"));
		click(verify, R.id.button_codesubmit, MainActivity.class);
	}

	/**
	 * Splits a code into the four one-character boxes. The code needs at least four characters,
	 * and substring(3) puts anything past the fourth into the last box.
	 */
	static void enter(Verification_code verify, String code) {
		type(verify, R.id.editText_fcode, code.substring(0, 1));
		type(verify, R.id.editText_scode, code.substring(1, 2));
		type(verify, R.id.editText_tcode, code.substring(2, 3));
		type(verify, R.id.editText_forthcode, code.substring(3));
	}

	@Test
	public void forgottenPasswordIsSentByTextToAKnownNumberOnly() throws Exception {
		customer("9811000005", "NA");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Forgot_PassActivity forgot = click(login, R.id.textViewnewuser, Forgot_PassActivity.class);
		// An empty number is caught in the app as a field error. An unregistered number reaches
		// the server, whose MOBILE_FORGOTPASSWORD answers 0, and the toast follows that round
		// trip.
		click(forgot, R.id.button_forgotsend);
		assertEquals("Please enter mobile number", ((EditText) forgot.findViewById(R.id.editText_forgotmobile)).getError().toString());
		type(forgot, R.id.editText_forgotmobile, "9811099999");
		click(forgot, R.id.button_forgotsend);
		waitFor(() -> "This mobile number is not registered".equals(ShadowToast.getTextOfLatestToast()));
		type(forgot, R.id.editText_forgotmobile, "9811000005");
		click(forgot, R.id.button_forgotsend);
		// For a known number the server texts the stored password and answers 1, and the screen
		// then closes.
		waitFor(() -> forgot.isFinishing());
		assertEquals("Your password is secret", server.sms.get("9811000005"));
	}
}
