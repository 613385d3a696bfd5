/*
 * Supplies list rows for a product picker. Each row shows the product's name, its description, a
 * price label and an image, and the image loading is handed back to the hosting activity through
 * the ImageLister interface. The full list passed in is kept in items, while getCount, getItem,
 * getItemId and getView all read filteredItems. filteredItems starts as the same list and is
 * replaced whenever the inner ProductFilter publishes a result. Filtering matches the typed text
 * against product names on a worker thread, then swaps filteredItems and calls
 * notifyDataSetChanged so the ListView queries the count and rows again.
 */
package draronix.posg;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ProductImageListAdapter extends BaseAdapter implements Filterable {

	/**
	 * The pattern has no digit before the point, so 12.5 formats as "12.50" but 0.5 formats as
	 * ".50".
	 */
	DecimalFormat priceFormat = new DecimalFormat("#.00");
	Activity activity;
	List<Product> items;
	List<Integer> ids = new ArrayList<Integer>();
	/**
	 * filteredItems holds the rows currently shown. It is the same list object as items until the
	 * first filter result, and positions passed to the getters index into this list, not into
	 * items.
	 */
	List<Product> filteredItems;
	/**
	 * Each adapter holds its own activity's inflater.
	 */
	LayoutInflater inflater;
	ProductFilter productFilter;
	
	int resolutionWidth;
	int resolutionHeight;
	
	/**
	 * The activity must implement ImageLister, because getView casts it to that type for every
	 * row. It is also the source of the inflater and the display metrics.
	 */
	public ProductImageListAdapter(Activity activity, List<Product> items) {
		super();
		this.activity = activity;
		this.items = items;
		this.filteredItems = items;
		inflater = (LayoutInflater) this.activity.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return filteredItems.size();
	}

	@Override
	public Object getItem(int position) {
		return filteredItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the product's database id, so a click handler that asks the ListView for the
		// item id gets the id of the product in the filtered list, not a position in the full
		// list.
		Product item = filteredItems.get(position);
		return item.getId();
	}

	@Override
	public View getView(int position, View productRow, ViewGroup parent) {
		Product item = filteredItems.get(position);
		
		View view = inflater.inflate(R.layout.product_image_row, null);
		
		ImageView imageProduct = (ImageView) view.findViewById(R.id.imageProduct);
		
		TextView textProductName = (TextView) view.findViewById(R.id.textImageProductName);
		TextView textProductDescription = (TextView) view.findViewById(R.id.textImageProductDescription);
		TextView textProductUnitPrice = (TextView) view.findViewById(R.id.textImageProductUnitPrice);
		
		String productId = item.getProductId();
		String itemName = item.getName();
		String itemDescription = item.getDescription();
		textProductName.setText(itemName);
		textProductDescription.setText(itemDescription);
		textProductUnitPrice.setText("RM " + priceFormat.format(item.getUnitPrice()));
	
		getScreenResolution(activity);
		Log.d("***", "List Products: image file = " + item.getImageFileName());
		((ImageLister) activity).loadImageUrl(imageProduct, productId, item.getImageFileName());
		
		return view;
	}

	@Override
	public android.widget.Filter getFilter() {
		// The filter is created on first request and then reused, so all search calls share one
		// ProductFilter.
		if (productFilter == null)
			productFilter = new ProductFilter();

		return productFilter;
	}
	
	private void getScreenResolution(Context ctx) {
		Display display = ((WindowManager) ctx.
			getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		this.resolutionWidth = metrics.widthPixels;
		this.resolutionHeight = metrics.heightPixels;

	}

	
	private class ProductFilter extends android.widget.Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			Log.d("***", "Perform Filtering.. " + constraint);
			FilterResults results = new FilterResults();

			// We implement here the filter logic
			if (constraint == null || constraint.length() == 0) {
				// No filter implemented we return all the list
				results.values = items;
				// When the constraint is empty the result is the original items list itself, so
				// clearing the search restores every row.
				results.count = items.size();
			} else {
				// We perform filtering operation
				List<Product> mProducts = new ArrayList<Product>();

				for (Product p : items) {
					// Both the name and the constraint are lowercased before the contains test, so
					// typing "cof" matches a product named "Coffee".
					if (p.getName().toLowerCase().contains(constraint.toString().toLowerCase()))
						mProducts.add(p);
				}

				results.values = mProducts;
				results.count = mProducts.size();
				Log.d("***", "Filter results = " + mProducts.size());
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// publishResults runs on the UI thread, so the displayed list is only swapped
			// there. With zero matches the list shows no rows.
			filteredItems = (List<Product>) results.values;
			notifyDataSetChanged();

		}

	}

	
}
