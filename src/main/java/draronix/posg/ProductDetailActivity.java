/*
 * Shows one product so it can be viewed, edited, created or deleted, chosen by the integer id
 * extra that ProductImageListActivity puts in the launching intent: a value above zero loads that
 * row from ProductDb, and zero means a new product. Saving and deleting write through ProductDb,
 * then start a fresh ProductImageListActivity and finish this one, because the list screen
 * finishes itself before opening this screen. Tapping the image offers a gallery or camera pick;
 * the bitmap is copied to a JPEG file whose absolute path is kept in imageFileName and stored with
 * the row on save. Rows marked readonly, as the server sync writes them, are shown with editing
 * turned off.
 */
package draronix.posg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;

public class ProductDetailActivity extends Activity implements ImageLister {

    ProductDb productDb;
    EditText editTextId;
    EditText editTextName;
    EditText editTextUnitPrice;
    EditText editTextCategorySeq;
    EditText editTextItemSeq;
    Button buttonDelete;
    Button buttonSave;
    /**
     * Database id of the loaded row; it stays 0 for a new product and is the key that update and
     * delete use.
     */
    int itemId;
    double totalPrice;
    DecimalFormat decimalFormat = new DecimalFormat("#.00");
    SettingDb settingDb;
    /**
     * Base address for remote pictures, read from the product_image_url setting; it stays empty
     * when that setting is missing.
     */
    String productImageUrl = "";

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * which picker replied.
     */
    int GALLERY = 1, CAMERA = 2;
    ImageView imageview;
    /**
     * Folder name appended to the external storage root in saveImage.
     */
    static final String IMAGE_DIRECTORY = "/posImages";
    /**
     * Absolute path of this product's local picture, or empty when there is none. It is set from
     * the loaded row or by a new pick and is written on save.
     */
    String imageFileName = "";

        //-------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("***", "onCreate ProductDetailActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_detail);

        settingDb = new SettingDb(this);
        Setting setting = settingDb.getData("product_image_url");
        if (setting != null) {
            productImageUrl = setting.getValue();
        }

        productDb = new ProductDb(this);

        editTextId = (EditText) findViewById(R.id.editTextProductId);
        editTextName = (EditText) findViewById(R.id.editTextProductName);
        // AllCaps turns the product name into upper case as it is typed.
        editTextName.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        editTextUnitPrice = (EditText) findViewById(R.id.editTextProductUnitPrice);
        editTextCategorySeq = (EditText) findViewById(R.id.editTextCategorySeq);
        editTextItemSeq = (EditText) findViewById(R.id.editTextItemSeq);
        buttonDelete = (Button) findViewById(R.id.buttonDeleteProduct);
        // The delete button stays hidden unless an existing, editable product is loaded, so a new
        // product offers no delete.
        buttonDelete.setVisibility(View.INVISIBLE);
        buttonSave = (Button) findViewById(R.id.buttonSaveProduct);

