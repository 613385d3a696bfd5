/*
 * Main sale screen. It loads the current items from ItemDb, shows their summed total, the cashier
 * id and, when stored, the customer id and name from SettingDb, and routes to the other screens.
 * Most routes pass the total in a totalPrice extra, start the next activity and finish this one,
 * so onCreate rebuilds everything from storage when the screen is shown again. When no cashier id
 * is stored, onCreate opens a login dialog checked against UserDb. The popup menu also clears the
 * sale, changes the user or exits after confirmation.
 */
package draronix.posg;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {
	ListView list;
	ItemDb db;
	List<Item> items = new ArrayList<Item>();
	ItemListAdapter adapter;
	/**
	 * Sum of getTotalPrice over the loaded items, sent to the editor, add and checkout screens.
	 */
	double totalPrice;
	TextView textTotalPrice;
	DecimalFormat f = new DecimalFormat("#.00");
	ProductDb productDb;
	
	SettingDb settingDb;
	TextView textCustomerId;
	String cashierId = "";
	TextView itemListCashierId;
	String customerId = "";
	Button buttonCustomer;
	
	
	UserDb userDb;
	final Context context = this;
	
	Button buttonPopupMenu;
	
	String customerName = "";
	TextView textCustomerName;
	
	// scan qr code
	Button buttonScanQRCode;
	
	// print on bluetooth thermal printer
	BluetoothAdapter mBluetoothAdapter;
	BluetoothSocket mmSocket;
	BluetoothDevice mmDevice;
	OutputStream mmOutputStream;
	InputStream mmInputStream;
	Thread workerThread;
	byte[] readBuffer;
	int readBufferPosition;
	volatile boolean stopWorker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_list);

		// scan qr code
		buttonScanQRCode = (Button) findViewById(R.id.buttonGetCustomerId);


		// top of layout, get customer id floating
		buttonCustomer = (Button) findViewById(R.id.buttonGetCustomerId2);
		
		productDb = new ProductDb(this);
		
		settingDb = new SettingDb(this);
		userDb = new UserDb(this);

		Setting titleObj = settingDb.getData("top_title");
		if (titleObj != null) {
			String title = titleObj.getValue();
			TextView titleMainActivity = (TextView) findViewById(R.id.titleMainActivity);
			titleMainActivity.setText(title);			
		}
		
		Setting cashierIdObj = settingDb.getData("cashier_id");
		if (cashierIdObj != null) {
			cashierId = cashierIdObj.getValue();
		}
		
		
		textTotalPrice = (TextView) findViewById(R.id.textTotalPrice);
		
		textCustomerId = (TextView) findViewById(R.id.textCustomerId);
		// A missing customer_id setting hides the label; a stored empty value keeps it visible but
		// blank.
		Setting customerIdObj = settingDb.getData("customer_id");
		if (customerIdObj != null) {
			customerId = customerIdObj.getValue();
			textCustomerId.setText(customerId);
		} else {
			textCustomerId.setVisibility(View.GONE);
		}
		
		textCustomerName = (TextView) findViewById(R.id.textCustomerName);
		Setting customerNameObj = settingDb.getData("customer_name");
		if (customerNameObj != null) {
			customerName = customerNameObj.getValue();
			textCustomerName.setText(customerName);
		} else {
			textCustomerName.setVisibility(View.GONE);
		}
		
		// Each button keeps its layout visibility unless its setting exists; any value other than
		// false, ignoring case, makes it visible.
		Setting scanQRCode = settingDb.getData("scan_qrcode");
		if (scanQRCode != null) {
			String value = scanQRCode.getValue();
			if (value.equalsIgnoreCase("false")) {
				buttonScanQRCode.setVisibility(View.GONE);
			} else {
				buttonScanQRCode.setVisibility(View.VISIBLE);
			}
		}

		Setting inputCustomer = settingDb.getData("input_customer");
		if (inputCustomer != null) {
			String value = inputCustomer.getValue();
			if (value.equalsIgnoreCase("false")) {
				buttonCustomer.setVisibility(View.GONE);
			} else {
				buttonCustomer.setVisibility(View.VISIBLE);
			}
		}
	
		itemListCashierId = (TextView) findViewById(R.id.itemListCashierId);
		itemListCashierId.setText(cashierId);
		
		db = new ItemDb(this);
		items = db.getItems();
		totalPrice = 0;
		// Example: items with totals 25.00 and 4.50 show 29.50.
		for (Item i : items) {
			totalPrice += i.getTotalPrice();
		}
		
		textTotalPrice.setText(f.format(totalPrice));
		
		list = (ListView) findViewById(R.id.shoppingList);
		adapter = new ItemListAdapter(this, items);
		list.setAdapter(adapter);
		
		// Opens the editor with the item's id and the full sale total; the editor subtracts this
		// item's own price from that total.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
				AdapterView<?> parent, 
				View view, 
				int position, 
				long id) {
				
				Item i = items.get(position);
				Bundle extras = new Bundle();
				
				extras.putInt("id",  i.getId());
				extras.putDouble("totalPrice", totalPrice);
				extras.putString("categoryId", i.getCategoryId());
				extras.putString("type", "editItem");
			
				Intent intent = new Intent(getApplicationContext(), ItemDetailActivity.class);
				intent.putExtras(extras);
				startActivity(intent);
				finish();
			}			
		});
		
		buttonPopupMenu = (Button) findViewById(R.id.buttonPopupMenu);
		
		// An empty cashier id, whether the setting is absent or was cleared by exit or a failed
		// login, opens the login dialog on every start of this screen.
		if ("".equals(cashierId)) {
			Log.d("***", "Should display Login Prompt.");
			setCashierId();
		}
		
	}
	
	/**
	 * Returns true without inflating anything, so the options menu has no entries; actions come
	 * from the popup menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Sends id 0 with the current total; ItemDetailActivity treats an id that is not positive as a
	 * new item.
	 */
	public void addItem(View v) {
		Bundle extras = new Bundle();
		extras.putInt("id", 0);
		extras.putDouble("totalPrice", totalPrice);
		Intent intent = new Intent(getApplicationContext(), ProductImageSelectActivity.class);
		intent.putExtras(extras);
		startActivity(intent);
		finish();
	}
	
	public void getCustomerId(View v) {
		startActivity(new Intent(getApplicationContext(), GetCustomerIdActivity.class));
		finish();
	}
	
	public void inputCustomerId(View v) {
		startActivity(new Intent(getApplicationContext(), InputCustomerIdActivity.class));
		finish();
	}
	
	public void checkOut(View v) {
		Bundle extras = new Bundle();
		extras.putDouble("totalPrice", totalPrice);
		Intent intent = new Intent(getApplicationContext(), CheckOutActivity.class);
		intent.putExtras(extras);
		startActivity(intent);
		finish();
	}
	
	// about me
	public void aboutMe(View v)
	{
		// Started without finishing this screen, so it stays underneath.
		startActivity(new Intent(getApplicationContext(), AboutActivity.class));
	}
	
	/**
	 * Product list and sales report open on top of this screen. Settings finishes it, and change
	 * user reopens the login dialog.
	 */
	public void showPopup(View view) {
		
		PopupMenu popup = new PopupMenu(MainActivity.this, buttonPopupMenu);
		MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.main_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
					case R.id.menuProductList:
						Intent productListIntent = new Intent(getApplicationContext(), ProductImageListActivity.class);
						startActivity(productListIntent);
						return true;
					
					case R.id.menuClearAll:
						clearAll();
						return true;
					case R.id.menuSettings:
						Intent settingsIntent = new Intent(getApplicationContext(), SettingsActivity.class);
						MainActivity.this.startActivity(settingsIntent);
		                
		                MainActivity.this.finish();
					
						return true;
						
					case R.id.menuChangeUser:
						setCashierId();
						return true;
					
					case R.id.menuSalesReport:
						Intent salesReportIntent = new Intent(getApplicationContext(), TransactionListActivity.class);
						MainActivity.this.startActivity(salesReportIntent);
						return true;
						
					case R.id.menuExit:
						exit();
						return true;
                }
                return true;
            }
        });

        popup.show();
	}
	
	private void customerData() {
		Bundle extras = new Bundle();
		Intent intent = new Intent(getApplicationContext(), CustomerDataActivity.class);
		intent.putExtras(extras);
		startActivity(intent);
	}
	
	/**
	 * Yes clears the stored cashier id before closing, so the next start asks for a login again;
	 * the stored items remain.
	 */
	private void exit() {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setTitle("Exit?");
		bld.setMessage("Do You Want to Exit?")
			   .setCancelable(false)
			   .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
					   // insert cashierId as blank
						removeCashierId();
					   MainActivity.this.finish();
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
	 * After clearing, the activity finishes and restarts with its own intent, so onCreate reloads
	 * the now empty list and a zero total.
	 */
	private void clearAll() {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setTitle("Clear All Items");
		bld.setMessage("Are you sure?")
			   .setCancelable(false)
			   .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
					   deleteAllItems();
					   finish();
					   startActivity(getIntent());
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
	 * A fresh transaction id starts the next sale. customer_id and customer_name are stored as
	 * empty rather than removed, so their labels show blank instead of hiding.
	 */
	private void deleteAllItems() {		
		db.clearItems();
        
        settingDb.update("transaction_uuid", Util.createTransactionID());
		settingDb.update("customer_id", "");
		settingDb.update("customer_name", "");
	}
	
	/**
	 * The dialog cannot be dismissed outside its buttons. OK checks the id and password; success
	 * stores and shows the id, while failure stores an empty id and moves to the login-failed
	 * screen. Cancel closes this activity with no cashier set.
	 */
	private void setCashierId() {
		// Get prompts .xml  view
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.cashier_id_prompt, null);
        
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // Set prompts.xml
        alertDialogBuilder.setView(promptsView);
        
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextCashierId);
        final EditText userInputPassword = (EditText) promptsView.findViewById(R.id.editTextCashierPassword);
		// Set dialog buttons
		alertDialogBuilder
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,int id) {	
				
					String cashierIdStr = userInput.getText().toString();
					String cashierPwStr = userInputPassword.getText().toString();
					if (cashierLogin(cashierIdStr, cashierPwStr)) {
						changeCashierId(cashierIdStr);
					} else {
						Log.d("***", "Login FAILED.");
						changeCashierId("");
						startActivity(new Intent(getApplicationContext(), LoginFailedActivity.class));
						finish();
					}
			    }
			  })
			.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
					finish();
			    }
			  });

			// create alert dialog
			AlertDialog alertD = alertDialogBuilder.create();
			
			// show it
			alertD.show();
	}
	
	public void setCashierId(View v) {  
		setCashierId();
	}
	
	/**
	 * True only when UserDb returns a user for this id and password pair.
	 */
	private boolean cashierLogin(String cashierIdStr, String cashierPwStr) {
	
		if (userDb.getUser(cashierIdStr, cashierPwStr) != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Sets the field, the label and the cashier_id setting together so the three stay in step.
	 */
	private void changeCashierId(String cashierIdStr) {
		cashierId = cashierIdStr;

		itemListCashierId.setText(cashierId);
		
		settingDb.update("cashier_id", cashierId);	
	}

	private void removeCashierId() {
		settingDb.update("cashier_id", "");
	}
	
	/**
	 * Back is swallowed; leaving goes through the menu or buttons.
	 */
	@Override
	public void onBackPressed() {
		Toast.makeText(getApplicationContext(), "Back press disabled!", Toast.LENGTH_SHORT).show();
	}
	
}
