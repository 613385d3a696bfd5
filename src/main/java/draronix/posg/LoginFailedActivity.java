package draronix.posg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

/**
 * Shown after a wrong cashier id or password. Its button leads back to the product picker, which
 * asks for the login again since no cashier is stored.
 */
public class LoginFailedActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_failed);
	}

	public void backToLogin(View view) {
		startActivity(new Intent(getApplicationContext(), ProductImageSelectActivity.class));
		finish();
	}

	@Override
	public void onBackPressed() {
		Toast.makeText(getApplicationContext(), "Back press disabled!", Toast.LENGTH_SHORT).show();
	}
}
