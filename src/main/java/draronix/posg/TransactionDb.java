/*
 * Stores point-of-sale sales in a SQLite "transactions" table and their line items in a
 * "transactionitems" table, using the db handle inherited from SQLDb. saveTransaction looks a sale
 * up by uuid. A new sale is inserted with the current date and time stamped as text; a known one
 * has only its money columns overwritten. Readers rebuild Transaction and TransactionItem objects
 * column by column from cursors. The list readers filter on the stored date_text string, so any
 * date passed in must use the same day-month-year pattern as insert. Items link to a sale through
 * its integer id, not its uuid.
 */
package draronix.posg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Database table for Transactions, which contains Transaction Items.
 */
public class TransactionDb extends SQLDb {


    /**
     * Only passes the context on to SQLDb; every query in this class goes through the inherited db
     * field.
     */
    public TransactionDb(Context context){
        super(context);
    }


    /**
     * Unpacks the Transaction into the column-by-column overload; the value returned is the
     * transaction's own uuid, not a database id.
     */
    public String insert(Transaction transaction){
        return insert(transaction.getCashierId(),
                transaction.getCustomerId(),
                transaction.getGstTaxableAmount(),
                transaction.getGstAmount(),
                transaction.getZeroTaxableAmount(),
                transaction.getTotalSale(),
                transaction.getDiscountPct(),
                transaction.getTotalPayable(),
                transaction.getRoundedPayable(),
                transaction.getPaidAmount(),
                transaction.getChangeAmount(),
                transaction.getStatus(),
                transaction.getUuid(),
                transaction.getReceiptNo());
    }


    /**
     * Writes one transactions row and returns the uuid that was passed in, whatever db.insert
     * reports; the generated integer id is not returned, so a caller needing it must read the row
     * back, for example with getTransaction(uuid).
     */
    public String  insert(String cashier_id,
                          String customer_id,
                          double gst_taxable_amount,
                          double gst_amount,
                          double zero_taxable_amount,
                          double total_sale,
                          double discount_pct,
                          double total_payable,
                          double rounded_payable,
                          double paid_amount,
                          double change_amount,
                          String status,
                          String uuid,
                          String receiptNo)
    {
        // Both date columns come from this one Date so they always agree. date_text uses the
        // dd-MM-yyyy pattern that getTransactions(Date) and the date filter depend on.
        // datetime_text adds a 12-hour hh clock with an AM/PM marker, so as text it does not sort
        // by time.
        Date now = new Date();
        String date_text = (new SimpleDateFormat("dd-MM-yyyy")).format(now);
        String datetime_text = (new SimpleDateFormat("dd-MM-yyyy hh:mm a")).format(now);

        Log.d("****","Insert date = " + datetime_text );
        Log.d("****","customer id = " + customer_id);


        ContentValues values = new ContentValues();
        values.put("cashier_id", cashier_id);
        values.put("customer_id", customer_id);
        values.put("date_text", date_text);
        values.put("datetime_text", datetime_text);
        values.put("gst_taxable_amount", gst_taxable_amount);
        values.put("gst_amount", gst_amount);
        values.put("zero_taxable_amount", zero_taxable_amount);
        values.put("total_sale", total_sale);
        values.put("discount_pct", discount_pct);
        values.put("total_payable", total_payable);
        values.put("rounded_payable", rounded_payable);
        values.put("paid_amount", paid_amount);
        values.put("change_amount", change_amount);
        values.put("status", status);
        values.put("uuid", uuid);
        values.put("receipt_no", receiptNo);
        db.insert("transactions", null, values);

        return uuid;
    }


    /**
     * Upserts by uuid. A uuid not yet stored leads to a full insert with fresh date stamps. A
     * known uuid goes to update with the stored row's id, so the first save's dates, cashier,
     * customer, status and receipt number stay in place.
     */
    public void saveTransaction(Transaction transaction){
        Log.d("***","Save Transaction = " + transaction.getCustomerId());
        Transaction existingTransaction = getTransaction( transaction.getUuid() );
        if ( existingTransaction == null ){
            Log.d("***","Insert Transaction");
            //  no such transaction, so insert
            insert( transaction );
        }
        else {
            Log.d("***","Update Transaction");
            //  transaction exists, so update
            update( existingTransaction.getId()  ,  transaction );
        }
    }