        imageview = findViewById(R.id.iv);
        imageview.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                showPictureDialog();
            }
        });

        // getExtras can be null when the activity is started without extras; the form then stays
        // blank, and saveItem does nothing.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            int Value = extras.getInt("id");
            if (Value > 0) {
                //means an existing product is being viewed, not a new one added.
                Product e = productDb.getItem(Value);

                itemId = e.getId();
                String status = e.getStatus();

                editTextId.setText(e.getProductId());
                editTextName.setText(e.getName());
                editTextUnitPrice.setText(Double.toString(e.getUnitPrice()));
                editTextCategorySeq.setText(Integer.toString(e.getCategorySeq()));
                editTextItemSeq.setText(Integer.toString(e.getItemSeq()));

                // readonly is the status the server sync writes, so those rows cannot be edited or
                // deleted here; rows saved from this screen get the status updated and stay
                // editable.
                if ("readonly".equals(status)) {
                    buttonSave.setVisibility(View.INVISIBLE);
                    buttonDelete.setVisibility(View.INVISIBLE);
                    editTextId.setEnabled(false);
                    editTextName.setEnabled(false);
                    editTextUnitPrice.setEnabled(false);
                    editTextCategorySeq.setEnabled(false);
                    editTextItemSeq.setEnabled(false);
                } else {
                    buttonSave.setVisibility(View.VISIBLE);
                    buttonDelete.setVisibility(View.VISIBLE);
                    editTextId.setEnabled(true);
                    editTextName.setEnabled(true);
                    editTextUnitPrice.setEnabled(true);
                    editTextCategorySeq.setEnabled(true);
                    editTextItemSeq.setEnabled(true);
                }

                // Keeping the stored path means that a save without a new pick writes the same
                // picture path back.
                imageFileName = e.getImageFileName();
                loadImageUrl(imageview, e.getProductId(), imageFileName);
            }
        }
    }

    //-------------------------------------------------------------------------------------------------
    public void cancelSave(View view) {
        // Drops the edits by reopening the list without any database write; an image file already
        // written by saveImage stays on storage.
        Intent intent = new Intent(getApplicationContext(), ProductImageListActivity.class);
        startActivity(intent);
        finish();
    }

    //-------------------------------------------------------------------------------------------------
    public void saveItem(View view) {

        String eProductId = editTextId.getText().toString();
        String eName = editTextName.getText().toString();
        // Unparsable or empty fields fall back to defaults instead of failing. For example, a
        // blank price saves as 0.0 and a category sequence of abc saves as 1.
        double eUnitPrice = 0.0;
        try { eUnitPrice = Double.parseDouble(editTextUnitPrice.getText().toString()); } catch (Exception _e) {}
        int eCategorySeq = 1;
        try { eCategorySeq = Integer.parseInt(editTextCategorySeq.getText().toString()); } catch (Exception _e) {}
        int eItemSeq = 1;
        try { eItemSeq = Integer.parseInt(editTextItemSeq.getText().toString()); } catch (Exception _e) {}

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // An update stores an empty description, category S and status updated, so a product
            // edited here becomes editable even if the server sync marked it readonly. The update
            // overload used also writes the current imageFileName.
            int Value = extras.getInt("id");
            if (Value > 0) {
                //means this is the update part not the add product part.
                if (productDb.updateItem(itemId, eProductId, eName, "", "S", eUnitPrice, eCategorySeq, eItemSeq, "updated", imageFileName)) {
                    Toast.makeText(getApplicationContext(), "Product Saved.",
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getApplicationContext(), ProductImageListActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "not Updated",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                // A new product gets the same fixed description, category and status, and the list
                // screen reopens whatever the insert reports.
                if (productDb.insertItem(eProductId, eName, "", "S", eUnitPrice, eCategorySeq, eItemSeq, "updated", imageFileName)) {
                    Toast.makeText(getApplicationContext(), "done",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "not done",
                            Toast.LENGTH_SHORT).show();
                }
                Intent intent = new Intent(getApplicationContext(), ProductImageListActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    //-------------------------------------------------------------------------------------------------
    public void deleteItem(View view) {
        // Asks for confirmation first, and only Yes reaches delete. setCancelable(false) keeps the
        // dialog from closing on a back press or a touch outside it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Remove this product.");
        builder.setMessage("Are you sure?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        delete(view);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    //-------------------------------------------------------------------------------------------------
    private void delete(View view) {
        // Repeats the id check so that nothing is removed for a new product. The row is removed by
        // itemId, the id read back from the database in onCreate.
        Bundle extras = getIntent().getExtras();

        if(extras !=null) {
            int Value = extras.getInt("id");
            if (Value > 0) {
                productDb.deleteItem(itemId);
                Toast.makeText(getApplicationContext(), "Product Deleted.",
                        Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getApplicationContext(), ProductImageListActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }
    //-------------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // Back is swallowed because no list activity remains beneath this one. The user leaves
        // through cancelSave, saveItem or delete, and each of these starts the list again.
        Toast.makeText(getApplicationContext(), "Back press disabled!", Toast.LENGTH_SHORT).show();
    }

    //-------------------------------------------------------------------------------------------------
    private void showPictureDialog() {
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
        pictureDialog.setTitle("Select Action");
        String[] pictureDialogItems = {
                "Open Gallery",
                "Use Camera"
        };
        pictureDialog.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // which is the index into pictureDialogItems, so 0 opens the gallery and 1
                        // the camera; reordering that array needs these cases reordered as well.
                        switch (which) {
                            case 0:
                                choosePhotoFromGallery();
                                break;
                            case 1:
                                takePhotoFromCamera();
                                break;
                        }
                    }
                });
        pictureDialog.show();
    }

    //-------------------------------------------------------------------------------------------------
    public void choosePhotoFromGallery() {
        // ACTION_PICK on external image content returns the chosen item's content URI in the
        // result data.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, GALLERY);
    }

    //-------------------------------------------------------------------------------------------------
    private void takePhotoFromCamera() {
        // With no output URI extra, the camera app returns only a small bitmap under the data
        // extra, which is what onActivityResult reads.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA);
    }

    //-------------------------------------------------------------------------------------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves imageFileName and the image view unchanged.
        if (resultCode == this.RESULT_CANCELED) {
            return;
        }

        if (requestCode == GALLERY) {
            if (data != null) {
                Uri contentURI = data.getData();
                try {
                    // The picked image is decoded and rewritten to a file in this app's folder, so
                    // the stored path no longer depends on the gallery entry.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), contentURI);
                    imageFileName = saveImage(bitmap);
                    Log.d("***", "Image File Name = " + imageFileName);
                    Toast.makeText(ProductDetailActivity.this, "Image Saved!", Toast.LENGTH_SHORT).show();
                    imageview.setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(ProductDetailActivity.this, "Failed!", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == CAMERA) {
            // The camera result carries the bitmap under the data key; it is shown first and then
            // saved the same way as a gallery pick.
            Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
            imageview.setImageBitmap(thumbnail);
            imageFileName = saveImage(thumbnail);
            Toast.makeText(ProductDetailActivity.this, "Image Saved!", Toast.LENGTH_SHORT).show();
        }
    }

    //-------------------------------------------------------------------------------------------------
    public String saveImage(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The bitmap is encoded as JPEG at quality 90 into memory before any file is opened.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        File imageDirectory = new File(Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
        // have the object build the directory structure, if needed.

        if (!imageDirectory.exists()) {
            imageDirectory.mkdirs();
        }

        try {
            // The file is named after the current time in milliseconds, as in <millis>.jpg, so
            // picks made at different moments get distinct names.
            File f = new File(imageDirectory, Calendar.getInstance().getTimeInMillis() + ".jpg");
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            // Asks the media scanner to index the new file as image/jpeg so that it shows up in
            // gallery apps.
            MediaScannerConnection.scanFile(this, new String[]{f.getPath()}, new String[]{"image/jpeg"}, null);
            fo.close();
            Log.d("***", "File Saved::--->" + f.getAbsolutePath());

            return f.getAbsolutePath();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // An empty result on a write failure makes loadImageUrl fall back to the remote picture.
        return "";
    }

    //-------------------------------------------------------------------------------------------------
    @Override
    public void loadImageUrl(ImageView imgView, String productId, String imgFileName) {
        // With no local path, the picture is fetched from productImageUrl + productId + .png, and
        // the bundled placeholder shows until it arrives; for base B and productId A1 the address
        // is BA1.png. A local path is loaded as a file URI and center-cropped to 200 by 200.
        if (imgFileName == null || "".equals(imgFileName)) {
            Picasso.with(imgView.getContext())
                    .load(productImageUrl + productId + ".png")
                    .placeholder(R.drawable.ikaslogo)
                    .into(imgView);
        } else {
            Picasso.with(imgView.getContext()).load("file://" + imgFileName).resize(200, 200).centerCrop().into(imgView);
        }
    }
}
