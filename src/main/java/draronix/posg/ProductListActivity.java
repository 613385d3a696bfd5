/*
 * Shows the locally stored product catalogue and opens ProductDetailActivity, either to edit an
 * existing product or to add a new one. On creation it reads the title, image base URL and API URL
 * from SettingDb. If the local product table is empty, it first downloads the catalogue in a
 * background task and lists it once the download succeeds. The download maps each JSON entry onto
 * ProductDb: rows whose productId already exists are updated, the rest are inserted, and all are
 * marked "readonly".
 */
package draronix.posg;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListActivity extends Activity {
	ProductListAdapter adapter;
	ListView list;
	ProductDb productDb;
	SettingDb settingDb;
	String productImageUrl = "";
	String apiUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_list);
		settingDb = new SettingDb(this);
		Setting setting = settingDb.getData("top_title");
		if (setting != null) {
			String title = setting.getValue();
			TextView titleProductListActivity = (TextView) findViewById(R.id.titleProductListActivity);
			titleProductListActivity.setText(title);
		}
		setting = settingDb.getData("product_image_url");
		if (setting != null) {
			productImageUrl = setting.getValue();
		}
		setting = settingDb.getData("api_url");
		if (setting != null) {
			apiUrl = setting.getValue();
		}
		productDb = new ProductDb(this);
		List<Product> products = productDb.getItems();
		
		// The server is contacted only when the table is empty. Once any product exists, the
		// stored rows are listed without a refresh.
		if (products.size() == 0) {
			new ProductListTask().execute((Void) null);
		}
		else 
			listProducts();
	}
	
	private void listProducts() {
		// items is final so the click listener can read it. The clicked position indexes this list
		// directly, because this adapter has no filter.
		final List<Product> items = productDb.getItems();
		list = (ListView) findViewById(R.id.productList);
		adapter = new ProductListAdapter(this, items);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				int selectedProductId = items.get(position).getId();
				Bundle bundle = new Bundle();
				bundle.putInt("id", selectedProductId);
				Intent newIntent = new Intent(getApplicationContext(), ProductDetailActivity.class);
				newIntent.putExtras(bundle);
				startActivity(newIntent);
				finish();
			}
		});
	}
	
	public void addProduct(View view) {
		Bundle bundle = new Bundle();
		// id 0 is passed in place of an existing row id when adding a product.
		bundle.putInt("id", 0);
		Intent newIntent = new Intent(getApplicationContext(), ProductDetailActivity.class);
		newIntent.putExtras(bundle);
		startActivity(newIntent);
		finish();
	}
	
	public void backToList(View view) {
		finish();
	}

	public void aboutMe(View view) {
		Intent aboutIntent = new Intent(getApplicationContext(), AboutActivity.class);
		startActivity(aboutIntent);
	}
	
	/**
	 * doInBackground runs getProductList on a worker thread, since Android does not allow network
	 * access on the UI thread. onPostExecute runs on the UI thread, where the list can be rebuilt.
	 */
	public class ProductListTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			return getProductList();
		}
		
		@Override
		protected void onPostExecute(final Boolean success) {
			if (success) {
				Log.d("***", "Get Product List SUCCESS");
				listProducts();
				Toast.makeText(getApplicationContext(), "Products Updated", Toast.LENGTH_SHORT).show();
			} else {
				Log.d("***", "Get Product List FAILED");
				Toast.makeText(getApplicationContext(), "Error!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private boolean getProductList() {
		// apiUrl is joined to the path as it is, so it must end with a slash: a base ending in
		// "api/" yields "api/servlet/fwd.pos.ProductList".
		String productServletServerUrl = apiUrl + "servlet/fwd.pos.ProductList";
		// A null array (non-200 or request error) makes length() throw, which the catch below
		// reports as a failure.
		JSONArray productList = ServerRequest.getJSONArray(productServletServerUrl);
		try {
			for (int i=0; i < productList.length(); i++) {
				JSONObject jsonObj = productList.getJSONObject(i);

				String productId = jsonObj.getString("productId");
				String itemName = jsonObj.getString("itemName");
				double unitPrice = jsonObj.getDouble("unitPrice");
				int categorySeq = jsonObj.getInt("categorySeq");
				int itemSeq = jsonObj.getInt("itemSeq");
				String categoryId = jsonObj.getString("categoryId");
				String description = jsonObj.getString("description");

				Log.d("***", productId + ", " + itemName);
				
				// Matching uses the server's productId, not the local id, so repeated downloads
				// update the same rows instead of duplicating them. On update the local id is
				// kept.
				Product product = productDb.getItemByID(productId);
				if (product != null) {
					Log.d("***", "Product exist... " + product.getName());
					int id = product.getId();
					productDb.updateItem(id, productId, itemName, description, categoryId, unitPrice, categorySeq, itemSeq, "readonly");
				} else {
					Log.d("***", "Product does NOT exist... ");
					productDb.insertItem(productId, itemName, description, categoryId, unitPrice, categorySeq, itemSeq, "readonly");
				}
				
			}
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
}
