/*
 * Lists all stored products, without pictures or search. On a tap it sends the chosen product's
 * name, unit price and category to ItemDetailActivity as a new line item, together with the
 * running total received at start. It uses the product_select_list layout, the same one as the
 * picture picker, and hides that layout's add-product button.
 */
package draronix.posg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class ProductSelectActivity extends Activity {
	ProductListAdapter adapter;
	Button buttonAddProduct;
	ListView list;
	private ProductDb productDb;
	double totalPrice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_select_list);
		SettingDb settingDb = new SettingDb(this);
		Setting setting = settingDb.getData("top_title");
		if (setting != null) {
			String title = setting.getValue();
			TextView titleProductSelectActivity = (TextView) findViewById(R.id.titleProductSelectActivity);
			titleProductSelectActivity.setText(title);
		}
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			totalPrice = extras.getDouble("totalPrice");
		}
		productDb = new ProductDb(this);
		// Declared final so the anonymous click listener can capture it.
		final List<Product> items = productDb.getItems();
		list = (ListView) findViewById(R.id.productList);
		adapter = new ProductListAdapter(this, items);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int selectedProductId = items.get(position).getId();
				// The product is read again from ProductDb by its id, so the bundle holds the
				// stored values rather than those of the list copy.
				Product selectedProduct = productDb.getItem(selectedProductId);
				Bundle bundle = new Bundle();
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
		buttonAddProduct = (Button) findViewById(R.id.buttonAddProduct);
		// INVISIBLE hides the button but keeps its space in the layout.
		buttonAddProduct.setVisibility(View.INVISIBLE);
	}
	
	public void addProduct(View view) {
		Bundle bundle = new Bundle();
		bundle.putInt("id", 0);
		Intent newIntent = new Intent(getApplicationContext(), ProductDetailActivity.class);
		newIntent.putExtras(bundle);
		startActivity(newIntent);
		finish();
	}
	
	public void backToList(View view) {
		// Opens ItemDetailActivity with no extras, so that screen receives no totalPrice or item
		// data.
		Intent mainIntent = new Intent(getApplicationContext(), ItemDetailActivity.class);
		startActivity(mainIntent);
		finish();
	}

	public void aboutMe(View view) {
		Intent aboutIntent = new Intent(getApplicationContext(), AboutActivity.class);
		startActivity(aboutIntent);
	}

	/**
	 * Back is swallowed with a toast. The screen is left only by selecting an item or through the
	 * on-screen handlers.
	 */
	@Override
	public void onBackPressed() {
		Toast.makeText(getApplicationContext(), "Back press disabled!", Toast.LENGTH_SHORT).show();
	}

	
}
