/*
 * Lists the names of paired Bluetooth devices and marks the one saved under the "printer_name"
 * setting with a check. A tap saves the tapped name to that setting and rebuilds the list so the
 * check moves. A long press opens the printer test screen, but only on the saved device and only
 * for one cashier id. The back button returns to the settings screen, and rows are built through
 * BTDeviceListAdapter from Device objects.
 */
package draronix.posg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BTDeviceListActivity extends Activity {

	SettingDb settingDb;
	BTDeviceListAdapter adapter;
	ListView list;
	BluetoothPrinter printer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		
		settingDb = new SettingDb(this);
		
		Setting titleSetting = settingDb.getData("top_title");
		if (titleSetting != null) {
			String title = titleSetting.getValue();
			TextView titleTextview = (TextView) findViewById(R.id.titleDeviceList);
			titleTextview.setText(title);
		}
		
		Setting cashierSettings = settingDb.getData("cashier_id");
    	
    	String cashierId = "";
    	if (cashierSettings.getValue() != null) {
    		cashierId = cashierSettings.getValue();
    	}
    	
		Setting printerSetting = settingDb.getData("printer_name");
		// This name is read once here, so the long-press check below keeps comparing against the
		// printer saved at startup, even after a tap saves another.
		final String selectedDeviceName = printerSetting.getValue();
		
		// The tap handler reuses this setting row id, so it overwrites the same setting instead of
		// adding a new one.
		final int settingId = printerSetting.getId();
		final List<Device> devices = new ArrayList<Device>(); // list of device objects

		int i=0;
		printer = new BluetoothPrinter(this);
		final List<String> deviceNames = printer.listPairedDevices(); // list of device names
		
		for (String item : deviceNames) {
			// Ids count from 1 in paired-device order, so each row's id is its position plus one.
			i++;
			Device device = new Device(i, item, (item.equals(selectedDeviceName)));
			devices.add(device);
		}
		
		list = (ListView) findViewById(R.id.deviceList);
		adapter = new BTDeviceListAdapter(this, devices);
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// devices still holds the list built at startup. updateList keeps the same name
				// order, so position still maps to the right name.
				String deviceName = devices.get(position).getName();
				settingDb.update(settingId, "printer_name", deviceName);
				updateList(deviceNames, deviceName);
			}
		});
		
		// A final copy is needed so the anonymous long-click listener can capture the cashier id.
		final String loggedInCashierId = cashierId;
		
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				String deviceName = devices.get(position).getName();
				// The test screen is reachable only for the printer saved at startup together with
				// this fixed cashier id. Any other long press is just logged.
				if (deviceName.equals(selectedDeviceName) && "290665".equals(loggedInCashierId)) {
					Log.d("***", "Long Clicked on " + deviceName);
					Intent i = new Intent(getApplicationContext(), TestPrinterActivity.class);
					startActivity(i);
					finish();
				} else {
					Log.d("***", "Attempt long clicked....");
				}
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		});
		
	}
	
	/**
	 * Builds fresh Device objects and a new adapter rather than editing the old rows. The new list
	 * stays local, so the click listener keeps reading the original list.
	 */
	private void updateList(List<String> deviceNames, String selectedDeviceName) {
		
		int j=0;
		final List<Device> devices = new ArrayList<Device>(); // list of device objects

		for (String item: deviceNames) {
			j++;
			Device device = new Device(j, item, (item.equals(selectedDeviceName)));
			devices.add(device);
		}
		
		list = (ListView) findViewById(R.id.deviceList);
		adapter = new BTDeviceListAdapter(this, devices);
		list.setAdapter(adapter);
	}

	public void back(View view) {
		Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
		startActivity(i);
		finish();
	}
	
}
