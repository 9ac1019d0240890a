/*
 * Drives the login screen under Robolectric against the booking server that the AppTest base
 * reaches. One test follows the launcher into a successful login and checks the stored customer
 * details and the home page's widgets. The other walks through the form's checks in the order the
 * form makes them.
 */
package info.synergy.custapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

	@Test
	public void launcherLogsTheCustomerInToTheHomePage() throws Exception {
		customer("9822000001", "NA");
		// The launcher intent is resolved from the manifest, so this fails if another activity
		// takes the launcher entry.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
		MainActivity home = login("9822000001");
		assertEquals("Asha", app.getCustomerName());
		assertEquals("9822000001", app.getCustomerPhoneNo());
		assertEquals("358240051111110", app.getImei());
		assertNotNull(home.findViewById(R.id.gridView_vehicle));
		assertNotNull(home.findViewById(R.id.imageView_auto));
		assertNotNull(home.findViewById(R.id.btnbookNow));
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		customer("9822000002", "NA");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The mobile number is checked before the password: with both fields empty only the mobile
		// field gets an error, and the password error appears only once a number is typed.
		click(login, R.id.btnloginsubmit);
		assertEquals("Please enter mobile number", ((EditText) login.findViewById(R.id.editTextuserID)).getError().toString());
		type(login, R.id.editTextuserID, "9822000002");
		click(login, R.id.btnloginsubmit);
		assertEquals("Please enter password", ((EditText) login.findViewById(R.id.editTextpassword)).getError().toString());
		type(login, R.id.editTextpassword, "wrong");
		click(login, R.id.btnloginsubmit);
		// The server's MOBILE_LOGIN answers 0 for a wrong password, and the toast only follows
		// that round trip, so the test polls for it instead of asserting at once.
		waitFor(() -> "Please Check Username and Password".equals(ShadowToast.getTextOfLatestToast()));
	}
}
