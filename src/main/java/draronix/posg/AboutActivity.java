/*
 * Shows the about screen. Its back button closes the activity, while the hardware back key is
 * blocked and only shows a toast.
 */
package draronix.posg;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}
	
	public void back(View view) {
		finish();
	}
	
	@Override
	public void onBackPressed() {
		Toast.makeText(getApplicationContext(), "Back press disabled!", Toast.LENGTH_SHORT).show();
	}
}
