/*
 * Lets the user type or correct the current customer's id and name. Both fields are prefilled from
 * the customer_id and customer_name settings when those exist. Accepting writes the two texts back
 * and returns to MainActivity, while back returns without saving, so edits and resets persist only
 * through acceptCustomerId.
 */
package draronix.posg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Activity for entering customer id and name manually
 */
public class InputCustomerIdActivity extends Activity {

    EditText editTextCustomerId;
    EditText editTextCustomerName;
    Button buttonAcceptCustomerId;
    SettingDb settingDb;

    String prevCode = "";
    String code = "";

    /**
     * This will bind the view in xml file into java class by using findViewById
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_customerid);

        settingDb = new SettingDb(this);
        Setting setting = settingDb.getData("top_title");
        if (setting != null) {
            String title = setting.getValue();
            TextView titleTextView = (TextView) findViewById(R.id.titleInputCustomerId);
            titleTextView.setText(title);
        }

        editTextCustomerId = (EditText) findViewById(R.id.editTextInputCustomerId);
        editTextCustomerName = (EditText) findViewById(R.id.editTextInputCustomerName);
        buttonAcceptCustomerId = (Button) findViewById(R.id.buttonAcceptInputCustomerId);

        // current customer id text as previous code value
        prevCode = editTextCustomerId.getText().toString();

        // When getData returns null, the field keeps its layout text instead of being cleared.
        Setting settingCustomerId = settingDb.getData("customer_id");
        if (settingCustomerId != null) {
            String customerId = settingCustomerId.getValue();
            editTextCustomerId.setText(customerId);
        }

        Setting settingCustomerName = settingDb.getData("customer_name");
        if (settingCustomerName != null) {
            String customerName = settingCustomerName.getValue();
            editTextCustomerName.setText(customerName);
        }

    }

    /**
     * Stores the field texts as they stand, so empty fields store an empty id and name. The button
     * is made visible just before the activity finishes.
     */
    private void readData() {

        String customerId = editTextCustomerId.getText().toString();
        String customerName = editTextCustomerName.getText().toString();

        // update as current customer data
        settingDb.update("customer_id", customerId);
        settingDb.update("customer_name", customerName);

        buttonAcceptCustomerId.setVisibility(View.VISIBLE);
    }

    /**
     * Back to MainActivity
     * @param view set back ImageButton
     */
    public void back(View view) {
        // Leaves without calling readData, so any edits are discarded.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    /**
     * Accept Customer Id / User Id / Barcode
     * @param view
     */
    public void acceptCustomerId(View view) {
        // Saving must come before finish so that MainActivity sees the new values in the settings.
        readData();

        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    /**
     * Clears only the fields; the stored values change only when accept is pressed.
     */
    public void resetCustomerId(View view) {
        editTextCustomerId.setText("");
        editTextCustomerName.setText("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // disable back button
        Toast.makeText(getApplicationContext(), "Back press disabled!", Toast.LENGTH_SHORT).show();
    }

}
