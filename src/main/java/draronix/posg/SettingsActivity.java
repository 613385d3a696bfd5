/*
 * Shows the stored settings as a list and lets the user act on each row. Four keys open another
 * screen or start a download from the server, and every other key opens a dialog that edits its
 * value. onCreate copies top_title, product_image_url, api_url and cashier_id from SettingDb into
 * fields. cashierId decides which rows getSettings returns, and apiUrl is the prefix for both
 * download requests. Each download runs in an AsyncTask: doInBackground calls getProductList or
 * getUserList off the main thread, and onPostExecute shows a toast based on the boolean result.
 */
package draronix.posg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsActivity extends Activity {

    /**
     * Kept so the anonymous listeners below can build dialogs, because inside a listener "this"
     * refers to the listener object.
     */
    final Context context = this;

    ProductDb productDb;
    UserDb userDb;
    SettingDb settingDb;

    ListView list;
    SettingsListAdapter adapter;
    String productImageUrl = "";
    String apiUrl = "";
    /**
     * If cashier_id is missing or empty, this stays "", so getSettings hides every row whose
     * displayName is empty.
     */
    String cashierId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_list);

        userDb = new UserDb(this);
        productDb = new ProductDb(this);
        settingDb = new SettingDb(this);


        // display the top title
        Setting title = settingDb.getData("top_title");
        if(title != null) {
            String sTitle = title.getValue();
            TextView tvTitle = (TextView) findViewById(R.id.titleSettingsActivity);
            tvTitle.setText(sTitle);
        }

        Setting pImage = settingDb.getData("product_image_url");
        if(pImage != null) {
            productImageUrl = pImage.getValue();
        }

        Setting apiSet = settingDb.getData("api_url");
        if(apiSet != null) {
            apiUrl = apiSet.getValue();
        }

        Setting cashierSet = settingDb.getData("cashier_id");
        if(cashierSet != null) {
            cashierId = cashierSet.getValue();
        }


        // Declared final so the click listener can index into it. The listener keeps this list
        // even after saveKeyValue sets a new adapter.
        final List<Setting> items = settingDb.getSettings(cashierId);

        list = (ListView)findViewById(R.id.settingsList);
        adapter = new SettingsListAdapter(this, items);
        list.setAdapter(adapter);

        // listening to single list item
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                 // The database id is captured here so the OK handler can update the row by id
                 // after the dialog closes.
                 final int itemId = items.get(position).getId();
                 final Setting setting = items.get(position);

                Log.d("*****", setting.getKey());
                final String keyName = setting.getKey();
                String value = setting.getValue();

                // Reads the value again from the database by key. The captured items list keeps
                // the values loaded in onCreate, so without this re-read the dialog would show a
                // stale value after an earlier edit.
                Setting rtSetting = settingDb.getData(keyName);
                if(rtSetting != null) {
                    value = rtSetting.getValue();
                }

                // Opens the Bluetooth device picker and closes this screen instead of opening the
                // edit dialog.
                if("printer_name".equals(keyName)) {
                    Intent intent = new Intent(getApplicationContext(), BTDeviceListActivity.class);
                    startActivity(intent);

                    finish();

                } else if("get_product_list".equals(keyName)) {
                    doGetProductList();

                } else if("get_user_list".equals(keyName)) {
                    doGetUserList();

                } else if("test_printer".equals(keyName)) {
                    Log.d("***", "Testing the Printer...");
                    Intent intent = new Intent(getApplicationContext(), TestPrinterActivity.class);
                    startActivity(intent);

                } else {
                    // prompt to edit setting
                    LayoutInflater li = LayoutInflater.from(context);
                    View promptView = li.inflate(R.layout.setting_prompt, null);

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    alertDialogBuilder.setView(promptView);

                    TextView tvKeyName = (TextView) promptView.findViewById(R.id.textViewSettingKeyName);
                    tvKeyName.setText(keyName);

                    final EditText userInput = (EditText) promptView
                            .findViewById(R.id.editTextSettingValue);
                    userInput.setText(value);

                    // set dialog message
                    alertDialogBuilder
                            .setCancelable(false)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            String value = userInput.getText().toString();
                                            // Saving by id also writes keyName again with the same
                                            // key, so only the value actually changes.
                                            saveKeyValue(itemId, keyName, value);
                                        }
                                    }
                            ).setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();

                }

            }
        }); // onItemClickListener...

    }

    /**
     * Updates the row, then builds a fresh list and adapter so the displayed values match the
     * database. The click listener still uses the list from onCreate, which is why that listener
     * re-reads values by key.
     */
    private void saveKeyValue(int id, String key, String value) {
        settingDb.update(id, key, value);

        final List<Setting> items = settingDb.getSettings(cashierId);

        list = (ListView)findViewById(R.id.settingsList);
        adapter = new SettingsListAdapter(this, items);
        list.setAdapter(adapter);

    }


    /**
     * Finishing after starting MainActivity removes this screen from the back stack.
     */
    public void backToMain(View view) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);

        finish();
    }


    /**
     * Only the Yes button starts ProductListTask. No closes the dialog without changing anything.
     */
    private void doGetProductList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Products List");
        builder.setMessage("Update Products List?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new ProductListTask().execute();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Asynchronous process to get the user list
     */
    public class UserListTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Runs on a worker thread, so the network request and database writes in getUserList stay
         * off the UI thread.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            return getUserList();
        }

        /**
         * Runs on the main thread with the value from doInBackground, which makes it the place to
         * show the toast.
         */
        @Override
        protected void onPostExecute(Boolean result) {

            if (result) {
                Log.d("***", "Get User List SUCCESS");
                Toast.makeText(getApplicationContext(), "Users Updated", Toast.LENGTH_SHORT).show();

            } else {
                Log.d("***", "Get User List FAILED");
                Toast.makeText(getApplicationContext(), "Error!", Toast.LENGTH_SHORT).show();
            }

        }

    }


    /**
     * Asynchronous process to get the product list
     */
    public class ProductListTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs getProductList on a worker thread.
            return getProductList();
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (result) {
                Log.d("***", "Get Product List SUCCESS");
                Toast.makeText(getApplicationContext(), "Products Updated", Toast.LENGTH_SHORT).show();

            } else {
                Log.d("***", "Get Product List FAILED");
                Toast.makeText(getApplicationContext(), "Error!", Toast.LENGTH_SHORT).show();
            }

        }

    }


    /**
     * Only the Yes button starts UserListTask. No closes the dialog without changing anything.
     */
    private void doGetUserList() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("User List");
        builder.setMessage("Update Users List?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new UserListTask().execute();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }


    private boolean getProductList() {
        // The servlet path is appended with no separator, so apiUrl has to end with one.
        JSONArray jArray = ServerRequest.getJSONArray(apiUrl + "servlet/fwd.pos.ProductList");

        // Any exception in the loop, such as a JSONException from getString when a field is
        // missing, makes the method return false. Products written before the failure stay saved.
        try {
            for(int i=0; i<jArray.length(); i++) {
                JSONObject item = jArray.getJSONObject(i);

                String productId = item.getString("productId");
                String itemName = item.getString("itemName");
                double unitPrice = item.getDouble("unitPrice");
                int categorySeq = item.getInt("categorySeq");
                int itemSeq = item.getInt("itemSeq");
                String categoryId = item.getString("categoryId");
                String description = item.getString("description");

                Log.d("***", productId + ", " + itemName);

                // Upserts by productId: an existing product is updated under its local id, and an
                // unknown one is inserted. Both paths pass the flag "readonly".
                Product product = productDb.getItemByID(productId);
                if(product != null) {
                    Log.d("***", "Product exist... " + product.getName());
                    int id = product.getId();

                    productDb.updateItem(id, productId, itemName, description, categoryId, unitPrice, categorySeq, itemSeq, "readonly");

                } else {
                    Log.d("***", "Product does NOT exist... ");

                    productDb.insertItem(productId, itemName, description, categoryId, unitPrice, categorySeq, itemSeq, "readonly");

                }

            }

        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * Follows the same fetch-and-loop pattern as getProductList. Any exception returns false and
     * keeps the users already saved.
     */
    private boolean getUserList() {
        JSONArray jArray = ServerRequest.getJSONArray(apiUrl + "servlet/fwd.pos.UserList");

        try {
            for(int i=0; i<jArray.length(); i++) {
                JSONObject item = jArray.getJSONObject(i);

                String userId = item.getString("userId");
                String pwd = item.getString("password");
                String name = item.getString("name");

                Log.d("***", userId + ", " + name);
                saveUserDb(userId, pwd, name);
            }

        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * A user id that already exists is skipped, so downloading never changes the stored password
     * or name of an existing user.
     */
    private void saveUserDb(String userId, String password, String name) {
        User user = userDb.getUser(userId);

        // existing users are left as they are
        if(user == null) {
            userDb.insertUser(userId, password, name);
        }
    }

    /**
     * super is not called, so the back key only shows a toast. The screen is left only through
     * backToMain or one of the item actions that start another activity.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(getApplicationContext(), "Back press disabled!", Toast.LENGTH_SHORT).show();
    }


}
