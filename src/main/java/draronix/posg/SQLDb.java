/*
 * Opens the app's SQLite database "dbshoplist" at version 1 and creates its six tables the first
 * time the file is created: shop items, the product list, key-value settings, transactions with
 * their line items, and users. Subclasses reach the open connection through the protected db
 * field. onCreate does not run again for an existing file, and onUpgrade only logs, so raising the
 * version number changes no table.
 */
package draronix.posg;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLDb extends SQLiteOpenHelper {
	/**
	 * Field initializers run after the superclass constructor, so the helper already knows the
	 * database name and version at this point.
	 */
	protected SQLiteDatabase db = getWritableDatabase();
	
	public SQLDb(Context context) {
		super(context, "dbshoplist", null, 1);
		db = this.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("***", "SQLDb onCreate: ");
		db.execSQL("create table shopitem ("
				+ "id integer primary key, "
				+ "itemName text, "
				+ "quantity integer, "
				+ "unitPrice double, "
				+ "itemDiscount double, "
				+ "priceDeduct double, "
				+ "totalPrice double, "
				+ "itemStatus integer, "
				+ "itemCategoryId text)");
		db.execSQL("create table itemlist ("
				+ "id integer primary key, "
				+ "productId text, "
				+ "itemName text, "
				+ "itemDescription text, "
				+ "itemCategoryId text, "
				+ "unitPrice double, "
				+ "itemSeq integer, "
				+ "categorySeq integer, "
				+ "itemStatus text, imageFileName text)");
		db.execSQL("create table settings ("
				+ "id integer primary key, "
				+ "keyName text, "
				+ "value text, "
				+ "keySeq integer, "
				+ "displayName text)");
		db.execSQL("create table transactions ("
				+ "id integer primary key, "
				+ "cashier_id text, "
				+ "customer_id text, "
				+ "date_text text, "
				+ "datetime_text text, "
				+ "gst_taxable_amount double, "
				+ "gst_amount double, "
				+ "zero_taxable_amount double, "
				+ "total_sale double, "
				+ "discount_pct double, "
				+ "total_payable double, "
				+ "rounded_payable double, "
				+ "paid_amount double, "
				+ "change_amount double, "
				+ "status text, "
				+ "uuid text, "
				+ "receipt_no text )");
		db.execSQL("create table transactionitems ("
				+ "id integer primary key, "
				+ "transaction_id integer, "
				+ "name text, "
				+ "quantity integer, "
				+ "unit_price double, "
				+ "price double, "
				+ "category_id text)");
		db.execSQL("create table users ("
				+ "id integer primary key, "
				+ "user_id text, "
				+ "password text, "
				+ "name text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("***", "SQLDb onUpgrade: ");
	}

}
