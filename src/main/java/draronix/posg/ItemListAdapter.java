/*
 * Shows the sale's Item list in a ListView, inflating an item_row for each position and filling in
 * name, category, quantity and a price column. The adapter keeps the list reference it was given,
 * so rows reflect that list's contents.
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

public class ItemListAdapter extends BaseAdapter {

	Activity activity;
	List<Item> items;
	/**
	 * Each adapter holds its own activity's inflater.
	 */
	LayoutInflater inflater;
	DecimalFormat priceFormat = new DecimalFormat("#.00");
	DecimalFormat discountFormat = new DecimalFormat("#");
	List<Integer> ids = new ArrayList<Integer>();
	
	public ItemListAdapter(Activity activity, List<Item> items) {
		this.activity = activity;
		this.items = items;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// The row id is the item's stored id.
		return items.get(position).getId();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Item i = items.get(position);
		
		View vi = inflater.inflate(R.layout.item_row, null);
		
		TextView textName = (TextView) vi.findViewById(R.id.textName);
		TextView textQuantity = (TextView) vi.findViewById(R.id.textQuantity);
		TextView textTotalPrice = (TextView) vi.findViewById(R.id.textTotalPrice);
		TextView textItemCate = (TextView) vi.findViewById(R.id.textCategoryId);		
		
		
		textName.setText(i.getName());
		// A null category shows as empty, and category S is shown as A.
		String catId = i.getCategoryId() != null ? i.getCategoryId() : "";
		if (catId != null) {
			if (catId.equals("S")) {
				catId = "A";
			}
		}
		textItemCate.setText(catId);

		// TEXT items put their text in the price column and show no quantity.
		if (i.getType().equals("TEXT")) {
			textQuantity.setText("");
			textTotalPrice.setText(i.getText());			
		} else {
			
			if (i.getQuantity() > 0) {
				textQuantity.setText(Integer.toString(i.getQuantity()));
			} else {
				textQuantity.setText("");
			}

			// if the item name is empty, leave the quantity and total columns empty too
			if (i.getName().equals("")) {
				textQuantity.setText("");
				textTotalPrice.setText("");				
			} else {

				// The price column checks in order: a positive percentage shows as a whole number
				// with a percent sign, such as 15%; otherwise a positive quantity shows the total
				// price; otherwise the unit price.
				if (i.getPercentage() > 0) {
					textTotalPrice.setText(discountFormat.format(i.getPercentage())+"%");
				} else {

					if (i.getQuantity() > 0) {
						textTotalPrice.setText(priceFormat.format(i.getTotalPrice()));	
					} else {
						textTotalPrice.setText(priceFormat.format(i.getUnitPrice()));
					}

				}				
			}			
		}

		return vi;
	}
	
}
