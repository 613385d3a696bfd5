/*
 * Lets the user type text and send it to the Bluetooth printer named in the printer_name setting.
 * onCreate sets that name on a BluetoothPrinter. Each testPrint call runs findBT and openBT before
 * sending, and onDestroy closes the printer.
 */
package draronix.posg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

public class TestPrinterActivity extends Activity {

    BluetoothPrinter printer;
    EditText testMessage;
    SettingDb settingDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_printer_activity);

        settingDb = new SettingDb(this);

        // display the top title
        Setting title = settingDb.getData("top_title");
        if(title != null) {
            String sTitle = title.getValue();
            TextView tvTitle = (TextView) findViewById(R.id.titleTestPrinter);
            tvTitle.setText(sTitle);
        }


        printer = new BluetoothPrinter(this);

        // When no printer_name row exists, setPrinterName is not called.
        Setting settingPrinter = settingDb.getData("printer_name");
        if(settingPrinter != null) {
            String printerDeviceId = settingPrinter.getValue();

            Log.d("****", "Get Printer Name from Setting = " + printerDeviceId);
            printer.setPrinterName(printerDeviceId);
        }

        testMessage = (EditText) findViewById(R.id.testMessage);


    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("****", "called onDestroy()");
        // printer is created in onCreate, so it is set by the time this runs.
        printer.close();
    }


    public void backToSettings(View view) {
        // SettingsActivity is started again, and this screen is finished so it is not kept in the
        // back stack.
        Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
        startActivity(intent);

        finish();
    }

    /**
     * This method will print the message from the EditText
     */
    public void testPrint(View view) {
        // Nothing is sent unless both findBT and openBT succeeded.
        if(connectPrinter()) {
            String sMessage = testMessage.getText().toString();
            // Splits the text into lines: for example, "A\nB" becomes {"A", "B"}, and sendMessage
            // receives both lines.
            String[] messages = sMessage.split("\n");

            printer.sendMessage(messages);
        }
    }


    /**
     * Returns true only when findBT and openBT both complete without an IOException. A caught
     * IOException is printed, and the method returns false.
     */
    private boolean connectPrinter() {
        Context applicationContext = getApplicationContext();
        boolean bConnect = false;

        Toast.makeText(applicationContext, "Connecting to Bluetooth Printer...", Toast.LENGTH_SHORT).show();
        try {
            printer.findBT();
            printer.openBT();
            bConnect = true;

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return bConnect;
    }

}
