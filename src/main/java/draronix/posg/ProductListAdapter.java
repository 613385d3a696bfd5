/*
 * Adapts a fixed list of products to plain rows showing name and price, with no filtering;
 * positions map straight onto the list given to the constructor.
 */
package draronix.posg;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter extends BaseAdapter  {

	/**
	 * The leading 0 keeps a digit before the point: 0.5 formats as "0.50" and 12 as "12.00".
	 */
	DecimalFormat priceFormat = new DecimalFormat("0.00");
	Activity activity;
	List<Product> items;
	List<Integer> ids = new ArrayList<Integer>();
	LayoutInflater inflater;
	
	public ProductListAdapter(Activity activity, List<Product> items) {
		super();
		this.activity = activity;
		this.items = items;
		inflater = (LayoutInflater) this.activity.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the product's database id rather than the position.
		Product item = items.get(position);
		return item.getId();
	}

	@Override
	public View getView(int position, View productRow, ViewGroup parent) {
		Product item = items.get(position);
		
		View view = inflater.inflate(R.layout.product_row, null);
		
		TextView textProductName = (TextView) view.findViewById(R.id.textProductName);
		TextView textProductUnitPrice = (TextView) view.findViewById(R.id.textProductUnitPrice);
		
		String itemName = item.getName();
		textProductName.setText(itemName);
		textProductUnitPrice.setText(priceFormat.format(item.getUnitPrice()));
				
		return view;
	}
	
}
