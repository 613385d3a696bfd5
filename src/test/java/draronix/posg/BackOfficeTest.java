/*
 * Checks the app's network jobs against a real BackOfficeServer, built from stubs/server and
 * started on PORT before each test, which writes what it receives into a temporary folder. Tests
 * reach the screens through the Screens helpers, start a job, then poll with waitFor and
 * AppScreen.settle because the jobs finish asynchronously. received reads the server's files back
 * so posts can be checked line by line, and the last test repeats every job with the server down.
 */
package draronix.posg;

import static draronix.posg.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
public class BackOfficeTest {

	/** The port of the string resource api_url. */
	static final int PORT = 18080;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	BackOfficeServer server;

	@Before
	public void startServer() throws Exception {
		// A new server and folder per test, so no received file or request log carries over.
		server = new BackOfficeServer(Paths.get("stubs/server"), folder.getRoot().toPath()).start(PORT);
	}

	@After
	public void stopServer() {
		// Null when a test has already stopped the server itself and cleared the field.
		if (server != null) {
			server.stop();
		}
	}

	/** Opens Settings from the basket and taps the row of this key. */
	static Activity tapSetting(Activity basket, String key) {
		menu(basket, R.id.menuSettings);
		Activity settings = next(basket);
		ListView list = (ListView) settings.findViewById(R.id.settingsList);
		// Rows are matched by setting key, not by position; no match fails the test with the key
		// named.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (key.equals(((Setting) list.getAdapter().getItem(i)).getKey())) {
				tapRow(settings, R.id.settingsList, i);
				return settings;
			}
		}
		throw new AssertionError("No setting row " + key);
	}

	/** Waits for this toast, then forgets it, so that the next wait needs a new one. */
	static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Without this reset a second wait for the same text, such as Error!, would pass on the
		// earlier toast.
		ShadowToast.reset();
	}

	static Activity basket() {
		Activity picker = loggedIn("user1", "1234");
		press(picker, "Basket");
		return next(picker);
	}

	List<String> received(String file) {
		Path path = folder.getRoot().toPath().resolve(file);
		try {
			// A file the server has not written yet counts as no posts, so size checks can poll
			// from 0.
			return Files.exists(path) ? Files.readAllLines(path) : Collections.<String>emptyList();
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	@Test
	public void settingsUpdateProductListInsertsNewProductsAndUpdatesKnownOnesReadonly() {
		Activity basket = basket();
		ProductDb products = new ProductDb(basket);
		// Kept to check below that the update changed BA in place instead of making a new row.
		int burgerId = products.getItemByID("BA").getId();

		tapSetting(basket, "get_product_list");
		confirm(dialog());
		// AM is absent until the download lands; settle then runs the task's remaining main-thread
		// work, such as the toast.
		waitFor(() -> products.getItemByID("AM") != null);
		AppScreen.settle();

		// The five products stored before (the stopped-server test still counts five) become
		// eight.
		assertEquals(8, products.getItems().size());
		Product burger = products.getItemByID("BA");
		assertEquals(burgerId, burger.getId());
		assertEquals(1.80, burger.getUnitPrice(), 1e-9);
		// The known product now carries the server's price and the status readonly.
		assertEquals("readonly", burger.getStatus());
		assertEquals("P", products.getItemByID("PK1").getCategoryId());
		assertEquals("Products Updated", ShadowToast.getTextOfLatestToast());
		Activity picker = AppScreen.open(new Intent(basket, ProductImageSelectActivity.class));
		assertTrue(rows(picker, R.id.productList).contains("NASI LEMAK | Coconut rice, sambal, egg | RM 3.50"));
	}

	@Test
	public void settingsUpdateUserListAddsNewUsersOnlyAndTheyCanLogIn() {
		Activity basket = basket();
		tapSetting(basket, "get_user_list");
		confirm(dialog());
		UserDb users = new UserDb(basket);
		waitFor(() -> users.getUser("siti") != null);
		AppScreen.settle();

		assertNotNull(users.getUser("user1", "1234"));
		// A known user keeps its stored password, so only new users are added.
		assertNull(users.getUser("user1", "changed"));
		assertEquals("Users Updated", ShadowToast.getTextOfLatestToast());
		menu(basket, R.id.menuChangeUser);
		login("siti", "5678");
		// The downloaded user can log in, and the login stores its id as cashier_id.
		assertEquals("siti", setting("cashier_id"));
	}

	@Test
	public void productScreensDownloadTheListOnUpdateAndOnFirstOpenOfAnEmptyTable() {
		Activity basket = basket();
		menu(basket, R.id.menuProductList);
		Activity maintenance = next(basket);
		press(maintenance, "Update");
		waitFor(() -> rows(maintenance, R.id.productList).size() == 8);

		// An empty table makes the text list download on its first open; it lists four rows, each
		// as name and price.
		new ProductDb(basket).clearItems();
		Activity textList = AppScreen.open(new Intent(basket, ProductListActivity.class));
		waitFor(() -> rows(textList, R.id.productList).size() == 4);
		assertEquals("BURGER AYAM | 1.80", rows(textList, R.id.productList).get(0));
	}

	@Test
	public void salesReportSendPostsTodaysSales() throws Exception {
		Activity checkout = CheckOutTest.checkout();
		CheckOutTest.payCash(checkout, "10");
		Activity basket = AppScreen.open(new Intent(checkout, MainActivity.class));
		menu(basket, R.id.menuSalesReport);
		Activity report = next(basket);

		press(report, "Send");
		confirm(dialog());
		waitForToast("Data Sent!");

		List<String> posts = received("transactions.jsonl");
		// One line per post; each is a JSON array of sales, here holding just this one.
		assertEquals(1, posts.size());
		JSONObject sale = new JSONArray(posts.get(0)).getJSONObject(0);
		assertEquals(setting("transaction_uuid"), sale.getString("uuid"));
		assertEquals("user1", sale.getString("cashier_id"));
		// The rounded payable of the 9.13 checkout basket, with no discount given.
		assertEquals(9.15, sale.getDouble("transaction_amount"), 1e-9);
		// No customer was set, so the id goes out empty.
		assertEquals("", sale.getString("customer_id"));
		assertEquals(new TransactionDb(report).getTransactions().get(0).getDateTime(), sale.getString("transaction_date"));
	}

	@Test
	public void customerSavePostsTheRecordAndNewStartsAnotherUuid() throws Exception {
		// The app is launched first, as a user would, and the customer screen is then opened
		// straight from it.
		Activity customer = AppScreen.open(new Intent(AppScreen.launch(), CustomerDataActivity.class));
		((EditText) customer.findViewById(R.id.editTextCustomerName)).setText("Ali");
		((EditText) customer.findViewById(R.id.editTextCustomerEmail)).setText("ali@example.com");
		((EditText) customer.findViewById(R.id.editTextCustomerTelephone)).setText("012-3456789");
		press(customer, "Save");
		confirm(dialog());
		// The post is asynchronous, so the test polls the server's file.
		waitFor(() -> received("customers.jsonl").size() == 1);

		press(customer, "New");
		// New clears the form; the next save must carry a different uuid.
		assertEquals("", text(customer, R.id.editTextCustomerName));
		((EditText) customer.findViewById(R.id.editTextCustomerName)).setText("吴美玲");
		press(customer, "Save");
		confirm(dialog());
		waitFor(() -> received("customers.jsonl").size() == 2);

		JSONObject first = new JSONObject(received("customers.jsonl").get(0));
		JSONObject second = new JSONObject(received("customers.jsonl").get(1));
		assertEquals("Ali", first.getString("name"));
		assertEquals("ali@example.com", first.getString("email"));
		assertEquals("012-3456789", first.getString("telephone"));
		assertEquals("吴美玲", second.getString("name"));
		assertNotEquals(first.getString("uuid"), second.getString("uuid"));
	}

	@Test
	public void productPicturesComeFromTheServerAndAMissingOneKeepsThePlaceholder() {
		Activity picker = loggedIn("user1", "1234");
		// NL has no picture on the server; the test expects its row at position 0 and BA at 5.
		new ProductDb(picker).insertItem("NL", "NASI LEMAK", "", "S", 3.50, 1, 10, "");
		picker = AppScreen.open(new Intent(picker, ProductImageSelectActivity.class));
		ListView list = (ListView) picker.findViewById(R.id.productList);
		ImageView missing = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.imageProduct);
		ImageView shown = (ImageView) list.getAdapter().getView(5, null, list).findViewById(R.id.imageProduct);

		// Each picture is requested as /images/ plus the product code and .png.
		waitFor(() -> server.requests.contains("GET /images/NL.png") && server.requests.contains("GET /images/BA.png"));
		// The downloaded picture replaces the ikaslogo placeholder, while the missing one keeps
		// it.
		waitFor(() -> shadowOf(shown.getDrawable()).getCreatedFromResId() != R.drawable.ikaslogo);
		assertEquals(R.drawable.ikaslogo, shadowOf(missing.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void withTheServerStoppedEachJobEndsWithoutStoringOrCrashing() throws Exception {
		server.stop();
		// Cleared so stopServer does not stop it again.
		server = null;
		Activity basket = basket();
		tapSetting(basket, "get_product_list");
		confirm(dialog());
		waitForToast("Error!");
		// The failed download leaves the five stored products as they were.
		assertEquals(5, new ProductDb(basket).getItems().size());

		tapSetting(basket, "get_user_list");
		confirm(dialog());
		waitForToast("Error!");
		assertNull(new UserDb(basket).getUser("siti"));

		menu(basket, R.id.menuProductList);
		press(next(basket), "Update");
		waitForToast("Error!");

		new ProductDb(basket).clearItems();
		AppScreen.open(new Intent(basket, ProductListActivity.class));
		waitForToast("Error!");

		menu(basket, R.id.menuSalesReport);
		Activity report = next(basket);
		press(report, "Send");
		confirm(dialog());
		waitForToast("Error!");
		// The report stays open and nothing reached the server.
		assertFalse(report.isFinishing());
		assertTrue(received("transactions.jsonl").isEmpty());

		Activity customer = AppScreen.open(new Intent(basket, CustomerDataActivity.class));
		// Save with an empty form still runs the upload and fails the same way.
		press(customer, "Save");
		confirm(dialog());
		waitForToast("Error!");
	}
}
