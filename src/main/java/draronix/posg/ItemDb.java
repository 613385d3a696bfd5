package draronix.posg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Database access for the shopitem table
 *
 * @see SQLDb
 */
public class ItemDb extends SQLDb {
    public ItemDb(Context context){
        super(context);
    }

    /**
     * Insert new item in shopitem table
     * @param itemName
     * @param quantity
     * @param unitPrice
     * @return true
     */
    public boolean insertItem(String itemName, int quantity, double unitPrice){
        // Category is fixed to "S". itemDiscount and priceDeduct are not set, so the new row takes
        // the table defaults for them.
        ContentValues contentValues = new ContentValues();
        contentValues.put("itemName",itemName);
        contentValues.put("quantity",quantity);
        contentValues.put("unitPrice",unitPrice);
        contentValues.put("itemCategoryId","S");
        db.insert("shopitem", null, contentValues);

        // Always true; the row id, or -1, returned by insert is not checked.
        return true;
    }

    /**
     * Insert new item in shopitem table
     * @param itemName
     * @param quantity
     * @param unitPrice
     * @param categoryId
     * @return true
     */
    public boolean insertItem(String itemName, int quantity, double unitPrice, String categoryId){
        ContentValues contentValues = new ContentValues();
        contentValues.put("itemName",itemName);
        contentValues.put("quantity",quantity);
        contentValues.put("unitPrice",unitPrice);
        contentValues.put("itemCategoryId",categoryId);
        db.insert("shopitem", null, contentValues);

        return true;
    }

    /**
     * Insert new item in shopitem table
     * @param itemName
     * @param quantity
     * @param unitPrice
     * @param itemDiscount
     * @param categoryId
     * @return true
     */
    public boolean insertItem(String itemName, int quantity, double unitPrice, double itemDiscount, String categoryId){
        ContentValues contentValues = new ContentValues();
        contentValues.put("itemName",itemName);
        contentValues.put("quantity",quantity);
        contentValues.put("unitPrice",unitPrice);
        contentValues.put("itemCategoryId",categoryId);
        contentValues.put("itemDiscount",itemDiscount);
        // Logs only the discount of each inserted row.
        Log.d("***","insert item: itemDiscount = "+itemDiscount);
        db.insert("shopitem", null, contentValues);

        return true;
    }

    /**
     * Insert new item in shopitem table
     * @param itemName
     * @param quantity
     * @param unitPrice
     * @param itemDiscount
     * @param priceDeduct
     * @param categoryId
     * @return true
     */
    public boolean insertItem(String itemName, int quantity, double unitPrice, double itemDiscount, double priceDeduct, String categoryId){
        ContentValues contentValues = new ContentValues();
        contentValues.put("itemName",itemName);
        contentValues.put("quantity",quantity);
        contentValues.put("unitPrice",unitPrice);
        contentValues.put("itemCategoryId",categoryId);
        contentValues.put("itemDiscount",itemDiscount);
        contentValues.put("priceDeduct",priceDeduct);
        db.insert("shopitem", null, contentValues);

        return true;
    }

    /**
     * Get data from shopitem table
     * @param ID
     * @return data from shopitem table
     */
    public Cursor getData(int ID){
        // Returns an open cursor, positioned before the first row. The caller owns it and must
        // close it.
        Cursor res =  db.rawQuery( "select * from shopitem where id="+ID+"", null );
        return res;
    }

    /**
     * Get row count from shopitem table
     * @return number of row in shopitem table
     */
    public int numberOfRows(){
        // queryNumEntries returns a long, narrowed here to int.
        int numRows = (int) DatabaseUtils.queryNumEntries(db, "shopitem");
        return numRows;
    }

    /**
     * Update item in shopitem table
     * @param ID
     * @param itemName
     * @param quantity
     * @param unitPrice
     * @return true
     */
    public boolean updateItem(Integer ID, String itemName, int quantity, double unitPrice){
        // This overload resets the category to "S" whatever it was. Columns left out of
        // contentValues keep their stored values.
        ContentValues contentValues = new ContentValues();
        contentValues.put("itemName", itemName);
        contentValues.put("quantity", quantity);
        contentValues.put("unitPrice", unitPrice);
        contentValues.put("itemCategoryId","S");
        // ID is unboxed, so null throws. An unknown ID updates no rows and the method still
        // returns true.
        db.update("shopitem", contentValues, "id = ? ", new String[] {Integer.toString(ID)});

        return true;
    }

    /**
     * Update item in shopitem table
     * @param ID
     * @param itemName
     * @param quantity
     * @param unitPrice
     * @param categoryId
     * @return true
     */
    public boolean updateItem(Integer ID, String itemName, int quantity, double unitPrice, String categoryId){
        ContentValues contentValues = new ContentValues();
        contentValues.put("itemName", itemName);
        contentValues.put("quantity", quantity);
        contentValues.put("unitPrice", unitPrice);
        contentValues.put("itemCategoryId",categoryId);
        db.update("shopitem", contentValues, "id = ? ", new String[] {Integer.toString(ID)});

        return true;
    }

