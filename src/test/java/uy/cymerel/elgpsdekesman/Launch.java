/*
 * Runs the launch end to end without assertions. show() walks each screen's view tree and prints
 * its visible texts. The next screen is built from the very intent StartActivity started.
 */
package uy.cymerel.elgpsdekesman;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: `mvn -q test -Dtest=Launch` opens the app as the launcher does on a device with a
 * network, Play services, GPS, a Google account and an IMEI, gives it a fix at Plaza
 * Independencia, and prints each screen it reaches with its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		HttpServer server = Host.start();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity start = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
		show(start);
		// Each poll gives one more fix, one update interval later, until StartActivity has started
		// something.
		Host.waitFor(() -> {
			Host.fix(-34.9066, -56.1995, 0, 0);
			return shadowOf(start).peekNextStartedActivity() != null;
		});
		Intent next = shadowOf(start).getNextStartedActivity();
		// Robolectric does not start activities itself, so the next screen is built from the
		// intent's class name and the intent, keeping its extras.
		show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get());
		server.stop(0);
	}

	private static void show(Activity screen) {
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println(screen.getClass().getSimpleName() + ":" + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		// A TextView with empty text shows its hint instead, and hidden views are skipped.
		if (view instanceof TextView && view.isShown())
			texts.append(" [").append(((TextView) view).getText().length() > 0 ? ((TextView) view).getText() : ((TextView) view).getHint()).append("]");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
