/*
 * Pays two sales, moves the earlier one to yesterday by rewriting its date_text, then checks that
 * the sales report lists only today's sale with its total, and that picking yesterday's date lists
 * the other one.
 */
package draronix.posg;

import static draronix.posg.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SalesReportTest {

	@Test
	public void reportListsTheDaysSalesWithTotalAndThePickedDateShowsThatDay() {
		Activity checkout = CheckOutTest.checkout();
		CheckOutTest.payCash(checkout, "10");
		press(checkout, "Back");
		// Set after the first sale is paid, so only the second sale carries member M1001 and the
		// first shows as Walk-In.
		settings().update("customer_id", "M1001");
		Activity basket = next(checkout);
		// The second sale's line is inserted straight into the item table, then checked out and
		// paid with 2 against 1.50.
		new ItemDb(basket).insertItem("BURGER AYAM", 1, 1.50, 0, 0, "S");
		press(basket, "Check Out");
		checkout = next(basket);
		CheckOutTest.payCash(checkout, "2");

		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		TransactionDb sales = new TransactionDb(checkout);
		ContentValues moved = new ContentValues();
		moved.put("date_text", new SimpleDateFormat("dd-MM-yyyy").format(yesterday.getTime()));
		// Index 1 is the first, 9.15 sale, as the yesterday checks below confirm.
		Transaction older = sales.getTransactions().get(1);
		// The report selects sales by this dd-MM-yyyy text, so rewriting it is enough to move the
		// sale to another day.
		sales.db.update("transactions", moved, "id = ?", new String[] {Integer.toString(older.getId())});

		menu(basket, R.id.menuSalesReport);
		Activity report = next(basket);
		List<String> rows = rows(report, R.id.transactionsList);
		assertEquals(1, rows.size());
		assertTrue(rows.get(0), rows.get(0).endsWith("M1001 | RM | 1.50"));
		assertEquals("1.50", text(report, R.id.textTotalTransactions));

		press(report, "Date");
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar months are zero-based, as the picker expects; the date label below adds one and
		// shows day/month/year without leading zeros.
		picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		rows = rows(report, R.id.transactionsList);
		assertEquals(1, rows.size());
		assertTrue(rows.get(0), rows.get(0).endsWith("Walk-In | RM | 9.15"));
		assertEquals("9.15", text(report, R.id.textTotalTransactions));
		assertEquals(yesterday.get(Calendar.DAY_OF_MONTH) + "/" + (yesterday.get(Calendar.MONTH) + 1) + "/"
				+ yesterday.get(Calendar.YEAR), text(report, R.id.textSalesReportDate));
	}
}