    /**
     * Rewrites only the nine amount columns of the row whose id matches; cashier, customer, both
     * dates, status, uuid and receipt number keep their values. An id that matches no row changes
     * nothing.
     */
    public void update( Integer id,
                        Transaction transaction)
    {
        ContentValues values = new ContentValues();
        values.put("gst_taxable_amount", transaction.getGstTaxableAmount());
        values.put("gst_amount", transaction.getGstAmount());
        values.put("zero_taxable_amount", transaction.getZeroTaxableAmount());
        values.put("total_sale", transaction.getTotalSale());
        values.put("discount_pct", transaction.getDiscountPct());
        values.put("total_payable", transaction.getTotalPayable());
        values.put("rounded_payable", transaction.getRoundedPayable());
        values.put("paid_amount", transaction.getPaidAmount());
        values.put("change_amount", transaction.getChangeAmount());

        db.update("transactions", values, "id = ? ", new String[] {Integer.toString(id)});
    }


    /**
     * Returns an open Cursor over the row with this id; nothing here closes it, so the caller owns
     * it and must close it.
     */
    public Cursor getData(int id) {
        return db.rawQuery( "select * from transactions where id="+id+"", null );
    }


    /**
     * Same as getData(int) but matched on uuid through a bound argument; String.valueOf turns a
     * null uuid into the text "null", which is then what gets matched.
     */
    public Cursor getData(String uuid) {
        return db.rawQuery( "select * from transactions where uuid=?", new String[] { String.valueOf(uuid) } );
    }


    public int numberOfRows(){
        // queryNumEntries returns a long count of every row in the table; it is narrowed to int
        // here.
        int numRows = (int) DatabaseUtils.queryNumEntries(db, "transactions");
        return numRows;
    }


    /**
     * Deletes the transaction row only; its transactionitems rows are removed separately through
     * deleteItems. Returns the number of rows deleted, 0 when the id is unknown.
     */
    public Integer delete(Integer id)
    {
        return db.delete("transactions",
                "id = ? ",
                new String[] { Integer.toString(id) });
    }



    public void clearAll()
    {
        // A null where clause makes SQLiteDatabase.delete remove every transaction row; rows in
        // transactionitems are not touched.
        db.delete("transactions", null, null);
    }


    /**
     * The empty string is the marker getTransactions(String) reads as no date filter, so this
     * returns every stored transaction.
     */
    public List<Transaction> getTransactions( ){
        return getTransactions("");
    }


    /**
     * Formats with the same dd-MM-yyyy pattern insert writes to date_text so the string filter can
     * match; the time of day inside the Date is dropped.
     */
    public List<Transaction> getTransactions( Date date ){
        String dateText = (new SimpleDateFormat("dd-MM-yyyy")).format(date);
        return getTransactions( dateText );
    }


