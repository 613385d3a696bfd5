/*
 * Main product list screen. It reads the title, the image base address and the API address from
 * SettingDb, shows the rows of ProductDb in a ListView through ProductImageListAdapter, and opens
 * ProductDetailActivity for a tapped row or a new product. A ProductListTask started by
 * updateProducts downloads the server's product list off the main thread and upserts each entry by
 * productId as a readonly row; on success it rebuilds the list on the main thread. Opening the
 * detail screen finishes this activity, so the detail screen starts it again when done.
 */
package draronix.posg;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductImageListActivity extends Activity implements ImageLister {
    ListView list;
    ProductDb productDb;
    ProductImageListAdapter adapter;
    SettingDb settingDb;
    /**
     * Base address for remote pictures, used by loadImageUrl and loadImageUrl2.
     */
    String productImageUrl = "";
    /**
     * Server prefix that the product list path is appended to; it stays empty when the api_url
     * setting is missing.
     */
    String apiUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("***", "onCreate ProductImageListActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_image_list);

        settingDb = new SettingDb(this);
        String title = "";
        Setting setting = settingDb.getData("top_title");
        // The title view keeps its layout text when top_title is not set.
        if (setting != null) {
            title = setting.getValue();
            TextView tv = (TextView) findViewById(R.id.titleProductListActivity);
            tv.setText(title);
        }

        Setting productImageUrlSetting = settingDb.getData("product_image_url");
        if (productImageUrlSetting != null) {
            productImageUrl = productImageUrlSetting.getValue();
        }

        Setting apiUrlSetting = settingDb.getData("api_url");
        if (apiUrlSetting != null) {
            apiUrl = apiUrlSetting.getValue();
        }

        productDb = new ProductDb(this);
        // Every row is loaded only to count them; with an empty table no adapter is set until a
        // sync succeeds.
        int size = productDb.getItems().size();
        if (size != 0){
            listProducts();
        }
    }

    /**
     * doInBackground runs getProductList off the main thread, while onPostExecute runs on the main
     * thread, so the list is rebuilt and the toasts are shown there.
     */
    public class ProductListTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return getProductList();
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                Log.d("***", "Get Product List SUCCESS");
                listProducts();
                Toast.makeText(getApplicationContext(), "Products Updated",
                        Toast.LENGTH_SHORT).show();
            } else {
                Log.d("***", "Get Product List FAILED");
                Toast.makeText(getApplicationContext(), "Error!",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
    public void updateProducts(View v) {
        new ProductListTask().execute();
    }

    private void listProducts() {
        // The click listener captures items, so a click position indexes the same list the adapter
        // shows.
        final List<Product> items = productDb.getItems();
        list = findViewById(R.id.productList);

        adapter = new ProductImageListAdapter(this, items);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Product product = items.get(position);
                int selectedItemId = product.getId();

                Bundle dataBundle = new Bundle();
                // Passing a positive row id makes ProductDetailActivity load that row.
                dataBundle.putInt("id", selectedItemId);

                Intent intent = new Intent(getApplicationContext(), ProductDetailActivity.class);
                intent.putExtras(dataBundle);
                startActivity(intent);
                finish();
            }
        });

    }

    public void addProduct(View view) {
        Bundle dataBundle = new Bundle();
        // Id 0 tells ProductDetailActivity to open a blank product and insert it on save.
        dataBundle.putInt("id", 0);

        Intent intent = new Intent(getApplicationContext(), ProductDetailActivity.class);

        intent.putExtras(dataBundle);
        startActivity(intent);
        finish();
    }

    public void backToList(View view) {
        ProductImageListActivity.this.finish();
    }

    public void aboutMe(View view){
        startActivity(new Intent(getApplicationContext(), AboutActivity.class));
    }

    @Override
    public void loadImageUrl(ImageView imgView, String productId, String imgFileName) {
        if (imgFileName == null || "".equals(imgFileName)) {
            Picasso.with(imgView.getContext())
                    .load(productImageUrl + productId + ".png")
                    .placeholder(R.drawable.ikaslogo)
                    .into(imgView);
        } else {
            Picasso.with(imgView.getContext()).load("file://" + imgFileName).resize(200, 200).centerCrop().into(imgView);
        }
    }

    public void loadImageUrl2(final ImageView imgView, String productId) {
        // Builds a separate Picasso instance whose listener prints load failures; unlike
        // loadImageUrl it sets no placeholder and ignores local files.
        Picasso.Builder builder = new Picasso.Builder(this);
        builder.listener(new Picasso.Listener()
        {
            @Override
            public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception)
            {
                exception.printStackTrace();
            }
        });
        builder.build().load(productImageUrl + productId + ".png").into(imgView);
    }

    private boolean getProductList() {
        // Any exception raised while reading entries, such as a missing key, returns false, and
        // entries written before it stay in the table.
        JSONArray jsonArray = ServerRequest.getJSONArray(apiUrl + "servlet/fwd.pos.ProductList");
        try {
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject item = jsonArray.getJSONObject(i);

                String productId = item.getString("productId");
                String itemName = item.getString("itemName");
                double unitPrice = item.getDouble("unitPrice");
                int categorySeq = item.getInt("categorySeq");
                int itemSeq = item.getInt("itemSeq");
                // The server's categoryId and description fill the itemCategoryId and
                // itemDescription columns.
                String categoryId = item.getString("categoryId");
                String description = item.getString("description");
                Log.d("***", productId + ", " + itemName);

                // Rows are matched by productId rather than by local id, so a repeated sync
                // updates existing rows instead of duplicating them. Both paths mark rows
                // readonly, and the update overload used leaves imageFileName untouched.
                Product p = productDb.getItemByID(productId);
                if (p != null) {
                    Log.d("***", "Product exist... " + p.getName());
                    int id = p.getId();
                    productDb.updateItem(id, productId, itemName, description, categoryId, unitPrice, categorySeq, itemSeq, "readonly");
                } else {
                    Log.d("***", "Product does NOT exist... ");
                    productDb.insertItem(productId, itemName, description, categoryId, unitPrice, categorySeq, itemSeq, "readonly");
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    //-------------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // Back is disabled on this screen as well.
        Toast.makeText(getApplicationContext(), "Back press disabled!", Toast.LENGTH_SHORT).show();
    }
}
