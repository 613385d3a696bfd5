/*
 * Covers the first start and cashier login: seeding the database and settings, the login prompt on
 * the product picker, a successful login stored and shown, a wrong password leading to the failed
 * screen, and changing the user from the basket menu.
 */
package draronix.posg;

import static draronix.posg.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

	@Test
	public void firstStartSeedsTheDatabaseAndAsksForTheCashierOnThePicker() {
		Activity picker = AppScreen.launch();

		assertTrue(picker instanceof ProductImageSelectActivity);
		// First start seeds five products, and the picker lists all of them with BURGER AYAM
		// first.
		assertEquals(5, new ProductDb(picker).getItems().size());
		assertEquals(5, rows(picker, R.id.productList).size());
		assertEquals("BURGER AYAM | RM 1.50", rows(picker, R.id.productList).get(0));
		assertEquals("SAMPLE EATERY", setting("company_name"));
		assertEquals("SGT-B58V", setting("printer_name"));
		// api_url is seeded from the app's string resource.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.api_url), setting("api_url"));
		assertNotNull(new UserDb(picker).getUser("admin", "1234"));
		assertTrue(dialog().isShowing());
		assertNotNull(dialog().findViewById(R.id.editTextCashierId));
	}

	@Test
	public void knownCashierIsStoredAndShownOnPickerAndBasket() {
		Activity picker = loggedIn("user1", "1234");

		assertEquals("user1", setting("cashier_id"));
		assertEquals("user1", text(picker, R.id.itemSelectCashierId));
		assertFalse(picker.isFinishing());
		press(picker, "Basket");
		Activity basket = next(picker);
		assertEquals("user1", text(basket, R.id.itemListCashierId));
		assertFalse(dialog().isShowing());
	}

	@Test
	public void wrongPasswordClearsTheCashierAndTheFailedScreenLeadsBackToTheLogin() {
		// A wrong password clears cashier_id, finishes the picker and starts the login-failed
		// screen.
		Activity picker = loggedIn("user1", "9999");

		assertEquals("", setting("cashier_id"));
		assertTrue(picker.isFinishing());
		Activity failed = next(picker);
		assertTrue(failed instanceof LoginFailedActivity);
		// Back is ignored on the failed screen, so it does not finish; only "Login again" leaves
		// it.
		failed.onBackPressed();
		assertFalse(failed.isFinishing());
		press(failed, "Login again");
		Activity again = next(failed);
		// Login again opens a new picker, which asks for the cashier once more.
		assertTrue(again instanceof ProductImageSelectActivity);
		assertTrue(dialog().isShowing());
	}

	@Test
	public void changeUserOnTheBasketAsksAgainAndAWrongLoginThereFails() {
		Activity picker = loggedIn("user1", "1234");
		press(picker, "Basket");
		Activity basket = next(picker);

		menu(basket, R.id.menuChangeUser);
		// login fills the latest dialog, which here is the change-user prompt opened from the
		// menu.
		login("user2", "1234");
		assertEquals("user2", setting("cashier_id"));
		assertEquals("user2", text(basket, R.id.itemListCashierId));

		menu(basket, R.id.menuChangeUser);
		login("user2", "0000");
		assertEquals("", setting("cashier_id"));
		// A wrong password from the basket also clears the cashier and opens the failed screen.
		assertTrue(next(basket) instanceof LoginFailedActivity);
	}
}
