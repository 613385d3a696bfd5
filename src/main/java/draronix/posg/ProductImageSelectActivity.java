/*
 * Lets a cashier pick a product from a searchable list with pictures and then hands the chosen
 * product to ItemDetailActivity as a new line item. On creation it reads the title, cashier id,
 * image base URL and API URL from SettingDb, takes the running total from the launching intent,
 * and builds the list for the last-used menu category, which defaults to "S". If no cashier id is
 * stored, a login dialog opens; it either records the cashier or sends the user to
 * LoginFailedActivity. The activity also acts as the adapter's ImageLister and decides whether
 * each row image comes from a local file or from the image base URL.
 */
package draronix.posg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductImageSelectActivity extends Activity implements ImageLister {
	ProductImageListAdapter adapter;
	ListView list;
	EditText inputSearch;
	ProductDb productDb;
	SettingDb settingDb;
	UserDb userDb;
	/**
	 * totalPrice is the running total received from the caller. It is not changed here and is only
	 * forwarded in the bundle to ItemDetailActivity.
	 */
	double totalPrice;
	List<Product> items;
	List<Product> filteredItems;
	TextView itemSelectCashierId;
	String productImageUrl = "";
	String apiUrl = "";
	String cashierId = "";
	
	/**
	 * Holds the activity itself for the dialog builders created inside anonymous listeners, where
	 * "this" would refer to the listener.
	 */
	final Context context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("***", "onCreate ProductImageSelectActivity");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_select_list);
		userDb = new UserDb(this);
		settingDb = new SettingDb(this);
		Setting setting = settingDb.getData("top_title");
		if (setting != null) {
			String title = setting.getValue();
			TextView titleProductSelectActivity = (TextView) findViewById(R.id.titleProductSelectActivity);
			titleProductSelectActivity.setText(title);
		}
		setting = settingDb.getData("cashier_id");
		if (setting != null) {
			cashierId = setting.getValue();
		} 
		setting = settingDb.getData("product_image_url");
		if (setting != null) {
			productImageUrl = setting.getValue();
		}
		setting = settingDb.getData("api_url");
		if (setting != null) {
			apiUrl = setting.getValue();
		}
		itemSelectCashierId = (TextView) findViewById(R.id.itemSelectCashierId);
		itemSelectCashierId.setText(cashierId);
		// Without extras, totalPrice keeps its default of 0.0.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			totalPrice = extras.getDouble("totalPrice");
		}
		productDb = new ProductDb(this);
		// "S" is used when no product_menu setting exists. listProducts then writes the chosen
		// value back, so the next launch opens the same category.
		String currMenu = "S";
		Setting productMenu = settingDb.getData("product_menu");
		if (productMenu != null) {
			currMenu = productMenu.getValue();
		}
		listProducts(currMenu);

		// Runs after the list is built, so the products are already loaded behind the login
		// dialog.
		if ("".equals(cashierId)) {
			Log.d("***", "ProductImageSelectActivitiy... Should display Login Prompt.");
			setCashierId();
		}
	}
	
	/**
	 * Each call stores the category, reloads its products from ProductDb and installs a new
	 * adapter, so a search filter applied through the previous adapter no longer affects the list.
	 */
	private void listProducts(String selectedMenu) {
		Log.d("***", "List Products Menu in category: " + selectedMenu);
		settingDb.update("product_menu", selectedMenu);
		items = productDb.getItems(selectedMenu);
		list = (ListView) findViewById(R.id.productList);
		adapter = new ProductImageListAdapter(this, items);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id comes from the adapter's getItemId, which is the database id of the
				// product at this position in the filtered list. The product is then read again
				// from ProductDb by that id.
				long item_id = list.getItemIdAtPosition(position);
				Log.d("***", "item id at position = " + item_id);
				Product selectedProduct = productDb.getItem((int)item_id);
				Log.d("***", "item name = " + selectedProduct.getName());
				Log.d("***", "product image select, categoryId = " + selectedProduct.getCategoryId());
				Bundle bundle = new Bundle();
				// id 0 together with type "insertItem" marks a new line item for the detail
				// screen. This activity then finishes, so the user does not come back to it from
				// the detail screen.
				bundle.putInt("id", 0);
				bundle.putString("type", "insertItem");
				bundle.putString("itemName", selectedProduct.getName());
				bundle.putDouble("unitPrice", selectedProduct.getUnitPrice());
				bundle.putDouble("totalPrice", totalPrice);
				bundle.putString("categoryId", selectedProduct.getCategoryId());
				Intent newIntent = new Intent(getApplicationContext(), ItemDetailActivity.class);
				newIntent.putExtras(bundle);
				startActivity(newIntent);
				finish();
			}
		});
		inputSearch = (EditText) findViewById(R.id.filterProduct);

		inputSearch.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				// When user changed the Text
				adapter.getFilter().filter(cs.toString());
			}

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }

			public void afterTextChanged(Editable arg0) { }
		});
	}
	
	public void productMenu(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("")
				.setItems(R.array.products_array, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int selection) {
						Log.d("**", "Selected Menu = " + selection);
						// Positions 0, 1 and 2 of the products_array dialog map to menu codes "S",
						// "P" and "R". Any other position leaves the list unchanged.
						if (selection == 0)
							listProducts("S");
						else if (selection == 1)
							listProducts("P");
						else if (selection == 2)
							listProducts("R");
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	public void backToList(View view) {
		Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(mainIntent);
		finish();
	}

	public void aboutMe(View view) {
		Intent aboutIntent = new Intent(getApplicationContext(), AboutActivity.class);
		startActivity(aboutIntent);
	}
	
	@Override
	public void loadImageUrl(ImageView imageView, String productId, String imageFileLocation) {
		if (imageFileLocation == null || "".equals(imageFileLocation))
			Picasso.with(imageView.getContext())
			.load(productImageUrl + productId + ".png")
			.placeholder(R.drawable.ikaslogo)
			.into(imageView);
		else
			Picasso.with(imageView.getContext())
			.load("file://" + imageFileLocation)
			.resize(200, 200)
			.centerCrop()
			.into(imageView);
	}
	
	private void setCashierId() {
		LayoutInflater inflaterCashier = LayoutInflater.from(context);
		View cashierIdPrompt = inflaterCashier.inflate(R.layout.cashier_id_prompt, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setView(cashierIdPrompt);
		final EditText userInput = (EditText) cashierIdPrompt.findViewById(R.id.editTextCashierId);
		final EditText passwordInput = (EditText) cashierIdPrompt.findViewById(R.id.editTextCashierPassword);
		// Being non-cancelable, the dialog cannot be dismissed by back or by touching outside, so
		// the cashier must press OK or Cancel.
		alertDialogBuilder
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					String cashierUserId = userInput.getText().toString();
					String cashierPassword = passwordInput.getText().toString();
					// On failure the stored cashier id is cleared before LoginFailedActivity
					// opens, so the next launch of this screen prompts again.
					if (cashierLogin(cashierUserId, cashierPassword))
						changeCashierId(cashierUserId);
					else {
						Log.d("***", "Login FAILED.");
						changeCashierId("");
						Intent cashierLoginFailed = new Intent(getApplicationContext(), LoginFailedActivity.class);
						startActivity(cashierLoginFailed);
						finish();
					}
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// Cancel closes both the dialog and the activity.
					dialog.cancel();
					finish();
				}
			});
		AlertDialog cashierDialog = alertDialogBuilder.create();
		cashierDialog.show();
	}
	
	/**
	 * The View parameter fits the signature of a layout onClick handler; the method simply shows
	 * the same login prompt.
	 */
	public void setCashierId(View view) {
		setCashierId();
	}

	private boolean cashierLogin(String cashierUserId, String cashierPassword) {
		User userRecord = userDb.getUser(cashierUserId, cashierPassword);
		// A login succeeds exactly when UserDb returns a record for the given id and password
		// pair.
		if (userRecord != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Updates the field, the on-screen label and the stored setting together, so the id survives
	 * restarts and onCreate skips the prompt next time.
	 */
	private void changeCashierId(String cashierUserId) {
		cashierId = cashierUserId;
		itemSelectCashierId.setText(cashierId);
		settingDb.update("cashier_id", cashierId);
	}

	
	/**
	 * Back is swallowed with a toast. This screen is left through backToList, by selecting an
	 * item, or through the login dialog.
	 */
	@Override
	public void onBackPressed() {
		Toast.makeText(getApplicationContext(), "Back press disabled!", Toast.LENGTH_SHORT).show();
	}

	
}
