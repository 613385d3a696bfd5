/*
 * Shows a splash layout, then starts a background task that seeds the local databases and opens
 * ProductImageSelectActivity. The SharedPreferences flag IsStarting records whether the app has
 * run before. On the first run, isNew is set and the stored settings are wiped before reseeding.
 * Seeding only adds what is missing: settings are checked by key, sample products are added only
 * when the product table is empty, and each default user only when its id is not found, so later
 * launches keep edited values.
 */
package draronix.posg;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.List;

public class SplashScreenActivity extends Activity {

    // Splash screen timer
    private static int SPLASH_TIME_OUT = 2000;
    ItemDb itemDb;
    ProductDb productDb;
    SettingDb settingDb;
    UserDb userDb;

    static final String PREF = "PointOfSalePrefs";

    SharedPreferences pref;

    boolean isNew = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        pref = getSharedPreferences(PREF, 0);

        // The key is absent only before the first commit, which marks this launch as a new
        // installation. commit writes the flag synchronously.
        if(!pref.contains("IsStarting")) {
            isNew = true;
            Log.d("***", "POS APPS NEW INSTALLATION");

            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("IsStarting", 1);
            editor.commit();

        } else {
            Log.d("***", "POS APPS Already Installed.");
            isNew = false;
        }


        // The Handler posts to the main thread, so the task and the next activity start 2000 ms
        // after onCreate.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                new GetDataTask().execute();

                Intent intent = new Intent(SplashScreenActivity.this, ProductImageSelectActivity.class);
                startActivity(intent);

                // close this activity
                finish();
            }

        }, SPLASH_TIME_OUT);
    }



    /**
     * Each launch empties the ItemDb items, then seeds products, settings and users in that order.
     */
    private void initializeData() {
        Log.d("***", "Initialization: " + isNew);

        itemDb = new ItemDb(this);
        itemDb.clearItems();

        productDb = new ProductDb(this);
        List<Product> products = productDb.getItems();
        if(products.size() == 0) {
            addSampleProducts(productDb);
        }

        settingDb =  new SettingDb(this);
        // On a new install, the table is cleared so that addSettingsData inserts every default
        // below.
        if(isNew) {
          settingDb.clearSettings();
        }

        addSettingsData(settingDb);

        userDb =  new UserDb(this);
        createDefaultUsers(userDb);
    }

    /**
     * Inserts each of six default user ids only when getUser finds no existing user with that id.
     */
    private void createDefaultUsers(UserDb userDb) {
        if(userDb.getUser("user1") == null) {
            userDb.insertUser("user1", "1234", "User 1");
        }

        if(userDb.getUser("user2") == null) {
            userDb.insertUser("user2", "1234", "User 2");
        }

        if(userDb.getUser("user3") == null) {
            userDb.insertUser("user3", "1234", "User 3");
        }

        if(userDb.getUser("user4") == null) {
            userDb.insertUser("user4", "1234", "User 4");
        }


        if(userDb.getUser("290665") == null) {
            userDb.insertUser("290665", "x290665x", "290665");
        }

        if(userDb.getUser("admin") == null) {
            userDb.insertUser("admin", "1234", "admin");
        }



    }

    /**
     * Adds five sample products in category "S" with itemSeq 1 to 5. The product_menu setting
     * below also defaults to "S".
     */
    private void addSampleProducts(ProductDb productDb) {
        productDb.insertItem("BA", "BURGER AYAM", "", "S", 1.50, 1, 1, "");
        productDb.insertItem("BD", "BURGER DAGING", "", "S", 1.50, 1, 2, "");
        productDb.insertItem("BT", "BURGER TELUR (BENJO)", "", "S", 1.00, 1, 3, "");
        productDb.insertItem("BAS", "BURGER AYAM SPECIAL", "", "S", 2.50, 1, 4, "");
        productDb.insertItem("BDS", "BURGER DAGING SPECIAL", "", "S", 2.50, 1, 5, "");
    }

    /**
     * The last argument is keySeq, which orders the settings list. Rows with an empty display name
     * are hidden from cashiers other than 290665 and admin. Some keySeq values are shared (6, 11
     * and 16), and ORDER BY leaves the order of those pairs undefined.
     */
    private void addSettingsData(SettingDb settingDb) {
        addSettingsData(settingDb, "Company Name", "company_name", "SAMPLE EATERY", 1);
        addSettingsData(settingDb, "Company Reg. No.", "company_no", "", 2);
        addSettingsData(settingDb, "Server URL", "api_url", getString(R.string.api_url), 3);
        addSettingsData(settingDb, "Address", "address", "", 4);
        addSettingsData(settingDb, "Telephone No.", "tel_no", "", 5);
        addSettingsData(settingDb, "Printer Device ID", "printer_name", "SGT-B58V", 6);
        addSettingsData(settingDb, "Test Printer", "test_printer", "Test Printer", 6);
        addSettingsData(settingDb, "Top Title", "top_title", "POINT OF SALE", 7); // page top title

        addSettingsData(settingDb, "", "cashier_id", "", 8);
        // Built from the same api_url resource, with "images/" appended.
        addSettingsData(settingDb, "Product Image URL", "product_image_url", getString(R.string.api_url) + "images/", 9);
        addSettingsData(settingDb, "GST ID", "gst_id", "", 10);
        addSettingsData(settingDb, "Update Product List", "get_product_list", "Update Product List", 11);
        addSettingsData(settingDb, "Update User List", "get_user_list", "Update User List", 11);
        // A transaction id is generated only when the key is missing, so later launches keep the
        // stored one.
        addSettingsData(settingDb, "", "transaction_uuid", Util.createTransactionID(), 12);
        addSettingsData(settingDb, "", "receipt_number", "0", 13);
        addSettingsData(settingDb, "", "customer_id", "", 14);
        addSettingsData(settingDb, "", "customer_name", "", 15);
        addSettingsData(settingDb, "", "scan_qrcode", "false", 16);
        addSettingsData(settingDb, "", "input_customer", "false", 16);

        addSettingsData(settingDb, "", "product_menu", "S", 17);

    }

    /**
     * Inserts a default only when the key is not found, so values the user has edited survive
     * later launches.
     */
    private void addSettingsData(SettingDb settingDb, String displayName, String key, String value, int keySeq) {
        Setting s = settingDb.getData(key);
        if(s == null) {
            settingDb.insert(displayName, key, value, keySeq);
        }
    }



    /**
     * Always returns true, so onPostExecute logs success once initializeData finishes.
     */
    private boolean getData() {
        initializeData();

        return true;
    }


    /**
     * Asynchronous process to initialize the local data
     */
    public class GetDataTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            return getData();
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (result) {
                Log.d("***", "Get Data Task SUCCESS");

            } else {
                Log.d("***", "Get Data Task FAILED");
            }

        }

    }
}
