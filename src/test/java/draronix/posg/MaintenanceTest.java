/*
 * Drives the product maintenance, product picture, settings, about and text-only product screens
 * as a user would, through the Screens helpers. Each step follows the activity the last screen
 * started via next(), then checks both what the screen shows and what the product or setting
 * tables now hold. maintenance() reaches the picture product list through the basket's menu, so
 * any test using it starts from the state BackOfficeTest.basket() leaves. The test methods do not
 * depend on each other's data, since Robolectric runs each one in a fresh application.
 */
package draronix.posg;

import static draronix.posg.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {

	/**
	 * Opens the basket, picks the product-list entry from its popup menu and opens the activity
	 * the basket started in response.
	 */
	static Activity maintenance() {
		Activity basket = BackOfficeTest.basket();
		menu(basket, R.id.menuProductList);
		return next(basket);
	}

	/**
	 * Casts the view to EditText, so an id that names another kind of view fails with a
	 * ClassCastException; setText also fires any text watchers the screen has attached.
	 */
	static void type(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	@Test
	public void productsAreAddedEditedAndDeletedAndReadonlyOnesAreLocked() {
		Activity list = maintenance();
		ProductDb products = new ProductDb(list);
		// Inserts one product marked "readonly" and one with an empty status; the readonly one is
		// the product whose detail screen is checked as locked at the end of this test.
		products.insertItem("AM", "AIR MINERAL", "500 ml", "R", 1.20, 3, 1, "readonly");
		products.insertItem("NL", "NASI LEMAK", "Coconut rice", "S", 3.50, 1, 0, "");
		// Opens a fresh list screen so that its rows are built after the two inserts.
		list = AppScreen.open(new Intent(list, ProductImageListActivity.class));
		List<String> rows = rows(list, R.id.productList);
		// Row text is name, description, and price with two decimals after "RM"; seven rows in all
		// (five seeded plus two), and AIR MINERAL is the last of them at index 6.
		assertEquals("NASI LEMAK | Coconut rice | RM 3.50", rows.get(0));
		assertEquals("AIR MINERAL | 500 ml | RM 1.20", rows.get(6));

		press(list, "Add");
		Activity detail = next(list);
		// Add opens an empty detail screen, and Delete stays hidden because there is nothing
		// stored to delete yet.
		assertEquals("", text(detail, R.id.editTextProductName));
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.buttonDeleteProduct).getVisibility());
		type(detail, R.id.editTextProductId, "TH");
		type(detail, R.id.editTextProductName, "teh tarik");
		type(detail, R.id.editTextProductUnitPrice, "2.2");
		type(detail, R.id.editTextCategorySeq, "1");
		type(detail, R.id.editTextItemSeq, "6");
		press(detail, "Save");
		// The name was typed in lower case but is stored upper-cased, with status "updated" and
		// category "S", even though no category was typed.
		Product tea = products.getItemByID("TH");
		assertEquals("TEH TARIK", tea.getName());
		assertEquals("updated", tea.getStatus());
		assertEquals("S", tea.getCategoryId());
		list = next(detail);
		// With TH added there are eight rows and the new product takes index 6; the row has no
		// description part because none was typed.
		assertEquals("TEH TARIK | RM 2.20", rows(list, R.id.productList).get(6));

		// Tapping the same row reopens TH with its id filled in, so Save now edits the stored
		// product rather than adding a new one.
		tapRow(list, R.id.productList, 6);
		detail = next(list);
		assertEquals("TH", text(detail, R.id.editTextProductId));
		type(detail, R.id.editTextProductUnitPrice, "2.4");
		press(detail, "Save");
		// "2.4" is stored as the double 2.40; the 1e-9 tolerance absorbs binary rounding.
		assertEquals(2.40, products.getItemByID("TH").getUnitPrice(), 1e-9);

		list = next(detail);
		tapRow(list, R.id.productList, 6);
		detail = next(list);
		press(detail, "Delete");
		// The product is removed only once the confirmation dialog's positive button is pressed.
		confirm(dialog());
		assertNull(products.getItemByID("TH"));
		list = next(detail);

		// With TH gone, index 6 is the readonly AIR MINERAL again, and its screen hides Save and
		// Delete and disables editing.
		tapRow(list, R.id.productList, 6);
		detail = next(list);
		assertEquals("AIR MINERAL", text(detail, R.id.editTextProductName));
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.buttonSaveProduct).getVisibility());
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.buttonDeleteProduct).getVisibility());
		assertFalse(detail.findViewById(R.id.editTextProductName).isEnabled());
	}

	@Test
	public void pickedOrPhotographedPictureIsSavedAsJpegAndStoredWithTheProduct() {
		Activity list = maintenance();
		// Row 0 of the list is the product stored under id "BA", as the check after Save shows.
		tapRow(list, R.id.productList, 0);
		Activity detail = next(list);

		Uri picked = Uri.parse("content://media/external/images/media/7");
		// A 32×32 bitmap is compressed to PNG and registered as the content behind the picked URI,
		// so the app's content resolver reads real image bytes.
		Bitmap source = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		source.compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(detail.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		// Tapping the picture opens a chooser dialog: item 0 starts the gallery pick, item 1 the
		// camera.
		detail.findViewById(R.id.iv).performClick();
		shadowOf(dialog()).clickOnItem(0);
		Intent gallery = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// Returning the picked URI makes the screen decode it and write a non-empty JPEG under a
		// posImages folder, whose path it keeps in imageFileName.
		shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		String galleryFile = ((ProductDetailActivity) detail).imageFileName;
		assertTrue(galleryFile, galleryFile.endsWith(".jpg") && galleryFile.contains("/posImages/"));
		assertTrue(new File(galleryFile).length() > 0);

		detail.findViewById(R.id.iv).performClick();
		shadowOf(dialog()).clickOnItem(1);
		Intent camera = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result carries the bitmap itself in the "data" extra; saving it produces a
		// second file whose name differs from the gallery one.
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", source));
		String cameraFile = ((ProductDetailActivity) detail).imageFileName;
		assertNotEquals(galleryFile, cameraFile);
		assertTrue(new File(cameraFile).exists());
		assertNotNull(((ImageView) detail.findViewById(R.id.iv)).getDrawable());

		press(detail, "Save");
		// Save stores the latest image path, the camera one, with the product.
		assertEquals(cameraFile, new ProductDb(detail).getItemByID("BA").getImageFileName());
		list = next(detail);
		ListView rows = (ListView) list.findViewById(R.id.productList);
		ImageView picture = (ImageView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.imageProduct);
		// The list loads row pictures off the main thread, so the test polls until the drawable is
		// set instead of checking at once.
		waitFor(() -> picture.getDrawable() != null);
	}

	@Test
	public void cashierSeesNamedSettingsAdminSeesAllAndAnEditIsStoredAndShown() {
		Activity basket = BackOfficeTest.basket();
		// Opens the settings screen and taps the top_title row, which shows an edit dialog.
		Activity settings = BackOfficeTest.tapSetting(basket, "top_title");
		List<String> rows = rows(settings, R.id.settingsList);
		// A cashier sees settings under readable labels, and rows such as cashier_id are left out.
		assertEquals("Company Name | SAMPLE EATERY", rows.get(0));
		assertFalse(rows.toString().contains("cashier_id"));

		fill(dialog(), R.id.editTextSettingValue, "KEDAI ALI");
		confirm(dialog());
		assertEquals("KEDAI ALI", setting("top_title"));
		// After confirming, the value is written to the settings table and the list is refreshed
		// to show the new title.
		assertTrue(rows(settings, R.id.settingsList).contains("Top Title | KEDAI ALI"));
		press(settings, "Back");
		Activity back = next(settings);
		assertEquals("KEDAI ALI", text(back, R.id.titleMainActivity));
		for (Class<? extends Activity> screen : Arrays.asList(ProductImageSelectActivity.class, CheckOutActivity.class,
				TransactionListActivity.class, SettingsActivity.class, ProductImageListActivity.class)) {
			// The first text in each listed screen's view tree is the stored title, so every one
			// of them reads it from the settings.
			assertEquals("KEDAI ALI", AppScreen.texts(AppScreen.open(new Intent(back, screen)).getWindow().getDecorView()).get(0));
		}

		// Setting cashier_id to "admin" directly makes a freshly opened settings screen list every
		// key by its raw name, cashier_id included.
		settings().update("cashier_id", "admin");
		assertTrue(rows(AppScreen.open(new Intent(back, SettingsActivity.class)), R.id.settingsList).contains("cashier_id | admin"));
	}

	@Test
	public void aboutOpensFromTheBasketAndThePickerAndItsButtonClosesIt() {
		Activity picker = loggedIn("user1", "1234");
		press(picker, "About");
		Activity about = next(picker);
		assertTrue(about instanceof AboutActivity);
		press(picker, "Basket");
		Activity basket = next(picker);
		press(basket, "About");
		about = next(basket);
		assertTrue(about instanceof AboutActivity);
		press(about, "Close");
		// Close finishes the about screen rather than starting another one.
		assertTrue(about.isFinishing());
	}

	@Test
	public void textProductScreensListProductsAndOpenTheirDetailScreens() {
		Activity start = AppScreen.launch();
		Activity list = AppScreen.open(new Intent(start, ProductListActivity.class));
		// The text-only list shows name and price without "RM", and its price is not padded to two
		// decimals.
		assertEquals("BURGER AYAM | 1.50", rows(list, R.id.productList).get(0));
		tapRow(list, R.id.productList, 1);
		Activity detail = next(list);
		assertEquals("BURGER DAGING", text(detail, R.id.editTextProductName));
		list = AppScreen.open(new Intent(start, ProductListActivity.class));
		press(list, "Add");
		detail = next(list);
		assertTrue(detail instanceof ProductDetailActivity);
		assertEquals("", text(detail, R.id.editTextProductId));

		Activity select = AppScreen.open(new Intent(start, ProductSelectActivity.class));
		assertEquals(5, rows(select, R.id.productList).size());
		tapRow(select, R.id.productList, 3);
		Activity item = next(select);
		assertEquals("BURGER AYAM SPECIAL", text(item, R.id.editTextName));
		// The price is shown as Double.toString gives it, so 2.50 appears as "2.5".
		assertEquals("2.5", text(item, R.id.editTextUnitPrice));
	}
}
