package draronix.posg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's host here: starts SplashScreenActivity as Android would, lets its 2 s splash and
 * GetDataTask finish, opens the activity it started and prints what that screen shows.
 * Run it with: mvn -q test -Dtest=AppScreen
 */
@RunWith(RobolectricTestRunner.class)
public class AppScreen {

	@Test
	public void show() {
		System.out.println(describe(launch()));
	}

	/** Starts the app from its launcher activity and returns the screen it opens. */
	static Activity launch() {
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		settle();
		return open(shadowOf(splash).getNextStartedActivity());
	}

	/** Creates and shows the activity an intent names, as Android would for startActivity. */
	static Activity open(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Waits for the AsyncTasks started so far, which run one after another, and then runs what
	 * they posted to the main thread.
	 */
	static void settle() {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		try {
			done.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen's visible texts and list rows, then the open dialog's. */
	static String describe(Activity activity) {
		StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + " ==\n");
		for (String line : texts(activity.getWindow().getDecorView())) {
			out.append(line).append('\n');
		}
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("-- dialog --\n");
			CharSequence title = shadowOf(dialog).getTitle();
			if (title != null && title.length() > 0) {
				out.append(title).append('\n');
			}
			for (String line : texts(dialog.getWindow().getDecorView())) {
				out.append(line).append('\n');
			}
		}
		return out.toString();
	}

	static List<String> texts(View view) {
		List<String> lines = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return lines;
		}
		if (view instanceof ListView) {
			Adapter adapter = ((ListView) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				lines.add("  row: " + String.join(" | ", texts(adapter.getView(i, null, (ViewGroup) view))));
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				lines.addAll(texts(group.getChildAt(i)));
			}
		} else if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().toString().trim();
			if (shown.isEmpty() && text.getHint() != null) {
				shown = "[" + text.getHint() + "]";
			}
			if (!shown.isEmpty()) {
				lines.add(text instanceof android.widget.Button ? "(" + shown + ")" : shown);
			}
		}
		return lines;
	}
}
