/*
 * The start, not a test: plays Android's part in launching the app under Robolectric, against the
 * StandInServer beside it, and prints what each screen shows. Given -Dlicense=... -Dkey=... it
 * types them on the activation page, presses continue and prints the screen again. Run it with
 *   mvn -B test -Dtest=AppStart [-Dlicense=... -Dkey=...]
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import pt.brileza.android.gestechfieldservice.activities.R;
import pt.brileza.android.gestechfieldservice.utils.Values;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer(0, Files.createTempDirectory("stand-in").toFile());
		Values.LICENSE_DOMAIN = server.getDomain();
		// Each task's work runs when it is started; its result comes when the main looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		Context context = RuntimeEnvironment.getApplication();
		Activity activity = launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null;) {
			activity = launch(next);
		}
		show(activity);

		String license = System.getProperty("license");
		String key = System.getProperty("key");
		if (license != null && key != null) {
			View welcome = activity.findViewById(R.id.fullButton);
			if (welcome != null && welcome.isShown()) {
				welcome.performClick();
			}
			((EditText) activity.findViewById(R.id.licenseText)).setText(license);
			((EditText) activity.findViewById(R.id.keyText)).setText(key);
			System.out.println("(typed the licence and the key, pressed continue)");
			activity.findViewById(R.id.continueButton).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			show(activity);
		}
		server.stop();
	}

	private static Activity launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void show(Activity activity) {
		System.out.println("==== " + activity.getTitle() + " (" + activity.getClass().getSimpleName() + ")"
				+ (activity.isFinishing() ? ", finishing" : ""));
		print(activity.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("-- dialog --");
			print(dialog.getWindow().getDecorView());
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof EditText) {
			EditText field = (EditText) view;
			boolean hidden = field.getTransformationMethod() instanceof PasswordTransformationMethod;
			System.out.println("  [" + field.getHint() + ": " + (hidden ? "*****" : field.getText()) + "]");
		} else if (view instanceof Button) {
			System.out.println("  (" + ((Button) view).getText() + ")");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
