package draronix.posg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Activity for entering customer data and sending it to the server as JSON
 */
public class CustomerDataActivity extends Activity {

    EditText customerName, customerEmail, customerTelephone;
    SettingDb settingDb;
    TransactionDb transactionDb;
    /**
     * Transaction id sent with every save. It changes only in onCreate and newCustomerData, so
     * saving twice without starting a new record sends the same uuid twice.
     */
    String uuid;

    /**
     * This will bind the view in xml file into java class by using findViewById
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_data);

        customerName = (EditText) findViewById(R.id.editTextCustomerName);
        customerEmail = (EditText) findViewById(R.id.editTextCustomerEmail);
        customerTelephone = (EditText) findViewById(R.id.editTextCustomerTelephone);

        settingDb = new SettingDb(this);
        Setting setting = settingDb.getData("top_title");
        if (setting != null) {
            String title = setting.getValue();
            TextView titleTextView = (TextView) findViewById(R.id.titleCustomerDataActivity);
            titleTextView.setText(title);
        }

        // create transaction id
        uuid = Util.createTransactionID();
    }

    /**
     * Back to list activity
     * @param view
     */
    public void backToList(View view) {
        finish();
    }

    /**
     * Starts a new record. The id is replaced before the fields are cleared, so the next save is a
     * separate transaction.
     */
    public void newCustomerData(View view) {
        // generate uuid again
        uuid = Util.createTransactionID();
        // reset all editText
        customerName.setText("");
        customerEmail.setText("");
        customerTelephone.setText("");
    }

    /**
     * Save customer data
     * @param view
     */
    public void saveCustomerData(View view) {

        // The servlet path has no leading slash, so api_url is expected to end with one.
        final String url = getString(R.string.api_url) + "servlet/fwd.pos.SaveCustomerData";

        // AlertDialog builder instance to build the alert dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Set the alert dialog title
        alertDialogBuilder.setTitle("Save");
        // set the message and click listener
        alertDialogBuilder.setMessage("Save Customer Data?")
                .setCancelable(false)
                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    // The post runs on an AsyncTask to keep network I/O off the main thread. Each
                    // confirmed click starts another task.
                    public void onClick(DialogInterface dialog,int id) {
                        // creating new HTTP Post
                        new HttpAsyncTask().execute(url);
                    }
                })
                .setNegativeButton("No",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // cancel dialog
                        dialog.cancel();
                    }
                });
        // Create the alert dialog using alert dialog builder
        AlertDialog alertDialog = alertDialogBuilder.create();
        // Show the dialog
        alertDialog.show();

    }

    /**
     * Runs on the background thread. Returns the response body, "Did not work!" when the entity
     * has no content, or null when any exception is caught.
     */
    public String sendJsonData(String url) {

        String customerNameStr = customerName.getText().toString();
        String customerEmailStr = customerEmail.getText().toString();
        String customerTelephoneStr = customerTelephone.getText().toString();
        Log.d("***","uuid = "+uuid);
        Log.d("***","name = "+customerNameStr);
        Log.d("***","email = "+customerEmailStr);
        Log.d("***","telephone = "+customerTelephoneStr);

        InputStream inputStream = null;
        String result = "";
        try {
            // 1. create HttpClient
            HttpClient httpclient = new DefaultHttpClient();

            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost(url);

            // 3. build jsonObject
            JSONObject jsonObject = new JSONObject();
            // Every key is new on this fresh object, so accumulate stores a plain string value,
            // not an array.
            jsonObject.accumulate("uuid", uuid);
            jsonObject.accumulate("name", customerNameStr);
            jsonObject.accumulate("email", customerEmailStr);
            jsonObject.accumulate("telephone", customerTelephoneStr);

            // 4. convert JSONObject to JSON to String
            String json = jsonObject.toString();

            // 5. set json to StringEntity
            StringEntity se = new StringEntity(json, "UTF-8");

            // 6. set httpPost Entity
            httpPost.setEntity(se);

            // 7. Set some headers to inform server about the type of the content
            httpPost.setHeader("Accept", "application/json");
            // Lets the server parse the body as JSON rather than as form data.
            httpPost.setHeader("Content-type", "application/json");

            // 8. Execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);

            // 9. receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // 10. convert inputStream to string
            if(inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";

        } catch (Exception e) {
            // Network, JSON and I/O failures all end here. The caller sees a null result.
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * readLine drops line terminators, so a body of "a\nb" comes back as "ab". The stream is
     * closed only when reading finishes without an exception.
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

    /**
     * Back does not finish the activity; backToList is the way out.
     */
    @Override
    public void onBackPressed() {
        // disable back button
        Toast.makeText(getApplicationContext(), "Back press disabled!", Toast.LENGTH_SHORT).show();
    }

    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {

            return sendJsonData(urls[0]);
        }
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            // A null result means the request failed.
            Toast.makeText(getBaseContext(), result == null ? "Error!" : "Data Sent!", Toast.LENGTH_LONG).show();
        }
    }
}
