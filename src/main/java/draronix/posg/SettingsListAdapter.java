/*
 * Feeds a list of Setting objects to a ListView, one settings_row per entry with a label and the
 * value. The label is the displayName when it is non-empty, and the key otherwise. getItemId
 * returns the database id of the setting.
 */
package draronix.posg;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SettingsListAdapter extends BaseAdapter {

    Activity activity;
    List<Setting> settings;
    List<Integer> ids = new ArrayList<Integer>();

    LayoutInflater inflater=null;

    public SettingsListAdapter(Activity activity, List<Setting> settings) {
        this.activity = activity;
        this.settings = settings;

        inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return settings.size();
    }

    @Override
    public Object getItem(int position) {
        return settings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return settings.get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Setting s = settings.get(position);
        View vi = inflater.inflate(R.layout.settings_row, null);

        TextView tvKey = (TextView) vi.findViewById(R.id.textSettingKeyName);
        TextView tvValue= (TextView) vi.findViewById(R.id.textSettingValue);

        // Rows with a null or empty displayName fall back to the raw key, for example when an
        // admin list includes cashier_id.
        if(s.getDisplayName() != null && !"".equals(s.getDisplayName())) {
            tvKey.setText(s.getDisplayName());
        } else {
            tvKey.setText(s.getKey());
        }
        tvValue.setText(s.getValue());

        return vi;
    }
}
