/*
 * Covers a cashier's sale: picking products by category and by search, adding lines through the
 * detail screen, editing and deleting basket lines, clearing the basket and leaving. addToBasket
 * and total are shared helpers, and each step follows the activity the previous screen started
 * through next(). The prices used come from the products seeded on first start, plus one extra
 * product inserted in the first test.
 */
package draronix.posg;

import static draronix.posg.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaleTest {

	/** Picks the row of the picker, sets the detail fields and saves; returns the basket. */
	static Activity addToBasket(Activity picker, int row, String quantity, String discount, String deduct) {
		// Empty strings for discount and deduct leave those fields blank on the detail screen.
		tapRow(picker, R.id.productList, row);
		Activity detail = next(picker);
		((EditText) detail.findViewById(R.id.editTextQuantity)).setText(quantity);
		((EditText) detail.findViewById(R.id.editTextItemDiscount)).setText(discount);
		((EditText) detail.findViewById(R.id.editTextPriceDeduct)).setText(deduct);
		press(detail, "Save");
		return next(detail);
	}

	/** The basket's total; its list rows use the same view id, so read the field the screen set. */
	static String total(Activity basket) {
		return ((MainActivity) basket).textTotalPrice.getText().toString();
	}

	@Test
	public void categoryMenuAndSearchChooseTheProductsShown() {
		// The extra product in category "P" is inserted before login, so the picker lists it once
		// it opens.
		new ProductDb(AppScreen.launch()).insertItem("PK", "PAKEJ BURGER", "", "P", 4.90, 2, 1, "");
		Activity picker = loggedIn("user1", "1234");

		press(picker, "Category");
		// Category item 1 limits the list to category P and stores that choice in the product_menu
		// setting.
		shadowOf(dialog()).clickOnItem(1);
		idle();
		assertEquals(Arrays.asList("PAKEJ BURGER | RM 4.90"), rows(picker, R.id.productList));
		assertEquals("P", setting("product_menu"));

		press(picker, "Category");
		shadowOf(dialog()).clickOnItem(0);
		idle();
		((EditText) picker.findViewById(R.id.filterProduct)).setText("special");
		// The search filter runs asynchronously and ignores case ("special" matches "SPECIAL"), so
		// the test polls until the two special burgers remain.
		waitFor(() -> rows(picker, R.id.productList).size() == 2);
		assertEquals("BURGER DAGING SPECIAL | RM 2.50", rows(picker, R.id.productList).get(1));
		tapRow(picker, R.id.productList, 1);
		Activity detail = next(picker);
		assertEquals("BURGER DAGING SPECIAL", text(detail, R.id.editTextName));
		assertEquals("2.5", text(detail, R.id.editTextUnitPrice));
	}

	@Test
	public void aSearchThatMatchesNothingShowsNoRows() {
		Activity picker = loggedIn("user1", "1234");
		EditText search = (EditText) picker.findViewById(R.id.filterProduct);
		search.setText("ayam");
		// Waiting for the first filter to settle first ensures that the empty list comes from
		// "pizza" and not from a filter that has not run yet.
		waitFor(() -> rows(picker, R.id.productList).size() == 2);
		search.setText("pizza");
		waitFor(() -> rows(picker, R.id.productList).isEmpty());
	}

	@Test
	public void detailScreenAddsLinesAndTheBasketTotalsThem() {
		Activity picker = loggedIn("user1", "1234");
		tapRow(picker, R.id.productList, 3);
		Activity detail = next(picker);
		((EditText) detail.findViewById(R.id.editTextQuantity)).setText("3");
		((EditText) detail.findViewById(R.id.editTextItemDiscount)).setText("10");
		((EditText) detail.findViewById(R.id.editTextPriceDeduct)).setText("0.5");
		// 3 × 2.50 = 7.50, less the 10% discount is 6.75, less the 0.50 flat deduction is 6.25.
		assertEquals("6.25", text(detail, R.id.textPrice));
		press(detail, "Save");
		Activity basket = next(detail);
		assertEquals("6.25", total(basket));

		press(basket, "Add");
		Activity picker2 = next(basket);
		Activity basket2 = addToBasket(picker2, 0, "2", "", "");
		// Basket rows are name, quantity, line amount and tax code, and a new line is added after
		// the existing ones; 6.25 + 2 × 1.50 gives the 9.25 total.
		assertEquals(Arrays.asList("BURGER AYAM SPECIAL | 3 | 6.25 | A", "BURGER AYAM | 2 | 3.00 | A"),
				rows(basket2, R.id.shoppingList));
		assertEquals("9.25", total(basket2));
	}

	@Test
	public void tappingABasketLineEditsOrDeletesIt() {
		Activity basket = addToBasket(loggedIn("user1", "1234"), 0, "2", "", "");
		// The second product is added from a newly opened picker screen, and its single line costs
		// 1.50, bringing the total to 4.50.
		basket = addToBasket(AppScreen.open(new android.content.Intent(basket, ProductImageSelectActivity.class)), 1, "1", "", "");
		assertEquals("4.50", total(basket));

		tapRow(basket, R.id.shoppingList, 0);
		Activity edit = next(basket);
		// The edit screen shows the basket total and recomputes it as the quantity changes: 4 ×
		// 1.50 + 1.50 = 7.50.
		assertEquals("4.50", text(edit, R.id.textTotalPrice2));
		((EditText) edit.findViewById(R.id.editTextQuantity)).setText("4");
		assertEquals("7.50", text(edit, R.id.textTotalPrice2));
		press(edit, "Save");
		basket = next(edit);
		assertEquals("7.50", total(basket));

		tapRow(basket, R.id.shoppingList, 1);
		edit = next(basket);
		// After the confirmation, Delete removes only the tapped second line.
		press(edit, "Delete");
		confirm(dialog());
		basket = next(edit);
		assertEquals(Arrays.asList("BURGER AYAM | 4 | 6.00 | A"), rows(basket, R.id.shoppingList));
	}

	@Test
	public void clearAllEmptiesTheBasketWithANewTransactionAndExitClearsTheCashier() {
		Activity basket = addToBasket(loggedIn("user1", "1234"), 0, "1", "", "");
		// The transaction_uuid is recorded so the test can show that clearing the basket starts a
		// new transaction.
		String sale = setting("transaction_uuid");

		menu(basket, R.id.menuClearAll);
		confirm(dialog());
		assertTrue(new ItemDb(basket).getItems().isEmpty());
		assertNotEquals(sale, setting("transaction_uuid"));
		Activity cleared = next(basket);
		assertTrue(rows(cleared, R.id.shoppingList).isEmpty());
		// An empty basket shows its total formatted without a leading zero.
		assertEquals(".00", total(cleared));

		menu(cleared, R.id.menuExit);
		confirm(dialog());
		// Exit clears the stored cashier id and finishes the basket screen.
		assertEquals("", setting("cashier_id"));
		assertTrue(cleared.isFinishing());
	}
}
