package draronix.posg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * What a user does on a screen, for the tests: press a button, fill and confirm a dialog, tap a
 * list row or a menu entry, and follow the activity that a screen started.
 */
final class Screens {

	private Screens() {
	}

	/** Starts the app and logs in on the product picker's prompt. */
	static Activity loggedIn(String user, String password) {
		Activity picker = AppScreen.launch();
		login(user, password);
		return picker;
	}

	static void login(String user, String password) {
		AlertDialog dialog = dialog();
		((EditText) dialog.findViewById(R.id.editTextCashierId)).setText(user);
		((EditText) dialog.findViewById(R.id.editTextCashierPassword)).setText(password);
		confirm(dialog);
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void fill(Dialog dialog, int id, String value) {
		((EditText) dialog.findViewById(id)).setText(value);
	}

	/** Presses the button that shows this word. */
	static void press(Activity activity, String word) {
		Button button = find(activity.getWindow().getDecorView(), word);
		if (button == null) {
			throw new AssertionError("No button " + word + " on " + activity.getClass().getSimpleName());
		}
		button.performClick();
		idle();
	}

	private static Button find(View view, String word) {
		if (view instanceof Button && word.contentEquals(((Button) view).getText())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = find(((ViewGroup) view).getChildAt(i), word);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void tapRow(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		idle();
	}

	/** The texts of each row that the list shows, joined by " | ". */
	static List<String> rows(Activity activity, int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(String.join(" | ", AppScreen.texts(list.getAdapter().getView(i, null, list))));
		}
		return rows;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void menu(Activity basket, int itemId) {
		press(basket, "Menu");
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
		idle();
	}

	/** Opens the activity that this one started last, or fails when it started none. */
	static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		}
		return AppScreen.open(intent);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main thread until the condition holds, for work done on other threads; the clock
	 * moves on too, for their delayed messages.
	 */
	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			AppScreen.settle();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("Timed out");
		}
	}

	static SettingDb settings() {
		return new SettingDb(RuntimeEnvironment.getApplication());
	}

	static String setting(String key) {
		return settings().getData(key).getValue();
	}
}
