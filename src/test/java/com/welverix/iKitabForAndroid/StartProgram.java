/*
 * Runs the whole app start under Robolectric. It asks the package manager for the launch intent,
 * as Android does, and builds that activity. It then keeps building whichever activity the last
 * one started, until none is started. Each build is followed by a fixed period of main-thread
 * idling and sleeping, so background loads can finish. The last activity's decor view is written
 * out twice: as an indented view tree of class, id, text and WebView content, and as a PNG drawn
 * with native graphics at the configured screen size.
 */
package com.welverix.iKitabForAndroid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start, with Robolectric as the Android host (not a test: plain mvn test leaves it
 * out; the README names the command). It starts the launcher activity from the manifest the way
 * Android does, follows the activities it starts, lets background work finish, and writes what
 * the screen shows to target/start: screen.txt (each visible view: class, id, text; what a
 * WebView was given to load) and screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {

	@Test
	public void start() throws Exception {
		// The launch intent resolves the manifest's launcher activity for the app's own package.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = start(launch);
		Intent next;
		// Each started intent is consumed as it is followed. The loop ends at the first activity
		// that starts nothing, and that activity's screen is the one dumped.
		while ((next = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
			activity = start(next);
		}
		// The path is relative to the working directory, which for a build run is the project
		// folder.
		File dir = new File("target/start");
		dir.mkdirs();
		View screen = activity.getWindow().getDecorView();
		try (PrintWriter out = new PrintWriter(new File(dir, "screen.txt"), "UTF-8")) {
			out.println(activity.getClass().getName());
			dump(screen, "", out);
		}
		// The bitmap takes the decor view's laid-out size. Under the native graphics mode, draw
		// paints real pixels into it.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The screen is in " + dir.getAbsolutePath());
	}

	/** Starts one activity and lets the main thread and the background work it starts run. */
	private static Activity start(Intent intent) throws Exception {
		// The activity class is loaded by the name in the intent's component, so explicit intents
		// are followed; the launch intent from the package manager also names its component.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// There is no condition to wait for, so this always spends 80 rounds of 100 ms, about 8 s,
		// on each activity.
		for (int i = 0; i < 80; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		return activity;
	}

	private static void dump(View view, String indent, PrintWriter out) {
		// Returning before the recursion skips a hidden view's whole subtree. Both INVISIBLE and
		// GONE views count as hidden.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			try {
				// Ids made at run time have no resource entry, and the lookup throws; the numeric
				// id is written instead.
				line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (RuntimeException e) {
				line.append(" #").append(view.getId());
			}
		}
		// Empty text is left out, so only views that show something get a quoted string.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		if (view instanceof WebView) {
			// Content given through loadDataWithBaseURL is preferred; otherwise the last URL
			// loaded is shown. A WebView given neither shows null.
			line.append(" loads: ").append(Shadows.shadowOf((WebView) view).getLastLoadDataWithBaseURL() == null ? Shadows.shadowOf((WebView) view).getLastLoadedUrl()
					: Shadows.shadowOf((WebView) view).getLastLoadDataWithBaseURL().data);
		}
		out.println(line);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
			}
		}
	}
}
