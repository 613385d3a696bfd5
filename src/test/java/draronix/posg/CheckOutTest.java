/*
 * Tests the checkout screen end to end: checkout logs in, writes three basket lines of types S, P
 * and R straight through ItemDb and opens checkout from the basket, and payCash presses Cash and
 * confirms an amount in its dialog. The tests read the receipt rows of checkOutList, the payment
 * dialog and the sale stored by TransactionDb, and check what Back does before and after payment.
 */
package draronix.posg;

import static draronix.posg.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckOutTest {

	/** Logs in, puts an ala carte, a package and a retail line in the basket and opens checkout. */
	static Activity checkout() {
		Activity picker = loggedIn("user1", "1234");
		ItemDb items = new ItemDb(picker);
		items.insertItem("BURGER AYAM", 2, 1.50, 0, 0, "S");
		items.insertItem("PAKEJ BURGER", 1, 4.90, 0, 0, "P");
		items.insertItem("AIR MINERAL", 1, 1.23, 0, 0, "R");
		press(picker, "Basket");
		Activity basket = next(picker);
		press(basket, "Check Out");
		return next(basket);
	}

	static void payCash(Activity checkout, String amount) {
		press(checkout, "Cash");
		AlertDialog prompt = dialog();
		fill(prompt, R.id.editTextDialogPaid, amount);
		confirm(prompt);
	}

	@Test
	public void discountsGiveLessAndCashPaymentMakeTheReceiptRowsAndTheStoredSale() {
		Activity checkout = checkout();
		// 2 × 1.50 + 4.90 + 1.23 = 9.13, the sum before any discount.
		assertTrue(rows(checkout, R.id.checkOutList).contains("TOT SALES | 9.13"));

		press(checkout, "Discount");
		AlertDialog discount = dialog();
		fill(discount, R.id.editTextDialogDiscountPercentage, "10");
		fill(discount, R.id.textDiscountPercentageAlaCarte, "20");
		confirm(discount);
		press(checkout, "Less");
		AlertDialog less = dialog();
		fill(less, R.id.editTextDialogGiveLess, "0.5");
		confirm(less);
		payCash(checkout, "10");

		List<String> rows = rows(checkout, R.id.checkOutList);
		// Type S shows as A on the receipt.
		assertEquals("BURGER AYAM | 2 | 3.00 | A", rows.get(0));
		assertEquals("AIR MINERAL | 1 | 1.23 | R", rows.get(2));
		// Trace: 10% of 9.13 is .91, 20% of the 3.00 ala carte line is .60, and less .50 gives
		// 9.13 - .91 - .60 - .50 = 7.12, rounded to 7.10, so 10.00 paid leaves 2.90 change.
		assertEquals(rows.toString(), rows.subList(4, rows.size()).toString(),
				"[TOT SALES | 9.13, DISC ALL (10.0%) | .91, DISC ALA CARTE (20.0%) | .60, LESS (RM) | .50, "
				+ "TOT PAYABLE | 7.12, ROUNDED | 7.10, PAID AMOUNT | 10.00, CHANGE | 2.90, , PAYMENT BY | CASH]");
		AlertDialog summary = dialog();
		assertEquals("CASH PAYMENT:", ((android.widget.TextView) summary.findViewById(R.id.textPaymentMode)).getText().toString());
		assertEquals("2.90", ((android.widget.TextView) summary.findViewById(R.id.textViewDialogSummaryChange)).getText().toString());

		List<Transaction> sales = new TransactionDb(checkout).getTransactions();
		assertEquals(1, sales.size());
		Transaction sale = sales.get(0);
		assertEquals(setting("transaction_uuid"), sale.getUuid());
		assertEquals("user1", sale.getCashierId());
		assertEquals(9.13, sale.getTotalSale(), 1e-9);
		assertEquals(7.10, sale.getRoundedPayable(), 1e-9);
		assertEquals(10.00, sale.getPaidAmount(), 1e-9);
		assertEquals(2.90, sale.getChangeAmount(), 1e-9);
		// Receipt numbers are the current yyMM, a dash and a counter, 0001 for the first sale.
		assertEquals(new SimpleDateFormat("yyMM-").format(new Date()) + "0001", sale.getReceiptNo());
	}

	@Test
	public void anUnderpaymentIsRefusedAndASecondPaymentByCardUpdatesTheSameSale() {
		Activity checkout = checkout();
		// 9.13 rounds to 9.15, so 9.10 is short: a toast and no stored sale.
		payCash(checkout, "9.10");
		assertEquals("Paid amount is less than total!", ShadowToast.getTextOfLatestToast());
		assertTrue(new TransactionDb(checkout).getTransactions().isEmpty());
		payCash(checkout, "10");
		assertEquals(10.0, new TransactionDb(checkout).getTransactions().get(0).getPaidAmount(), 1e-9);

		press(checkout, "Card");
		Spinner cards = (Spinner) dialog().findViewById(R.id.selectCard);
		// Position 1 of the card list is MasterCard; idle runs the selection listener.
		cards.setSelection(1);
		idle();
		List<String> rows = rows(checkout, R.id.checkOutList);
		assertEquals("PAYMENT BY | MasterCard", rows.get(rows.size() - 1));
		// A card payment prints no change row.
		assertFalse(rows.toString().contains("CHANGE"));

		List<Transaction> sales = new TransactionDb(checkout).getTransactions();
		assertEquals(1, sales.size());
		// The card payment rewrote the one stored sale: paid equals the rounded 9.15 and change is
		// 0.
		assertEquals(9.15, sales.get(0).getPaidAmount(), 1e-9);
		assertEquals(0.0, sales.get(0).getChangeAmount(), 1e-9);
	}

	@Test
	public void aBasketFilledFromTheTextPickerChecksOut() {
		Activity picker = loggedIn("user1", "1234");
		// Row 3 of the text picker with quantity 2 gives one line of 2 × 2.50 = 5.00.
		Activity basket = SaleTest.addToBasket(AppScreen.open(new android.content.Intent(picker, ProductSelectActivity.class)), 3, "2", "", "");
		press(basket, "Check Out");
		List<String> rows = rows(next(basket), R.id.checkOutList);
		assertEquals("BURGER AYAM SPECIAL | 2 | 5.00 | A", rows.get(0));
		assertTrue(rows.toString(), rows.contains("TOT SALES | 5.00"));
	}

	@Test
	public void backAfterPaymentEmptiesTheBasketForANewSaleButNotBefore() {
		Activity checkout = checkout();
		press(checkout, "Back");
		// Back before payment keeps all three lines.
		assertEquals(3, new ItemDb(checkout).getItems().size());

		checkout = AppScreen.open(new android.content.Intent(checkout, CheckOutActivity.class));
		String sale = setting("transaction_uuid");
		payCash(checkout, "20");
		press(checkout, "Back");
		assertTrue(new ItemDb(checkout).getItems().isEmpty());
		// After a paid sale Back empties the basket and starts a new transaction_uuid, so the next
		// basket is empty.
		assertNotEquals(sale, setting("transaction_uuid"));
		assertTrue(rows(next(checkout), R.id.shoppingList).isEmpty());
	}
}