    /**
     * Returns the transactions for one day text, or all of them when dateText is empty, highest id
     * first. The date_text match is exact string equality, so a day written without its leading
     * zero matches nothing, and a null dateText is bound as the text "null".
     */
    public List<Transaction> getTransactions( String dateText ){
        List<Transaction> transactions = new ArrayList<Transaction>();

        String sqlText;
        String[] sqlArgs = null;
        if ( "".equals( dateText ) ) {
            sqlText = "select * from transactions order by id desc";
        }
        else {
            sqlText = "select * from transactions where date_text = ? " +
                    "order by id desc";
            sqlArgs = new String[] { String.valueOf(dateText) };
        }

        Log.d("***",sqlText );
        Cursor rs = db.rawQuery( sqlText, sqlArgs );

        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list comes back.
        rs.moveToFirst();

        while(rs.isAfterLast() == false){

            int id = rs.getInt( rs.getColumnIndex("id") );
            String cashier_id = rs.getString(rs.getColumnIndex("cashier_id"));
            String customer_id = rs.getString(rs.getColumnIndex("customer_id"));
            String date_text = rs.getString(rs.getColumnIndex("date_text"));
            String datetime_text = rs.getString(rs.getColumnIndex("datetime_text"));
            double gst_taxable_amount = rs.getDouble(rs.getColumnIndex("gst_taxable_amount"));
            double gst_amount = rs.getDouble(rs.getColumnIndex("gst_amount"));
            double zero_taxable_amount = rs.getDouble(rs.getColumnIndex("zero_taxable_amount"));
            double total_sale = rs.getDouble(rs.getColumnIndex("total_sale"));
            double discount_pct = rs.getDouble(rs.getColumnIndex("discount_pct"));
            double total_payable = rs.getDouble(rs.getColumnIndex("total_payable"));
            double rounded_payable = rs.getDouble(rs.getColumnIndex("rounded_payable"));
            double paid_amount = rs.getDouble(rs.getColumnIndex("paid_amount"));
            double change_amount = rs.getDouble(rs.getColumnIndex("change_amount"));
            String status = rs.getString(rs.getColumnIndex("status"));
            String uuid = rs.getString(rs.getColumnIndex("uuid"));

            Log.d("***","Get Transaction datetime text = " + datetime_text );

            Transaction transaction = new Transaction();
            transaction.setId(id);
            transaction.setCashierId(cashier_id );
            transaction.setCustomerId( customer_id );
            transaction.setDate(date_text);
            transaction.setDateTime( datetime_text );
            transaction.setGstTaxableAmount(gst_taxable_amount);
            transaction.setGstAmount(gst_amount);
            transaction.setZeroTaxableAmount(zero_taxable_amount);
            transaction.setTotalSale(total_sale);
            transaction.setDiscountPct(discount_pct);
            transaction.setTotalPayable(total_payable);
            transaction.setRoundedPayable(rounded_payable);
            transaction.setPaidAmount(paid_amount);
            transaction.setChangeAmount(change_amount);
            transaction.setStatus(status);
            transaction.setUuid(uuid);
            transaction.setReceiptNo(rs.getString(rs.getColumnIndex("receipt_no")));

            transactions.add( transaction );

            rs.moveToNext();
        }
        // Closed once every row is copied; the returned Transaction objects hold no reference to
        // the cursor.
        rs.close();

        return transactions;
    }

    /**
     * Looks up one transaction by integer id; readData closes the cursor and yields null when no
     * row matches.
     */
    public Transaction getTransaction( int id ){
        Cursor rs = db.rawQuery( "select * from transactions where id="+id+"", null );
        return readData(rs);
    }


    /**
     * Looks up by uuid with a bound argument; saveTransaction relies on the null result for an
     * unknown uuid to choose insert over update.
     */
    public Transaction getTransaction( String uuid ){
        Cursor rs = db.rawQuery( "select * from transactions where uuid=?", new String[] { String.valueOf(uuid) } );
        return readData(rs);
    }


