/*
 * Shows a one-day sales report: the transactions whose stored date text equals dateIn are listed
 * through TransactionsListAdapter, and their rounded payable amounts are summed into the on-screen
 * total. Picking a date reformats dateIn and reloads list and total. Printing sends headers, one
 * line per transaction and a grand total to a Bluetooth printer, also reading dateIn. Uploading is
 * separate: after a confirm dialog an AsyncTask posts the device's current day's transactions as a
 * JSON array over HTTP and toasts the outcome. onCreate must run first, since it creates
 * transactionDb, settingMap and the printer that later calls use.
 */
package draronix.posg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionListActivity extends Activity {


    TransactionDb transactionDb;
    ItemDb db;
    SettingDb settingDb;

    List<Item> items = new ArrayList<Item>();
    TransactionsListAdapter adapter;
    BluetoothPrinter printer;
    ProductDb productDb;

    ListView list;
    String customerId = "";
    String reportDate ="";
    /**
     * Holds the selected day in the dd-MM-yyyy text TransactionDb stores in date_text; showDate,
     * printReport and getItems all query by it, and onCreate starts it at today.
     */
    String dateIn ="";

    /**
     * Set by getItems to the latest report's sum of rounded payable amounts.
     */
    double totalAmount = 0.0;

    TextView textSalesReportDate;
    /**
     * Key-to-value copy of all settings, filled once in onCreate; printReport reads company_name
     * and company_no from it.
     */
    Map<String,String> settingMap;

    /******************/
    /**  Date Stuff  **/
    /******************/

    Calendar calendar;
    /**
     * month is zero-based as Calendar.MONTH returns it, while day and year are plain; the three
     * seed the date picker dialog.
     */
    int month;
    int year;
    int day;
    DatePicker datePicker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactions_list);

        // textSalesReportDate
        textSalesReportDate = (TextView) findViewById(R.id.textSalesReportDate);

        /* Date Stuff */

        calendar = Calendar.getInstance();

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // Calendar.MONTH counts from 0, hence the +1 on the label. The label is not zero padded,
        // so day 5 of month index 2 shows as 5/3/yyyy, while dateIn is padded as 05-03-yyyy.
        textSalesReportDate.setText(day + "/" + (month + 1) + "/" + year);
        dateIn = (new SimpleDateFormat("dd-MM-yyyy")).format(calendar.getTime());

        /* //Date Stuff */


        // Application Title
        settingDb = new SettingDb( this );
        // Replaces the screen title only when a top_title setting exists; otherwise the layout's
        // own title text stays.
        Setting setting = settingDb.getData("top_title");
        if ( setting != null ) {
            String title = setting.getValue();
            TextView titleView = (TextView) findViewById(R.id.titleTransactionsActivity);
            titleView.setText(title);
        }

        List<Setting> settings = settingDb.getSettings();
        settingMap = new HashMap<String,String>();
        for (Setting setting1 : settings) {
            settingMap.put(setting1.getKey(), setting1.getValue());
        }

        TextView textSalesReportTitle = (TextView) findViewById(R.id.textSalesReportTitle);
        textSalesReportTitle.setText("SALES REPORT");

        transactionDb = new TransactionDb( this );

        // Declared final so the click listener below reads the same list the adapter shows.
        final List<Transaction> items = transactionDb.getTransactions( dateIn );

        // The total is the sum of rounded payable amounts, the same figure each list row shows.
        double totalSales = 0.0;
        for (Transaction transaction : items) {
            totalSales += transaction.getRoundedPayable();
        }

        TextView textTotalTransactions = (TextView) findViewById(R.id.textTotalTransactions);
        // "#.00" always prints two decimals but no leading zero: 12.5 gives "12.50" and 0 gives
        // ".00".
        DecimalFormat df = new DecimalFormat("#.00");
        textTotalTransactions.setText( df.format(totalSales));

        list =  (ListView)findViewById(R.id.transactionsList);

        adapter = new TransactionsListAdapter( this, items );
        list.setAdapter(adapter);
        // A tap only logs the chosen transaction; position indexes the same list handed to the
        // adapter.
        list.setOnItemClickListener( new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(final AdapterView<?> parent, View viewClicked, final int position, long id){
                final Transaction transaction = items.get( position );
                Log.d("***", transaction.getCashierId() +", " + transaction.getCustomerId() + ", " + transaction.getTotalPayable() );
            }
        } );

        printer = new BluetoothPrinter(this);

        // The printer name is set only when a printer_name setting exists.
        Setting settingPrinterName = settingDb.getData("printer_name");
        if ( settingPrinterName != null ) {
            String printerName = settingPrinterName.getValue();
            Log.d("****", "Get Printer Name from Setting = " + printerName );
            printer.setPrinterName( printerName );
        }
    }


    /*************************/
    /*** Date releated ***/
    /*************************/

    public void setDate(View view){
        // 999 is the id onCreateDialog answers with a DatePickerDialog; this deprecated
        // managed-dialog API keeps and reuses that dialog after its first creation.
        showDialog(999);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id){
        if (id == 999){
            // Seeded with the year, zero-based month and day captured in onCreate; later picks do
            // not change those fields.
            return new DatePickerDialog(this, myDateListener, year, month, day);
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener(){
        @Override
        public void onDateSet(DatePicker picker, int selectedYear, int selectedMonth, int selectedDay){
            // The picker gives a zero-based month. Adding 1 makes showDate's month 1 to 12 for the
            // label, and showDate subtracts it again for Calendar.set, so picker month 0 shows as
            // 1 and is set back as 0.
            showDate(selectedYear, selectedMonth+1, selectedDay);
        }
    };

    /**
     * The parameters shadow the year, month and day fields, which keep their onCreate values. It
     * redoes onCreate's load: it formats dateIn, sums that day's rounded payables, and installs a
     * fresh adapter and click listener over the new list.
     */
    private void showDate(int year, int month, int day){
        textSalesReportDate.setText(day + "/" + month + "/" + year);

        Calendar cal = Calendar.getInstance();
        // Calendar.set keeps the current time of day, but only the date part reaches dateIn
        // through the dd-MM-yyyy format.
        cal.set(year, month-1, day);

        dateIn = (new SimpleDateFormat("dd-MM-yyyy")).format(cal.getTime());
        Log.d("***", "shown date: " + dateIn );

        final List<Transaction> items = transactionDb.getTransactions( dateIn );
        double totalSales = 0.0;
        for (Transaction transaction : items) {
            totalSales += transaction.getRoundedPayable();
        }
        ((TextView) findViewById(R.id.textTotalTransactions)).setText(new DecimalFormat("#.00").format(totalSales));

        adapter = new TransactionsListAdapter( this, items );
        list.setAdapter(adapter);
        list.setOnItemClickListener( new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(final AdapterView<?> parent, View viewClicked, final int position, long id){
                final Transaction transaction = items.get( position );
                Log.d("***", transaction.getCashierId() +", " + transaction.getCustomerId() + ", " + transaction.getTotalPayable() );
            }
        } );

    }
    /*************************/
    /*** // Date releated  ***/
    /*************************/

    /**
     * Closes this screen and returns to the previous one.
     */
    public void backToList( View v){
        finish();
    }


    public void pushDataToServer(View view){

        // The endpoint is the api_url string resource with the servlet path appended directly, so
        // api_url must end with a slash for the two to join.
        final String url = getString(R.string.api_url) + "servlet/fwd.pos.GetTransactionsData";

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Please Confirm");
        // Only Yes starts the upload, whose network work runs in HttpAsyncTask off the UI thread.
        // setCancelable(false) stops back or an outside tap from dismissing the dialog.
        alertDialogBuilder.setMessage("Send Data to Server?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                new HttpAsyncTask().execute( url );

            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Runs sendJsonData on a background thread with the first url given, then reports on the UI
     * thread.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            return sendJsonData( urls[0] );
        }
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            // Only a null result, which sendJsonData returns after any exception, shows "Error!";
            // every other result shows "Data Sent!".
            Toast.makeText(getBaseContext(), result == null ? "Error!" : "Data Sent!", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Sends transactions for the device's current date, not the date picked on screen. It runs on
     * the AsyncTask's worker thread. Returns the response body, "Did not work!" when there is no
     * content stream, or null after any exception.
     */
    public String sendJsonData( String urlPath ){
        // 1. get the latest transactions
        String reportDate = (new SimpleDateFormat("dd-MM-yyyy")).format(new Date());
        // A day with no transactions still posts, sending an empty JSON array.
        final List<Transaction> items = transactionDb.getTransactions( reportDate );

        // 2. build json object

        String result = "";
        InputStream inputStream = null;

        try {

            Log.d("**","url: " + urlPath);
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost( urlPath );

            // 3. build jsonObject
            JSONArray records = new JSONArray();
            for (Transaction item : items) {
                JSONObject jsonObject = new JSONObject();
                // accumulate on a fresh key behaves like put, so each object carries one value per
                // key.
                jsonObject.accumulate("uuid", item.getUuid());

                // A null cashier id is sent as an empty string.
                if (item.getCashierId() != null) {
                    jsonObject.accumulate("cashier_id", item.getCashierId() != null ? item.getCashierId() : "");
                } else {
                    jsonObject.accumulate("cashier_id", "");
                }

                jsonObject.accumulate("transaction_date", item.getDateTime());
                // The amount goes out as a JSON number, the same rounded payable used for
                // on-screen totals; transaction_date carries the stored 12-hour datetime_text.
                jsonObject.accumulate("transaction_amount", item.getRoundedPayable() );
                jsonObject.accumulate("customer_id", item.getCustomerId() != null ? item.getCustomerId() : "");

                Log.d("***","transaction = " + item.getCashierId() +", " + item.getCustomerId() + ", " + item.getDateTime() + ", " + item.getRoundedPayable() );

                records.put(jsonObject);
            }

            // 4. convert JSONObject to JSON to String
            String json = records.toString();

            // 5. set json to StringEntity
            StringEntity se = new StringEntity(json, "UTF-8");

            // 6. set httpPost Entity
            httpPost.setEntity(se);

            // 7. Set some headers to inform server about the type of the content
            httpPost.setHeader("Accept", "application/json");
            // Both headers declare JSON; the body is encoded as UTF-8 above.
            httpPost.setHeader("Content-type", "application/json");

            // 8. Execute POST request to the given URL
            HttpResponse httpResponse = httpClient.execute(httpPost);

            // 9. receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // 10. convert inputstream to string
            if(inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";

        } catch (Exception e) {
            // Any failure while building, sending or reading is printed and turned into a null
            // result for onPostExecute.
            e.printStackTrace();
            result = null;
        }

        // 11. return result
        return result;

    }


    /**
     * readLine strips line endings and the loop joins lines with nothing between, so a body of
     * lines "a" and "b" comes back as "ab". The reader uses the platform default charset; an
     * IOException propagates to sendJsonData's catch.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException{
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;
    }

    /********************************/
    /*         Printer            */
    /*******************************/




    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("****", "called onDestroy()");
        // Releases the printer created in onCreate each time the screen is destroyed, whether or
        // not anything was printed.
        printer.close();
    }


    /**
     * Finds and opens the Bluetooth printer; returns false if that fails.
     */
    private boolean connectPrinter() {
        boolean result = false;
        try {
            // findBT runs before openBT; result becomes true only if both finish without an
            // IOException, and other exception types are not caught here.
            printer.findBT();
            printer.openBT();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


    //  Prints the sales report for the selected date
    public void printReport( final View v){
        // The toast appears before the connection attempt, so it shows even when connecting fails.
        Toast.makeText(getApplicationContext(),
                "Printing Selected Date's Sales.",
                Toast.LENGTH_SHORT).show();

        if ( connectPrinter() ) {
            printReport();
        }
        else {
            Toast.makeText(getApplicationContext(), "Connect to Bluetooth Printer failed!.", Toast.LENGTH_LONG).show();
        }
    }



    /**
     * Expects connectPrinter to have succeeded. Headers are company name, company number and the
     * selected date; a missing setting puts a null entry in the list. An exception from sendData
     * is only printed, so the user sees no failure message.
     */
    void printReport(){

        String company_name = settingMap.get("company_name");
        String company_no = settingMap.get("company_no");

        List<String> headers = new ArrayList<String>();
        headers.add(company_name);
        headers.add(company_no);
        headers.add( "Sales Date: " + dateIn );

        List<String> footers = new ArrayList<String>();
        footers.add("---ooo---");

        List<Item> key_prices = getItems();

        try {
            printer.sendData( headers, key_prices, footers);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds the report lines for dateIn: one Item per transaction with its rounded payable,
     * described by receipt number and date-time on two lines, or date-time alone without a receipt
     * number, then a blank line and a TOTAL: line. Two sales of 10.00 and 5.50 give four Items
     * ending with TOTAL: 15.5.
     */
    List<Item> getItems(){
        List<Item> items = new ArrayList<Item>();
        double _totalAmount = 0.0;

        Item emptyLine = new Item( "", 0, 0.0, "EMPTY_LINE");

        final List<Transaction> transactions = transactionDb.getTransactions( dateIn );
        for ( Transaction transaction : transactions) {
            _totalAmount += transaction.getRoundedPayable();

            String description = transaction.getDateTime();
            if ( transaction.getReceiptNo() != null ){
                description = transaction.getReceiptNo() + "\n" + transaction.getDateTime();
            }
            items.add(new Item(description,0, transaction.getRoundedPayable(), "TOTAL_SALE"));
        }

        // Also stored in the totalAmount field, replacing any earlier report's total.
        totalAmount = _totalAmount;

        items.add( emptyLine );
        items.add( new Item( "TOTAL:", 0, totalAmount, "TOTAL_SALE"));

        return items;
    }


}