    /**
     * Update item in shopitem table
     * @param ID
     * @param itemName
     * @param quantity
     * @param unitPrice
     * @param itemDiscount
     * @param categoryId
     * @return true
     */
    public boolean updateItem(Integer ID, String itemName, int quantity, double unitPrice, double itemDiscount, String categoryId){
        // Leaves priceDeduct unchanged; only the columns put above are written.
        ContentValues contentValues = new ContentValues();
        contentValues.put("itemName", itemName);
        contentValues.put("quantity", quantity);
        contentValues.put("unitPrice", unitPrice);
        contentValues.put("itemCategoryId",categoryId);
        contentValues.put("itemDiscount",itemDiscount);
        db.update("shopitem", contentValues, "id = ? ", new String[] {Integer.toString(ID)});

        return true;
    }

    /**
     * Update item in shopitem table
     * @param ID
     * @param itemName
     * @param quantity
     * @param unitPrice
     * @param itemDiscount
     * @param priceDeduct
     * @param categoryId
     * @return true
     */
    public boolean updateItem(Integer ID, String itemName, int quantity, double unitPrice, double itemDiscount, double priceDeduct, String categoryId){
        ContentValues contentValues = new ContentValues();
        contentValues.put("itemName", itemName);
        contentValues.put("quantity", quantity);
        contentValues.put("unitPrice", unitPrice);
        contentValues.put("itemCategoryId",categoryId);
        contentValues.put("itemDiscount",itemDiscount);
        contentValues.put("priceDeduct",priceDeduct);
        db.update("shopitem", contentValues, "id = ? ", new String[] {Integer.toString(ID)});

        return true;
    }

    /**
     * Delete item from shopitem table
     * @param ID
     * @return db result delete item in shopitem table
     */
    public Integer deleteItem(Integer ID){
        // Returns the number of rows deleted, 0 when no row has that id.
        return db.delete("shopitem",
                "id = ? ",
                new String[] { Integer.toString(ID) });
    }

    /**
     * Clear all items in shopitem table
     */
    public void clearItems(){
        // A null where clause deletes every row in the table.
        db.delete("shopitem", null, null);
    }

    /**
     * Get all items in shopitem table
     * @return db result of all items in shopitem table
     */
    public List<Item> getItems(){

        List<Item> itemList = new ArrayList<Item>();

        Cursor res =  db.rawQuery( "select * from shopitem", null );
        // On an empty table moveToFirst fails and isAfterLast is already true, so an empty list is
        // returned.
        res.moveToFirst();

        while(!res.isAfterLast()){
            int id = res.getInt(res.getColumnIndex("id"));
            String itemName = res.getString(res.getColumnIndex("itemName"));
            int itemQuantity = res.getInt(res.getColumnIndex("quantity"));
            double itemPrice = res.getDouble(res.getColumnIndex("unitPrice"));
            double itemDiscount = res.getDouble(res.getColumnIndex("itemDiscount"));
            double priceDeduct = res.getDouble(res.getColumnIndex("priceDeduct"));
            String categoryId = res.getString(res.getColumnIndex("itemCategoryId"));

            // The constructor takes only name, quantity and price. The id, discount, deduction and
            // category are set afterwards from the same row.
            Item item = new Item(itemName,itemQuantity,itemPrice);
            item.setId(id);
            item.setItemDiscount(itemDiscount);
            item.setPriceDeduct(priceDeduct);
            item.setCategoryId(categoryId);
            itemList.add(item);

            res.moveToNext();
        }
        res.close();

        return itemList;
    }

    /**
     * Get item in shopitem table
     * @param id
     * @return db result of item in shopitem table
     */
    public Item getItem(int id){

        Cursor res =  db.rawQuery( "select * from shopitem where id="+id, null );
        // The id must exist. With no row, moveToFirst fails and the getString below throws.
        res.moveToFirst();

        String itemName = res.getString(res.getColumnIndex("itemName"));
        int itemQuantity = res.getInt(res.getColumnIndex("quantity"));
        double itemPrice = res.getDouble(res.getColumnIndex("unitPrice"));
        double itemDiscount = res.getDouble(res.getColumnIndex("itemDiscount"));
        double priceDeduct = res.getDouble(res.getColumnIndex("priceDeduct"));
        String categoryId = res.getString(res.getColumnIndex("itemCategoryId"));

        Item item = new Item(itemName,itemQuantity,itemPrice);
        // Taken from the parameter, which equals the id of the row just read.
        item.setId(id);
        item.setItemDiscount(itemDiscount);
        item.setPriceDeduct(priceDeduct);
        item.setCategoryId(categoryId);
        res.close();

        return item;
    }

}
