/*
 * Tests the app's Bluetooth printing against Robolectric's shadow adapter: pair() sets the bonded
 * devices, and the app opens a socket to the one whose name matches the printer_name setting.
 * feed() starts a background reader that polls the app's current socket and appends everything
 * written to it into paper. printed() waits for an expected tail, then returns and clears paper,
 * so each check sees one print job. grantBluetooth runs before every test, and stopRoll interrupts
 * the reader afterwards.
 */
package draronix.posg;

import static draronix.posg.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

	/** What the printer received, read off the app's socket on a thread of its own. */
	final StringBuffer paper = new StringBuffer();
	/**
	 * Holds the reader most recently started by feed; it stays null in tests that print nothing,
	 * and stopRoll interrupts only this one.
	 */
	Thread roll;

	@Before
	public void grantBluetooth() {
		// Grants the Bluetooth permissions and enables the adapter, so the app's Bluetooth calls
		// are not refused for a missing permission or a disabled adapter.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
				Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_CONNECT);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	@After
	public void stopRoll() {
		if (roll != null) {
			roll.interrupt();
		}
	}

	/**
	 * Each name gets an address ending in its index in the argument list, and setBondedDevices
	 * replaces the whole paired set.
	 */
	static void pair(String... names) {
		Set<BluetoothDevice> devices = new HashSet<BluetoothDevice>();
		for (int i = 0; i < names.length; i++) {
			BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:0" + i);
			shadowOf(device).setName(names[i]);
			devices.add(device);
		}
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(devices);
	}

	/** Reads whatever the app writes to the socket that the printer holds now. */
	void feed(Supplier<BluetoothPrinter> printer) {
		// The socket is read through printer.get() on every pass because the app sets mmSocket
		// only when it connects, and the sink is taken again whenever that socket changes.
		roll = new Thread(() -> {
			BluetoothSocket socket = null;
			InputStream sink = null;
			byte[] buffer = new byte[512];
			while (!Thread.currentThread().isInterrupted()) {
				try {
					if (printer.get().mmSocket != socket) {
						socket = printer.get().mmSocket;
						sink = ((ShadowBluetoothSocket) shadowOf(socket)).getOutputStreamSink();
					}
					// Checking available() before reading keeps read() from blocking, so an
					// interrupt is seen within about 5 ms of the sleep.
					if (sink != null && sink.available() > 0) {
						int n = sink.read(buffer);
						// Reads at most 512 bytes at a time and decodes them as US-ASCII, matching
						// the plain-text receipts checked below.
						paper.append(new String(buffer, 0, n, "US-ASCII"));
					} else {
						Thread.sleep(5);
					}
				} catch (InterruptedException e) {
					// An interrupt that lands during sleep ends the thread here; one that lands
					// between passes is caught by the loop condition.
					return;
				} catch (Exception e) {
					// Any other failure is rethrown and ends the reader thread.
					throw new IllegalStateException(e);
				}
			}
		});
		// As a daemon thread, a reader that was never interrupted does not keep the JVM running.
		roll.setDaemon(true);
		roll.start();
	}

	String printed(String last) {
		// Blocks until the expected tail has arrived, then clears paper so the next call starts
		// empty; StringBuffer is used because the reader thread appends to it concurrently.
		waitFor(() -> paper.toString().contains(last));
		String text = paper.toString();
		paper.setLength(0);
		return text;
	}

	@Test
	public void receiptAfterPaymentPrintsTheSaleAndAReprintKeepsItsNumber() {
		// "SGT-B58V" is the printer name seeded in settings on first start, so pairing it lets the
		// app connect.
		pair("SGT-B58V");
		Activity first = CheckOutTest.checkout();
		// customer_id is set before the screen opens, so this sale's receipt carries membership
		// number M1001.
		settings().update("customer_id", "M1001");
		CheckOutActivity checkout = (CheckOutActivity) AppScreen.open(new Intent(first, CheckOutActivity.class));
		feed(() -> checkout.printer);
		press(checkout, "Receipt");
		// Receipt before payment only shows a toast, and the receipt counter stays at "0".
		assertEquals("Please make payment first!", ShadowToast.getTextOfLatestToast());
		assertEquals("0", setting("receipt_number"));

		CheckOutTest.payCash(checkout, "10");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Receipt numbers are the two-digit year and month, a dash, and a four-digit counter, so
		// this first paid sale is number 0001 of the month.
		String number = new SimpleDateFormat("yyMM-").format(new Date()) + "0001";
		String receipt = printed("Thank You");
		assertTrue(receipt, receipt.startsWith("          SAMPLE EATERY\n"));
		assertTrue(receipt, receipt.contains("RECEIPT NO: " + number + "\n"));
		assertTrue(receipt, receipt.contains("CASHIER ID: user1\n"));
		// Lines are 32 characters wide: the name padded to 20, then quantity, amount and a tax
		// code. Totals 3.00 + 4.90 + 1.23 = 9.13 round to the nearest five sen, 9.15, and the
		// change is 10.00 − 9.15 = .85, printed without a leading zero.
		assertTrue(receipt, receipt.contains("--------------------------------\n\n"
				+ "BURGER AYAM          2    3.00 A\n"
				+ "PAKEJ BURGER         1    4.90 P\n"
				+ "AIR MINERAL          1    1.23  \n"
				+ "\n"
				+ "TOT SALES                 9.13\n"
				+ "TOT PAYABLE               9.13\n"
				+ "ROUNDED                   9.15\n"
				+ "PAID AMOUNT              10.00\n"
				+ "CHANGE                     .85\n"
				+ "\n"
				+ "PAYMENT BY                CASH\n"
				+ "MEMBERSHIP NO.           M1001\n\n\n"
				+ "            Thank You\n\n\n\n"));

		// A reprint of the same sale keeps its number and does not take a new one.
		press(checkout, "Receipt");
		assertTrue(printed("Thank You").contains("RECEIPT NO: " + number));

		CheckOutActivity nextSale = (CheckOutActivity) AppScreen.open(new Intent(checkout, CheckOutActivity.class));
		feed(() -> nextSale.printer);
		CheckOutTest.payCash(nextSale, "10");
		press(nextSale, "Receipt");
		// The next paid sale takes counter 0002, so the counter moves once per sale, not once per
		// print.
		assertTrue(printed("Thank You").contains("RECEIPT NO: " + number.replace("0001", "0002")));
	}

	@Test
	public void withAGstIdTheReceiptIsATaxInvoice() {
		pair("SGT-B58V");
		Activity first = CheckOutTest.checkout();
		// With a gst_id set, the header shows the GST id and a tax-invoice number instead of
		// "RECEIPT NO".
		settings().update("gst_id", "GST-0042");
		CheckOutActivity checkout = (CheckOutActivity) AppScreen.open(new Intent(first, CheckOutActivity.class));
		feed(() -> checkout.printer);
		CheckOutTest.payCash(checkout, "10");
		press(checkout, "Receipt");
		String receipt = printed("Thank You");
		assertTrue(receipt, receipt.contains("GST ID: GST-0042\n"));
		assertTrue(receipt, receipt.contains("TAX INVOICE: "));
		assertFalse(receipt, receipt.contains("RECEIPT NO"));
	}

	@Test
	public void salesReportPrintListsTheDaysSalesAndTheTotal() {
		pair("SGT-B58V");
		Activity checkout = CheckOutTest.checkout();
		CheckOutTest.payCash(checkout, "10");
		Activity basket = AppScreen.open(new Intent(checkout, MainActivity.class));
		menu(basket, R.id.menuSalesReport);
		TransactionListActivity report = (TransactionListActivity) next(basket);
		feed(() -> report.printer);
		press(report, "Print");

		// The sales report print ends with "---ooo---", which marks when the whole job has
		// arrived.
		String text = printed("---ooo---");
		String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
		String number = new SimpleDateFormat("yyMM-").format(new Date()) + "0001";
		// The stored date-time is split at its first space, into the date part and the time part.
		String[] sold = new TransactionDb(report).getTransactions().get(0).getDateTime().split(" ", 2);
		assertTrue(text, text.contains("          SAMPLE EATERY\n"));
		assertTrue(text, text.contains("Sales Date: " + today + "\n"));
		// Each sale prints its number, then the date plus a space left-justified in 20 columns,
		// two blanks and the amount right-justified in 8, then the time on its own line.
		assertTrue(text, text.contains("\n\n" + number + "\n" + String.format("%-20s%2s%8s\n%-20s\n", sold[0] + " ", "", "9.15", sold[1])));
		assertTrue(text, text.contains(String.format("%-20s%2s%8s\n", "TOTAL:", "", "9.15")));
	}

	@Test
	public void testPrinterPrintsTheTypedLinesCentredAndKeepsListening() throws Exception {
		pair("SGT-B58V");
		Activity basket = BackOfficeTest.basket();
		// The test_printer setting row opens the settings screen's next activity, the test printer
		// screen.
		TestPrinterActivity test = (TestPrinterActivity) next(BackOfficeTest.tapSetting(basket, "test_printer"));
		feed(() -> test.printer);
		((EditText) test.findViewById(R.id.testMessage)).setText("HELLO\nPRINTER TEST");
		press(test, "Print");
		// Output is a blank line, each typed line padded with leading spaces to centre it, then
		// three newlines; "PRINTER TEST" has twelve characters and gets ten spaces, which centres
		// it on a 32-column line.
		assertEquals("\n              HELLO\n          PRINTER TEST\n\n\n", printed("TEST\n\n\n"));

		// The printer answers with a line longer than the 1024-byte read buffer.
		OutputStream answer = ((ShadowBluetoothSocket) shadowOf(test.printer.mmSocket)).getInputStreamFeeder();
		// Feeds 1100 zero bytes and a newline into the app's socket input; join then waits up to a
		// second, and isAlive shows that the listening thread kept running after that line.
		answer.write(new byte[1100]);
		answer.write('\n');
		test.printer.workerThread.join(1000);
		assertTrue(test.printer.workerThread.isAlive());
	}

	@Test
	public void printerChoiceListsPairedDevicesMarksTheChosenOneAndStoresATap() {
		// Two devices are paired; the seeded printer_name setting already names SGT-B58V, so that
		// row starts out checked.
		pair("SGT-B58V", "OTHER-PRN");
		Activity basket = BackOfficeTest.basket();
		Activity devices = next(BackOfficeTest.tapSetting(basket, "printer_name"));
		ListView list = (ListView) devices.findViewById(R.id.deviceList);
		int chosen = position(list, "SGT-B58V");
		int other = position(list, "OTHER-PRN");
		// Reads back which drawable resource the row's check image was created from.
		assertEquals(R.drawable.checked, mark(list, chosen));
		assertEquals(R.drawable.empty, mark(list, other));

		// Tapping another device stores its name and redraws the marks, so the list is fetched
		// again before they are checked.
		tapRow(devices, R.id.deviceList, other);
		assertEquals("OTHER-PRN", setting("printer_name"));
		list = (ListView) devices.findViewById(R.id.deviceList);
		assertEquals(R.drawable.checked, mark(list, other));
		assertEquals(R.drawable.empty, mark(list, chosen));

		// A long press starts nothing at this point; after the two setting updates below, the same
		// long press opens the test printer screen.
		list.getOnItemLongClickListener().onItemLongClick(list, null, chosen, chosen + 1);
		assertNull(shadowOf(devices).getNextStartedActivity());

		settings().update("cashier_id", "290665");
		settings().update("printer_name", "SGT-B58V");
		devices = AppScreen.open(new Intent(basket, BTDeviceListActivity.class));
		list = (ListView) devices.findViewById(R.id.deviceList);
		list.getOnItemLongClickListener().onItemLongClick(list, null, chosen, chosen + 1);
		assertTrue(next(devices) instanceof TestPrinterActivity);
	}

	/**
	 * Scans the adapter's Device items by name and fails the test when none matches.
	 */
	static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((Device) list.getAdapter().getItem(i)).getName())) {
				return i;
			}
		}
		throw new AssertionError("No device " + name);
	}

	static int mark(ListView list, int position) {
		return shadowOf(list.getAdapter().getView(position, null, list).findViewById(R.id.imgDeviceCheck).getBackground())
				.getCreatedFromResId();
	}

	@Test
	public void withoutThePairedPrinterEveryPrintEndsWithoutOutput() {
		// Only a device with another name is paired, so the receipt, the sales report and the test
		// printer each leave mmSocket null and print nothing.
		pair("OTHER-PRN");
		CheckOutActivity checkout = (CheckOutActivity) CheckOutTest.checkout();
		CheckOutTest.payCash(checkout, "10");
		press(checkout, "Receipt");
		assertNull(checkout.printer.mmSocket);

		Activity basket = AppScreen.open(new Intent(checkout, MainActivity.class));
		menu(basket, R.id.menuSalesReport);
		TransactionListActivity report = (TransactionListActivity) next(basket);
		press(report, "Print");
		assertNull(report.printer.mmSocket);

		TestPrinterActivity test = (TestPrinterActivity) AppScreen.open(new Intent(basket, TestPrinterActivity.class));
		((EditText) test.findViewById(R.id.testMessage)).setText("HELLO");
		press(test, "Print");
		assertNull(test.printer.mmSocket);
	}
}
