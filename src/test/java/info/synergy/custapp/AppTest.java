/*
 * Base for Robolectric tests that drive the app's real screens against a local `BookingServer`.
 * Before each test, `device()` starts the server once per JVM on the port from the app's
 * `server_url`, and gives the phone a device id and a GPS fix. The helpers chain user actions:
 * `customer` registers and verifies through the server's pages, `login` types the credentials and
 * returns the home page, and `click`, `menu` and `started` follow each tap to the next activity.
 * `waitFor` idles the main looper repeatedly, because the app's worker threads deliver results by
 * posting to it.
 */
package info.synergy.custapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import info.synergy.custapp.adapter.ApplicationController;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.BookingServer;

/** The app on a device at Connaught Place, New Delhi, against the booking server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** Where no server listens: the phone has lost its connection. */
	static final String NO_SERVER = "127.0.0.1:1";
	/**
	 * Static and started lazily, so one server serves every test class in the run.
	 */
	static BookingServer server;
	ApplicationController app;

	@Before
	public void device() throws IOException {
		app = (ApplicationController) RuntimeEnvironment.getApplication();
		if (server == null) {
			// on this machine, where the app's server_url setting points
			String serverUrl = app.getString(R.string.server_url);
			server = BookingServer.start(Integer.parseInt(serverUrl.substring(serverUrl.indexOf(':') + 1)));
		}
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("358240051111110");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(28.6315);
		here.setLongitude(77.2167);
		// The fix is stamped with the current time.
		here.setTime(System.currentTimeMillis());
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
	}

	/** Runs the main looper until the app's worker threads have done what is waited for. */
	static <T> T waitFor(Callable<T> result) throws Exception {
		// Polls every 20 ms for up to 15 seconds; each round first runs whatever worker threads
		// have posted to the main looper, then checks.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = result.call();
			// Null and `Boolean.FALSE` mean keep waiting; any other value, including
			// `Boolean.TRUE`, ends the wait and is returned.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
		}
		throw new AssertionError("timed out waiting");
	}

	/** The activity the app starts next, created as Android would create it. */
	static <T extends Activity> T started(Class<T> type) throws Exception {
		// Waits because some starts come from worker threads. `getNextStartedActivity` removes the
		// intent from the queue, so successive calls see starts in order.
		Intent intent = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// `setup()` runs create, start and resume with the app's own intent, so its extras reach
		// the new activity.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static <T extends Activity> T click(Activity activity, int id, Class<T> next) throws Exception {
		click(activity, id);
		return started(next);
	}

	static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
		// Idling runs main-thread work the click posted, such as fragment transactions or dialogs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null while no dialog is showing, which keeps `waitFor` polling.
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** A page of the server stand-in, as the app (or the driver app) asks for it. */
	static String get(String path) throws IOException {
		try (InputStream in = new URL("http://127.0.0.1:" + server.port() + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static String smsCode(String mobile) {
		// Takes the first run of four digits in the SMS text; if there is none, `group()` throws
		// `IllegalStateException`.
		Matcher code = Pattern.compile("\\d{4}").matcher(server.sms.get(mobile));
		code.find();
		return code.group();
	}

	/** A verified customer (set up through the server, as the sign-up screens would). */
	static void customer(String mobile, String refcode) throws IOException {
		get("/CocoApp/MobileApp/MOBILE_REGISTRATION.aspx?IMEINO=1&MOBILENO=" + mobile
				+ "&NAME=Asha&EMAILID=asha@mail.example&PASSWORD=secret&ADDRRESS=Main%20Road&NATIONALITY=Indian&REFCODE=" + refcode);
		get("/CocoApp/MobileApp/MOBILE_CHECKVERICIATIONCODE.aspx?IMEINO=1&MOBILENO=" + mobile + "&VCODE=" + smsCode(mobile));
	}

	/** Logs a customer in from the launcher screen and returns the home page. */
	static MainActivity login(String mobile) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.editTextuserID, mobile);
		type(login, R.id.editTextpassword, "secret");
		// The password "secret" matches the one `customer` registers.
		return click(login, R.id.btnloginsubmit, MainActivity.class);
	}

	/** A menu page of the home page. */
	static <T extends Activity> T menu(MainActivity main, int item, Class<T> page) throws Exception {
		// The menu click goes through `onOptionsItemSelected`; My Bookings and History pages
		// arrive as `MainActivity` with EXTRA_PAGE.
		shadowOf(main).clickMenuItem(item);
		return started(page);
	}
}