    /**
     * Copies only the cursor's first row into a new Transaction and closes the cursor on both
     * paths, so the Cursor passed in must not be used afterwards. Extra matching rows, such as
     * duplicate uuids, are ignored, and no row gives null. The column reads mirror the loop in
     * getTransactions, so a column added to one must be added to the other.
     */
    private Transaction readData(Cursor rs){
        if ( rs.moveToFirst() ){

            int id = rs.getInt( rs.getColumnIndex("id") );
            String cashier_id = rs.getString(rs.getColumnIndex("cashier_id"));
            String customer_id = rs.getString(rs.getColumnIndex("customer_id"));
            String date_text = rs.getString(rs.getColumnIndex("date_text"));
            String datetime_text = rs.getString(rs.getColumnIndex("datetime_text"));
            double gst_taxable_amount = rs.getDouble(rs.getColumnIndex("gst_taxable_amount"));
            double gst_amount = rs.getDouble(rs.getColumnIndex("gst_amount"));
            double zero_taxable_amount = rs.getDouble(rs.getColumnIndex("zero_taxable_amount"));
            double total_sale = rs.getDouble(rs.getColumnIndex("total_sale"));
            double discount_pct = rs.getDouble(rs.getColumnIndex("discount_pct"));
            double total_payable = rs.getDouble(rs.getColumnIndex("total_payable"));
            double rounded_payable = rs.getDouble(rs.getColumnIndex("rounded_payable"));
            double paid_amount = rs.getDouble(rs.getColumnIndex("paid_amount"));
            double change_amount = rs.getDouble(rs.getColumnIndex("change_amount"));
            String status = rs.getString(rs.getColumnIndex("status"));
            String uuid = rs.getString(rs.getColumnIndex("uuid"));

            Log.d("***","Get Transaction datetime text = " + datetime_text );

            Transaction transaction = new Transaction();
            transaction.setId(id);
            transaction.setCashierId(cashier_id );
            transaction.setCustomerId( customer_id );
            transaction.setDate(date_text);
            transaction.setDateTime( datetime_text );
            transaction.setGstTaxableAmount(gst_taxable_amount);
            transaction.setGstAmount(gst_amount);
            transaction.setZeroTaxableAmount(zero_taxable_amount);
            transaction.setTotalSale(total_sale);
            transaction.setDiscountPct(discount_pct);
            transaction.setTotalPayable(total_payable);
            transaction.setRoundedPayable(rounded_payable);
            transaction.setPaidAmount(paid_amount);
            transaction.setChangeAmount(change_amount);
            transaction.setStatus(status);
            transaction.setUuid(uuid);
            rs.close();

            return transaction;
        }
        else{
            rs.close();
            return null;
        }
    }

    /******************************************************************************/
    /*                            Transaction Items                               */
    /******************************************************************************/


    public List<TransactionItem> getTransactionItems( int transaction_id ){
        // Items for one transaction in ascending id order; the transaction_id argument is set on
        // each item rather than read back from the row. An unknown id gives an empty list.
        List<TransactionItem> items = new ArrayList<TransactionItem>();

        Cursor rs = db.rawQuery( "select * from transactionitems where transaction_id = " + transaction_id + " " +
                "order by id", null );

        rs.moveToFirst();

        while(rs.isAfterLast() == false){

            int id = rs.getInt( rs.getColumnIndex("id") );
            String name = rs.getString(rs.getColumnIndex("name"));
            int quantity = rs.getInt(rs.getColumnIndex("quantity"));
            double unit_price = rs.getDouble(rs.getColumnIndex("unit_price"));
            double price = rs.getDouble(rs.getColumnIndex("price"));
            String category_id = rs.getString(rs.getColumnIndex("category_id"));

            TransactionItem item = new TransactionItem();
            item.setId( id );
            item.setTransactionId( transaction_id );
            item.setName( name );
            item.setQuantity( quantity );
            item.setUnitPrice( unit_price );
            item.setPrice( price );
            item.setCategoryId( category_id );

            items.add( item );
            rs.moveToNext();
        }
        rs.close();

        return items;
    }


    /**
     * Adds one item row linked to a transaction's integer id, not its uuid. True is returned on
     * every call; db.insert's result is not passed back.
     */
    public boolean insertItem(      int transaction_id,
                                    String name,
                                    int quantity,
                                    double unit_price,
                                    double price,
                                    String category_id)
    {
        ContentValues values = new ContentValues();
        values.put("transaction_id", transaction_id);
        values.put("name", name);
        values.put("quantity", quantity);
        values.put("unit_price", unit_price);
        values.put("price", price);
        values.put("category_id", category_id);
        db.insert("transactionitems", null, values);

        return true;
    }


    /**
     * Removes every item of the given transaction and returns how many rows went; the transaction
     * row itself stays, so removing a whole sale pairs this with delete.
     */
    public Integer deleteItems(Integer transaction_id)
    {
        return db.delete("transactionitems",
                "transaction_id = ? ",
                new String[] { Integer.toString(transaction_id) });
    }
}
