/*
 * Scans QR codes with the camera to pick the current customer. A CameraSource feeds preview frames
 * to a QR-only BarcodeDetector once the SurfaceView's surface exists. The detector's processor
 * posts each batch to the UI thread, where the first barcode is shown and, when it differs from
 * the last one handled, triggers a beep and readData. readData extracts a UserId, writes it to the
 * settings as customer_id, clears customer_name and reveals the accept button. Both exit buttons
 * open MainActivity and finish this activity.
 */
package draronix.posg;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.util.StringTokenizer;

/**
 * Activity for get Customer Id/No/Barcode
 */
public class GetCustomerIdActivity extends Activity {

    SurfaceView cameraView;
    TextView barcodeValue;
    EditText editTextCustomerId;
    Button buttonAcceptCustomerId;
    SettingDb settingDb;
    BarcodeDetector barcodeDetector;

    /**
     * Holds the last code acted on. A detection equal to it only refreshes the label, so a QR code
     * held before the camera is read once, not on every frame. It starts as the field's initial
     * text, so a scan matching that text is not read.
     */
    String prevCode = "";
    String code = "";

    /**
     * This will bind the view in xml file into java class by using findViewById
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customerid);

        settingDb = new SettingDb(this);
        Setting setting = settingDb.getData("top_title");
        if (setting != null) {
            String title = setting.getValue();
            TextView titleTextView = (TextView) findViewById(R.id.titleGetCustomerId);
            titleTextView.setText(title);
        }

        cameraView = (SurfaceView) findViewById(R.id.surface_view);
        barcodeValue = (TextView) findViewById(R.id.barcode_value);
        editTextCustomerId = (EditText) findViewById(R.id.editTextCustomerId);
        buttonAcceptCustomerId = (Button) findViewById(R.id.buttonAcceptCustomerId);

        // current customer id text as previous barcode value
        prevCode = editTextCustomerId.getText().toString();

        barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();

        // The preview size is only a request; the camera source may choose a supported size close
        // to 1600x1024.
        final CameraSource cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(1600, 1024)
                .build();

        // The camera can only start once the surface exists, so start and stop follow the surface
        // lifecycle. A failed start is only printed, which leaves no preview and no detections.
        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {

                try {
                    cameraSource.start(cameraView.getHolder());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                cameraSource.stop();
            }
        });

        // receiveDetections runs off the UI thread. All view changes and the prevCode comparison
        // are therefore posted to barcodeValue, so code and prevCode are read and written only on
        // the UI thread.
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            /**
             * Shows the first detected barcode and reads it when it differs from the previous one
             * @param detections
             */
            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {

                final SparseArray<Barcode> barcodes = detections.getDetectedItems();

                // Frames with no barcode are ignored, so the label keeps the last value seen.
                if (barcodes.size() != 0) {
                    barcodeValue.post(new Runnable() {
                        @Override
                        public void run() {

                            // When several codes are in view, only the item at index 0 of the
                            // array is used.
                            code = barcodes.valueAt(0).displayValue;
                            barcodeValue.setText(code);

                            if (!code.equals(prevCode)) {

                                prevCode = code;

                                Log.d("***", "Get Code Value = " + code);

                                // A fresh generator is made for each new code and plays a 200 ms
                                // tone at full volume on the alarm stream.
                                final ToneGenerator toneGenerator = new ToneGenerator( AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME );
                                toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD,200);
                                // Released once the beep is over.
                                barcodeValue.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        toneGenerator.release();
                                    }
                                }, 200);

                                readData(code);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Parses a code of the form field=value|field=value. Tokens without '=' are skipped, and a
     * value keeps everything after the first '='. For "Shop=7|UserId=123|Tag" the loop stops at
     * UserId, so customerId is "123". For a code with no UserId, customerId stays empty, an empty
     * customer_id is stored and the whole raw code is shown in the field.
     */
    private void readData(String customerIdStr) {

        // code format: field=value pairs separated by "|"
        StringTokenizer st = new StringTokenizer(customerIdStr, "|");

        String field = "";
        String value = "";
        String customerId = "";
        while (st.hasMoreTokens()) {
            String tmp = st.nextToken();
            int separatorIndex = tmp.indexOf("=");
            if (separatorIndex < 0) {
                continue;
            }
            field = tmp.substring(0, separatorIndex);
            value = tmp.substring(separatorIndex + 1);

            if ("UserId".equals(field)) {
                customerId = value;
                break;
            }
        }

        // update as current customer data
        settingDb.update("customer_id", customerId);
        // The scan carries only an id, so the name is blanked and a name left from an earlier
        // customer is not kept.
        settingDb.update("customer_name", "");

        if (!"".equals(customerId)) {
            customerIdStr = customerId;
        }
        editTextCustomerId.setText(customerIdStr);

        // The accept button appears only after a code has been read; the values are already saved
        // at this point.
        buttonAcceptCustomerId.setVisibility(View.VISIBLE);
    }

    /**
     * Back to MainActivity
     * @param view set back ImageButton
     */
    public void back(View view) {
        // Leaves without undoing a scan, so any customer_id already stored by readData stays.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    /**
     * Accept Customer Id / User Id / Barcode
     * @param view
     */
    public void acceptCustomerId(View view) {
        // Does the same as back; the id was saved when the code was read.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the detector; the camera source itself is stopped in surfaceDestroyed.
        barcodeDetector.release();
    }

    @Override
    public void onBackPressed() {
        // disable back button
        Toast.makeText(getApplicationContext(), "Back press disabled!", Toast.LENGTH_SHORT).show();
    }

}
