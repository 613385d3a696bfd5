/*
 * Edits one line item of the current sale. The item is either a stored item (when the extras id is
 * above 0) or a new one prefilled from the itemName, unitPrice and categoryId extras. onCreate
 * fills the fields. One CalculatePrice watcher on quantity, unit price, discount and deduction
 * then recomputes the line price and the resulting sale total on each edit, using the totalPrice
 * field as the total of the other lines. saveItem updates or inserts through ItemDb. The
 * Delete/List button deletes after confirmation or goes back to product selection. Each exit path
 * starts another activity and finishes this one.
 */
package draronix.posg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;

public class ItemDetailActivity extends Activity {
	EditText editTextName;
	EditText editTextQuantity;
	EditText editTextUnitPrice;
	EditText editTextItemDiscount;
	EditText editTextPriceDeduct;
	TextView textPrice;
	TextView textTotalPrice2;
	Button buttonDelete;
	/**
	 * Sale total without this line. For a stored item, onCreate subtracts the item's price from
	 * the passed total; for a new item it is the passed total unchanged.
	 */
	double totalPrice;
	private ItemDb itemDb;
	int itemId;
	/**
	 * The #.00 pattern always gives two decimals and drops a leading zero, so 0.5 shows as .50.
	 */
	DecimalFormat f = new DecimalFormat("#.00");
	String categoryId = "";
	String taxType = "";
	SettingDb settingDb;
	double itemDiscount;
	double priceDeduct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("****", "In ItemDetailActivity...");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_detail);
		
		settingDb = new SettingDb(this);
		
		Setting gstIdObj = settingDb.getData("gst_id");
		String gstId = "";
		if (gstIdObj != null) {
			gstId = gstIdObj.getValue();
		}
		// A missing or empty gst_id setting gives tax type Z; any other value gives S.
		if ("".equals(gstId)) {
			taxType = "Z";			
		} else {
			taxType = "S";
		}
		
		itemDb = new ItemDb(this);
		editTextName = (EditText) findViewById(R.id.editTextName);
		// The filter also applies to setText, so a loaded name is shown in upper case too.
		editTextName.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
		editTextQuantity = (EditText) findViewById(R.id.editTextQuantity);
		editTextUnitPrice = (EditText) findViewById(R.id.editTextUnitPrice);
		
		editTextItemDiscount = (EditText) findViewById(R.id.editTextItemDiscount);
		editTextPriceDeduct = (EditText) findViewById(R.id.editTextPriceDeduct);
		
		textPrice = (TextView) findViewById(R.id.textPrice);
		textTotalPrice2 = (TextView) findViewById(R.id.textTotalPrice2);
		buttonDelete = (Button) findViewById(R.id.buttonDeleteItem);
		
		// One watcher serves all four fields. It is attached before the fields are filled, so the
		// setText calls below fire it as well; for a stored item, the explicit label updates
		// further down overwrite what those calls showed.
		CalculatePrice c = new CalculatePrice();
		editTextQuantity.addTextChangedListener(c);
		editTextUnitPrice.addTextChangedListener(c);
		editTextItemDiscount.addTextChangedListener(c);
		editTextPriceDeduct.addTextChangedListener(c);
		
		boolean existing = false;
		Bundle extras = getIntent().getExtras();
		double unitPrice;
		int quantity;
		double lastTotalPrice;
		double newTotalPrice;
		if (extras != null) {
			int id = extras.getInt("id");
			// getDouble gives 0.0 when the key is absent.
			totalPrice = extras.getDouble("totalPrice");
			// getInt gives 0 when id is absent, so only a positive id marks a stored item.
			if (id > 0) {
				existing = true;
				Item i = itemDb.getItem(id);
				itemId = i.getId();
				
				itemDiscount = i.getItemDiscount();
				priceDeduct = i.getPriceDeduct();
				
				this.editTextName.setText(i.getName());
				this.editTextQuantity.setText(Integer.toString(i.getQuantity()));
				this.editTextUnitPrice.setText(Double.toString(i.getUnitPrice()));

				this.editTextItemDiscount.setText(Double.toString(i.getItemDiscount()));
				this.editTextPriceDeduct.setText(Double.toString(i.getPriceDeduct()));

				
				categoryId = i.getCategoryId();
				Log.d("***", "Category Id = " + categoryId);
				// Reparses the text just set, falling back to quantity 1 and unit price 0.0;
				// discount and deduction keep their stored values if parsing fails.
				quantity = 1;
				try {
					quantity = Integer.parseInt(editTextQuantity.getText().toString());				
				} catch (Exception e) {
				}
				unitPrice = 0.0;
				try {
					unitPrice = Double.parseDouble(editTextUnitPrice.getText().toString());				
				} catch (Exception e) {
				}
				
				try {
					itemDiscount = Double.parseDouble(editTextItemDiscount.getText().toString());
				} catch (Exception e) {
				}
				
				try {
					priceDeduct = Double.parseDouble(editTextPriceDeduct.getText().toString());
				} catch (Exception e) {
				}
				
				// Example: unit price 10 and quantity 3 give 30. A 10 percent discount makes 27,
				// then a deduction of 2 leaves 25. The percentage is applied before the flat
				// deduction.
				double cp = unitPrice * quantity;
				if (itemDiscount > 0) {
					// apply discount on calculatedprice
					cp -= (itemDiscount/100)*cp;
				}
				if (priceDeduct > 0) {
					cp -= priceDeduct;
				}
				textPrice.setText(f.format(cp));
				// the running total no longer counts this item's stored price
				totalPrice -= cp;
				// Adding cp back shows the same total that was passed in: passed 100 with cp 25
				// leaves totalPrice at 75 and displays 100.
				newTotalPrice = totalPrice + cp;
				textTotalPrice2.setText(f.format(newTotalPrice));
				Log.d("***", "item category id is = " + categoryId);
			} else {
				// New item: quantity starts at 1 and discount and deduction stay empty, so the
				// shown total is the passed total plus one unit price.
				String itemName = extras.getString("itemName");
				unitPrice = extras.getDouble("unitPrice");
				categoryId = extras.getString("categoryId");
				this.editTextName.setText(itemName);
				this.editTextQuantity.setText("1");
				this.editTextUnitPrice.setText(Double.toString(unitPrice));

				Log.d("***", "item detail, category id is = " + categoryId);
				
				
				lastTotalPrice = totalPrice;
				newTotalPrice = lastTotalPrice + unitPrice;
				textTotalPrice2.setText(f.format(newTotalPrice));
			}
		}
		
		if (existing) {
			buttonDelete.setText("Delete");
		} else {
			buttonDelete.setText("List");
		}

		// Final so the click listener can read it. In add mode the button returns to product
		// selection and sends the unchanged total.
		final String action = existing ? "edit" : "add";
		
		buttonDelete.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("add".equals(action))
				{
					Bundle extras = new Bundle();
					extras.putDouble("totalPrice", totalPrice);
					Intent intent = new Intent(getApplicationContext(), ProductImageSelectActivity.class);
					intent.putExtras(extras);
					startActivity(intent);
					finish();
				} else {
					deleteItem();
				}
			}
		});
	}
	
	public void cancelSave(View v) {
		startActivity(new Intent(getApplicationContext(), MainActivity.class));
		finish();
	}
	
	/**
	 * Reads the fields with the same fallbacks as the watcher, with discount and deduction
	 * defaulting to 0.0. Nothing is saved when quantity is zero or below, or when there were no
	 * extras. The id extra decides between update and insert. A failed update stays on this
	 * screen, while an insert returns to MainActivity whether or not it succeeded.
	 */
	public void saveItem(View v) {
		Log.d("***", " save item.. category Id = " + categoryId);
		String name = editTextName.getText().toString();
		int quantity = 1;
		try {
			quantity = Integer.parseInt(editTextQuantity.getText().toString());			
		} catch (Exception e) {
		}
		
		double unitPrice = 0.0;
		try {
			unitPrice = Double.parseDouble(editTextUnitPrice.getText().toString());			
		} catch (Exception e) {}
		
		double itemDiscount = 0.0;
		try {
			itemDiscount = Double.parseDouble(editTextItemDiscount.getText().toString());
		} catch (Exception e) {}

		double priceDeduct = 0.0;
		try {
			priceDeduct = Double.parseDouble(editTextPriceDeduct.getText().toString());
		} catch (Exception e) {}

		
		if (quantity > 0) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				int id = extras.getInt("id");
				if (id > 0) {
					if (itemDb.updateItem(itemId, name, quantity, unitPrice, itemDiscount, priceDeduct, categoryId)) {
						Toast.makeText(getApplicationContext(), "Item Saved.", Toast.LENGTH_SHORT).show();
						startActivity(new Intent(getApplicationContext(), MainActivity.class));
						finish();
					} else {
						Toast.makeText(getApplicationContext(), "Error! Not Updated", Toast.LENGTH_SHORT).show();
					}
				} else {
					boolean b = itemDb.insertItem(name, quantity, unitPrice, itemDiscount, priceDeduct, categoryId);
					if (b) {
						Toast.makeText(getApplicationContext(), "Item Added.", Toast.LENGTH_SHORT).show();							
					} else {
						Toast.makeText(getApplicationContext(), "Error! Not Added.", Toast.LENGTH_SHORT).show();												
					}
					startActivity(new Intent(getApplicationContext(), MainActivity.class));
					finish();
				}
			}
		}
	}

	/**
	 * The dialog cannot be dismissed outside its buttons; only Yes deletes.
	 */
	private void deleteItem() {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setTitle("Remove an item.");
		bld.setMessage("Are you sure?")
			   .setCancelable(false)
			   .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
					   delete();
				   }
			   })
			   .setNegativeButton("No", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
					   dialog.cancel();
				   }
			   });
		AlertDialog alert = bld.create();
		alert.show();
	}

	/**
	 * Repeats the positive-id check on the launch extras, so nothing is deleted for a new item.
	 */
	private void delete() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			int id = extras.getInt("id");
			if (id > 0) {
				itemDb.deleteItem(itemId);
				Toast.makeText(getApplicationContext(), "Item Deleted.", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(getApplicationContext(), MainActivity.class));
				finish();
			}
		}
	}
	
	/**
	 * Only onTextChanged does work. It reparses all four fields whichever one changed, so the
	 * result does not depend on the firing field. It updates the labels only and stores nothing.
	 */
	class CalculatePrice implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			int quantity = 1;
			try {
				quantity = Integer.parseInt(editTextQuantity.getText().toString());				
			} catch (Exception e) {
			}
			
			double unitPrice = 0.0;
			try {
				unitPrice = Double.parseDouble(editTextUnitPrice.getText().toString());				
			} catch (Exception e) {}

			double itemDiscount = 0.0;
			try {
				itemDiscount = Double.parseDouble(editTextItemDiscount.getText().toString());
			} catch (Exception e) {}
			
			double priceDeduct = 0.0;
			try {
				priceDeduct = Double.parseDouble(editTextPriceDeduct.getText().toString());
			} catch (Exception e) {}
			
			double cp = unitPrice * quantity;
			if (itemDiscount > 0) {
				// apply discount on calculatedprice
				cp -= (itemDiscount/100)*cp;
			}
			if (priceDeduct > 0) {
				cp -= priceDeduct;
			}
			
			textPrice.setText(f.format(cp));			
			
			// For a stored item totalPrice already excludes this line, so adding cp gives the sale
			// total with the edited line.
			double newtotal = totalPrice + cp;
			textTotalPrice2.setText(f.format(newtotal));			
		}
		
	}

	/**
	 * Back is swallowed, so the screen is left only through save, cancel or the button, each of
	 * which starts another activity.
	 */
	@Override
	public void onBackPressed() {
		Toast.makeText(getApplicationContext(), "Back press disabled!", Toast.LENGTH_SHORT).show();
	}
}
