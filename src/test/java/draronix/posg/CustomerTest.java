/*
 * Tests the two ways a cashier gives a customer id: scanning a QR code and typing it on the input
 * screen. scan draws a QR code with ZXing into a PNG in the temporary folder, hands its path over
 * through the system property camera.frame, opens the scan screen from the basket and calls
 * surfaceCreated on its preview by hand; closeCamera calls surfaceDestroyed and clears the
 * property after each test. basket turns one customer button setting on and stores an earlier
 * customer before logging in.
 */
package draronix.posg;

import static draronix.posg.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class CustomerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private SurfaceView preview;

	@After
	public void closeCamera() {
		if (preview != null) {
			// Only a test that ran scan has a preview; each callback gets surfaceDestroyed, the
			// counterpart of the surfaceCreated call in scan.
			for (SurfaceHolder.Callback callback : holder().getCallbacks()) {
				callback.surfaceDestroyed(holder());
			}
		}
		// So the frame path does not reach the next test.
		System.clearProperty("camera.frame");
	}

	private ShadowSurfaceView.FakeSurfaceHolder holder() {
		return ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder();
	}

	/** Logs in with this customer button's setting on and an earlier customer, and opens the basket. */
	private static Activity basket(String buttonSetting, String customerId, String customerName) {
		Activity picker = AppScreen.launch();
		// Written before login and before the basket opens, so the basket starts with this button
		// setting and customer.
		settings().update(buttonSetting, "true");
		settings().update("customer_id", customerId);
		settings().update("customer_name", customerName);
		login("user1", "1234");
		press(picker, "Basket");
		return next(picker);
	}

	/**
	 * Shows the QR code picture to the camera of the scan screen that the basket opens, with an
	 * earlier customer on the basket.
	 */
	private Activity scan(String qrText) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage picture = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 240; x++) {
			// Each cell of the 240 × 240 matrix becomes one pixel, black when set and white when
			// not.
			for (int y = 0; y < 240; y++) {
				picture.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		File frame = folder.newFile("qr.png");
		ImageIO.write(picture, "png", frame);
		System.setProperty("camera.frame", frame.getPath());

		Activity basket = basket("scan_qrcode", "CU-5150", "Aminah Yusof");
		// With scan_qrcode on, the basket shows the Scan button.
		assertEquals(View.VISIBLE, basket.findViewById(R.id.buttonGetCustomerId).getVisibility());
		press(basket, "Scan");
		Activity scanner = next(basket);
		preview = (SurfaceView) scanner.findViewById(R.id.surface_view);
		// The fake holder is driven by hand: each callback gets surfaceCreated as a real surface
		// would give it.
		for (SurfaceHolder.Callback callback : holder().getCallbacks()) {
			callback.surfaceCreated(holder());
		}
		// Decoding ends asynchronously, so the test waits for barcode_value to be filled.
		waitFor(() -> !text(scanner, R.id.barcode_value).isEmpty());
		return scanner;
	}

	@Test
	public void scannedMemberCodeIsStoredOnceAndAcceptShowsItOnTheBasket() throws Exception {
		Activity scanner = scan("Name=Ali|UserId=M1001|Tier=Gold");

		assertEquals("Name=Ali|UserId=M1001|Tier=Gold", text(scanner, R.id.barcode_value));
		// M1001 is the UserId value of the pipe-separated key=value text.
		assertEquals("M1001", text(scanner, R.id.editTextCustomerId));
		assertEquals("M1001", setting("customer_id"));
		assertEquals(View.VISIBLE, scanner.findViewById(R.id.buttonAcceptCustomerId).getVisibility());

		((EditText) scanner.findViewById(R.id.editTextCustomerId)).setText("typed");
		// Time for further frames to decode; the typed id must survive, since a code is stored
		// only once.
		Thread.sleep(400);
		AppScreen.settle();
		assertEquals("typed", text(scanner, R.id.editTextCustomerId));

		press(scanner, "Accept");
		// Accept opens the basket, which shows the scanned id.
		assertEquals("M1001", text(next(scanner), R.id.textCustomerId));
	}

	@Test
	public void codeWithoutUserIdStoresNoCustomerAndShowsTheRawText() throws Exception {
		Activity scanner = scan("Name=Ali|Tier=Gold");

		// Without a UserId the earlier CU-5150 is cleared and the field shows the raw text.
		assertEquals("", setting("customer_id"));
		assertEquals("Name=Ali|Tier=Gold", text(scanner, R.id.editTextCustomerId));
	}

	@Test
	public void manualEntryPrefillsStoresResetsAndGoesBackWithoutStoring() {
		Activity basket = basket("input_customer", "C7", "Old Name");
		press(basket, "Customer");
		Activity input = next(basket);
		assertEquals("C7", text(input, R.id.editTextInputCustomerId));
		assertEquals("Old Name", text(input, R.id.editTextInputCustomerName));

		press(input, "Reset");
		assertEquals("", text(input, R.id.editTextInputCustomerId));
		// Reset clears only the form, not the stored customer.
		assertEquals("C7", setting("customer_id"));
		((EditText) input.findViewById(R.id.editTextInputCustomerId)).setText("M2002");
		press(input, "Back");
		// Back leaves without storing the typed id.
		assertEquals("C7", setting("customer_id"));

		input = AppScreen.open(new android.content.Intent(input, InputCustomerIdActivity.class));
		((EditText) input.findViewById(R.id.editTextInputCustomerId)).setText("M2002");
		((EditText) input.findViewById(R.id.editTextInputCustomerName)).setText("Siti");
		press(input, "Accept");
		basket = next(input);
		assertEquals("M2002", text(basket, R.id.textCustomerId));
		// Accept stores both values and the basket shows them.
		assertEquals("Siti", text(basket, R.id.textCustomerName));

		new ItemDb(basket).insertItem("BURGER AYAM", 1, 1.50, 0, 0, "S");
		press(basket, "Check Out");
		java.util.List<String> rows = rows(next(basket), R.id.checkOutList);
		// The membership number is the last receipt row.
		assertEquals("MEMBERSHIP NO. | M2002", rows.get(rows.size() - 1));
	}

	@Test
	public void aScanAPaidSaleAndClearAllEachBlankTheEarlierCustomerName() throws Exception {
		Activity scanner = scan("UserId=LOY-22001");
		press(scanner, "Accept");
		Activity basket = next(scanner);
		assertEquals("LOY-22001", text(basket, R.id.textCustomerId));
		// The scan blanks the earlier customer name Aminah Yusof.
		assertEquals("", text(basket, R.id.textCustomerName));

		settings().update("customer_name", "Aminah Yusof");
		new ItemDb(basket).insertItem("BURGER AYAM", 1, 1.50, 0, 0, "S");
		press(basket, "Check Out");
		Activity checkout = next(basket);
		CheckOutTest.payCash(checkout, "2");
		press(checkout, "Back");
		basket = next(checkout);
		// Paying and going back blanks the name again.
		assertEquals("", text(basket, R.id.textCustomerName));

		settings().update("customer_name", "Aminah Yusof");
		menu(basket, R.id.menuClearAll);
		confirm(dialog());
		// Clear All, once confirmed, blanks it too.
		assertEquals("", text(next(basket), R.id.textCustomerName));
	}
}
