/*
 * Wraps the product table of the app's SQLite database, reached through the db handle inherited
 * from SQLDb, with methods to insert, update, delete and read product rows. Writes build
 * ContentValues, and each pair of overloads differs only in whether the imageFileName column is
 * written. Reads walk a Cursor and copy its columns into Product objects through the constructor
 * plus setters. The table is named itemList in inserts and itemlist elsewhere; SQLite matches
 * table names without regard to case, so both refer to one table. Rows are keyed by the integer id
 * column, while productId is a separate text key that getItemByID uses to match server data.
 */
package draronix.posg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductDb extends SQLDb {

    //-------------------------------------------------------------------------------------------------
    public ProductDb(Context context) {
        super(context);
    }

    //-------------------------------------------------------------------------------------------------
    public boolean insertItem(String productId, String itemName,
                              String itemDescription, String itemCategoryId, double unitPrice, int categorySeq, int itemSeq, String itemStatus) {
        // The id column is not supplied here, and neither is imageFileName, so both are left to
        // the table; callers that need a picture path use the nine-argument overload.
        ContentValues contentValues = new ContentValues();
        contentValues.put("productId", productId);
        contentValues.put("itemName", itemName);
        contentValues.put("itemDescription", itemDescription);
        contentValues.put("itemCategoryId", itemCategoryId);
        contentValues.put("unitPrice", unitPrice);
        contentValues.put("itemSeq", itemSeq);
        contentValues.put("categorySeq", categorySeq);
        contentValues.put("itemStatus", itemStatus);
        db.insert("itemList", null, contentValues);
        return true;
    }

    //-------------------------------------------------------------------------------------------------
    public boolean insertItem(String productId, String itemName,
                              String itemDescription, String itemCategoryId, double unitPrice, int categorySeq, int itemSeq, String itemStatus, String imageFileName) {
        // Same insert as the eight-argument overload plus the imageFileName column, used by the
        // detail screen when a picture path is known.
        ContentValues contentValues = new ContentValues();
        contentValues.put("productId", productId);
        contentValues.put("itemName", itemName);
        contentValues.put("itemDescription", itemDescription);
        contentValues.put("itemCategoryId", itemCategoryId);
        contentValues.put("unitPrice", unitPrice);
        contentValues.put("itemSeq", itemSeq);
        contentValues.put("categorySeq", categorySeq);
        contentValues.put("itemStatus", itemStatus);
        contentValues.put("imageFileName", imageFileName);
        db.insert("itemList", null, contentValues);
        return true;
    }

    //-------------------------------------------------------------------------------------------------
    public Cursor getData(int id) {
        // The Cursor is returned positioned before the first row; the caller must move it onto a
        // row and close it.
        return db.rawQuery("select * from itemlist where id=" + id + "", null);
    }

    //-------------------------------------------------------------------------------------------------
    public int numberOfRows() {
        // Counts rows with a COUNT query and narrows the long result to int.
        return (int) DatabaseUtils.queryNumEntries(db, "itemlist");
    }

    //-------------------------------------------------------------------------------------------------
    public boolean updateItem(Integer id, String productId, String itemName,
                              String itemDescription, String itemCategoryId, double unitPrice, int categorySeq, int itemSeq, String itemStatus) {
        // Rewrites every listed column of the row whose id matches. imageFileName is not among the
        // values, so an existing picture path survives; this lets the server sync in
        // ProductImageListActivity refresh names and prices without dropping a picture chosen on
        // the device.
        ContentValues contentValues = new ContentValues();
        contentValues.put("productId", productId);
        contentValues.put("itemName", itemName);
        contentValues.put("itemDescription", itemDescription);
        contentValues.put("itemCategoryId", itemCategoryId);
        contentValues.put("unitPrice", unitPrice);
        contentValues.put("itemSeq", itemSeq);
        contentValues.put("categorySeq", categorySeq);
        contentValues.put("itemStatus", itemStatus);
        // The id goes in as a bound argument rather than being spliced into the SQL text.
        db.update("itemlist", contentValues, "id = ? ", new String[]{Integer.toString(id)});
        return true;
    }

    //-------------------------------------------------------------------------------------------------
    public boolean updateItem(Integer id, String productId, String itemName,
                              String itemDescription, String itemCategoryId, double unitPrice, int categorySeq, int itemSeq, String itemStatus, String imageFileName) {
        // This overload also writes imageFileName; an empty string stores an empty path, which
        // loadImageUrl treats as having no local picture.
        ContentValues contentValues = new ContentValues();
        contentValues.put("productId", productId);
        contentValues.put("itemName", itemName);
        contentValues.put("itemDescription", itemDescription);
        contentValues.put("itemCategoryId", itemCategoryId);
        contentValues.put("unitPrice", unitPrice);
        contentValues.put("itemSeq", itemSeq);
        contentValues.put("categorySeq", categorySeq);
        contentValues.put("itemStatus", itemStatus);
        contentValues.put("imageFileName", imageFileName);
        db.update("itemlist", contentValues, "id = ? ", new String[]{Integer.toString(id)});
        return true;
    }

    //-------------------------------------------------------------------------------------------------
    public Integer deleteItem(Integer id) {
        // Returns the number of rows removed, which is 0 when no row has that id.
        return db.delete("itemlist", "id = ? ", new String[]{Integer.toString(id)});
    }

    //-------------------------------------------------------------------------------------------------
    public void clearItems() {
        // A null where clause deletes every row in the table.
        db.delete("itemlist", null, null);
    }

    //-------------------------------------------------------------------------------------------------
    public List<Product> getItems() {
        // An empty category matches none of the filter codes, so every row is returned.
        return getItems("");
    }

    //-------------------------------------------------------------------------------------------------
    public List<Product> getItems(String category) {
        List<Product> itemList = new ArrayList<Product>();
        // The unfiltered query is kept for any other value, including null, because each
        // comparison calls equals on the literal.
        String selectStr = "select * from itemlist order by categorySeq, itemSeq";
        // Only the exact codes S, P and R narrow the result, and each branch keeps the same
        // categorySeq-then-itemSeq ordering.
        if ("S".equals(category)) {
            selectStr = "select * from itemlist where itemCategoryId = 'S' order by categorySeq, itemSeq";
        } else if ("P".equals(category)) {
            selectStr = "select * from itemlist where itemCategoryId = 'P' order by categorySeq, itemSeq";
        } else if ("R".equals(category)) {
            selectStr = "select * from itemlist where itemCategoryId = 'R' order by categorySeq, itemSeq";
        }

        Cursor rs = db.rawQuery(selectStr, null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and an empty list is returned.
        rs.moveToFirst();
        while (rs.isAfterLast() == false) {
            int id = rs.getInt(rs.getColumnIndex("id"));
            String productId = rs.getString(rs.getColumnIndex("productId"));
            String itemName = rs.getString(rs.getColumnIndex("itemName"));
            String itemDescription = rs.getString(rs.getColumnIndex("itemDescription"));
            String itemCategoryId = rs.getString(rs.getColumnIndex("itemCategoryId"));
            double unitPrice = rs.getDouble(rs.getColumnIndex("unitPrice"));
            String itemStatus = rs.getString(rs.getColumnIndex("itemStatus"));

            // The constructor takes only the five core fields; id, status, both sequence numbers
            // and the image path are applied with setters afterwards.
            Product e = new Product(productId, itemName, itemDescription, itemCategoryId, unitPrice);
            e.setId(id);
            e.setStatus(itemStatus);
            e.setItemSeq(rs.getInt(rs.getColumnIndex("itemSeq")));
            e.setCategorySeq(rs.getInt(rs.getColumnIndex("categorySeq")));
            e.setImageFileName(rs.getString(rs.getColumnIndex("imageFileName")));

            itemList.add(e);
            rs.moveToNext();
        }
        rs.close();

        return itemList;
    }

    //-------------------------------------------------------------------------------------------------
    public Product getItem(int id) {
        // Builds the same Product as getItems does, but for one id; the id set on the result is
        // the argument, not a value read back from the row.
        Cursor rs = db.rawQuery("select * from itemlist where id=" + id + "", null);
        rs.moveToFirst();

        String productId = rs.getString(rs.getColumnIndex("productId"));
        String itemName = rs.getString(rs.getColumnIndex("itemName"));
        double unitPrice = rs.getDouble(rs.getColumnIndex("unitPrice"));
        String itemDescription = rs.getString(rs.getColumnIndex("itemDescription"));
        String itemCategoryId = rs.getString(rs.getColumnIndex("itemCategoryId"));
        String itemStatus = rs.getString(rs.getColumnIndex("itemStatus"));

        Product e = new Product(productId, itemName, itemDescription, itemCategoryId, unitPrice);
        e.setId(id);
        e.setStatus(itemStatus);
        e.setItemSeq(rs.getInt(rs.getColumnIndex("itemSeq")));
        e.setCategorySeq(rs.getInt(rs.getColumnIndex("categorySeq")));
        e.setImageFileName(rs.getString(rs.getColumnIndex("imageFileName")));
        rs.close();

        return e;
    }

    //-------------------------------------------------------------------------------------------------
    public Product getItemByID(String productId) {
        // Looks rows up by the text productId through a bound argument and reads only the first
        // match. It returns null when nothing matches, which getProductList uses to choose between
        // update and insert.
        Cursor rs = db.rawQuery("select * from itemlist where productId = ?", new String[]{String.valueOf(productId)});
        if (rs.moveToFirst()) {
            int id = rs.getInt(rs.getColumnIndex("id"));
            String itemName = rs.getString(rs.getColumnIndex("itemName"));
            double unitPrice = rs.getDouble(rs.getColumnIndex("unitPrice"));
            String itemDescription = rs.getString(rs.getColumnIndex("itemDescription"));
            String itemCategoryId = rs.getString(rs.getColumnIndex("itemCategoryId"));
            String itemStatus = rs.getString(rs.getColumnIndex("itemStatus"));

            Product e = new Product(productId, itemName, itemDescription, itemCategoryId, unitPrice);
            e.setId(id);
            e.setStatus(itemStatus);
            e.setItemSeq(rs.getInt(rs.getColumnIndex("itemSeq")));
            e.setCategorySeq(rs.getInt(rs.getColumnIndex("categorySeq")));
            e.setImageFileName(rs.getString(rs.getColumnIndex("imageFileName")));
            // The cursor is closed on both the found and the not-found path before returning.
            rs.close();
            return e;
        }
        rs.close();
        return null;
    }
}
