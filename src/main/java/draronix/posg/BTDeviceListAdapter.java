/*
 * Feeds a ListView from a list of Device objects, drawing each row as the device name plus a check
 * image. The image is checked or empty depending on whether the device is selected. The caller
 * builds the list and swaps in a new adapter to change the selection.
 */
package draronix.posg;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BTDeviceListAdapter extends BaseAdapter {

	Activity activity;
	List<Device> devices;
	List<Integer> ids = new ArrayList<Integer>();
	/**
	 * Each adapter holds its own activity's inflater.
	 */
	LayoutInflater inflater;

	public BTDeviceListAdapter(Activity activity, List<Device> devices) {
		super();
		this.activity = activity;
		this.devices = devices;
		inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return devices.size();
	}

	public Object getItem(int position) {
		return devices.get(position);
	}

	/**
	 * Returns the Device's own id rather than the position. BTDeviceListActivity assigns ids as
	 * position plus one.
	 */
	public long getItemId(int position) {
		return devices.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Device device = devices.get(position);
		// A new row is inflated on every call and convertView is not reused, so each row always
		// reflects the current Device.
		View row = inflater.inflate(R.layout.device_row, null);
		
		TextView deviceName = (TextView) row.findViewById(R.id.textDeviceName);
		ImageView check = (ImageView) row.findViewById(R.id.imgDeviceCheck);
		
		deviceName.setText(device.getName());
		
		if (device.isSelected()) {
			check.setBackgroundResource(R.drawable.checked);
		} else {
			check.setBackgroundResource(R.drawable.empty);
		}
		
		return row;
	}

}
