package com.tc.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tc.sg.ImageMapView;
import com.tc.sg.SGTCStartActivity;
import com.tc.standin.GuideServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app from its launcher in Robolectric, its host here (mvn -q test
 * -Dtest=AppStart). It does the host's part, follows each screen the app opens by itself, prints
 * each screen's class and visible texts, writes it to target/screens/, and stops at the first
 * screen that waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class AppStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		GuideServer server = Host.start(app);
		// The fix is given before any screen opens, so a screen that asks for a location finds
		// one.
		Host.locate(app, 27.2000, 109.8170);
		File screens = new File("target/screens");
		screens.mkdirs();
		Activity activity = Robolectric.buildActivity(SGTCStartActivity.class).setup().get();
		// n numbers the PNG files in the order the screens open.
		for (int n = 1; activity != null; n++) {
			// Idling runs posted and background work, so each screen has settled before it is
			// captured.
			shadowOf(Looper.getMainLooper()).idle();
			View map = activity.findViewById(com.tc.sg.hongjiang.R.id.imageMap);
			if (map instanceof ImageMapView) {
				Host.showSurface((ImageMapView) map, map.getWidth(), map.getHeight());
			}
			show(activity, new File(screens, n + "-" + activity.getClass().getSimpleName() + ".png"));
			// Null means the screen started nothing by itself and waits for the user, which ends
			// the loop.
			Intent next = shadowOf(activity).getNextStartedActivity();
			// The next screen is built from its intent, so it receives the same extras the app
			// sent.
			activity = next == null ? null : (Activity) Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
					next).setup().get();
		}
		server.stop();
	}

	static void show(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		System.out.println(activity.getClass().getName() + " " + texts);
		// The bitmap has the window's size, so sibling positions in window coordinates land in
		// place.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		// The map's surface shows through its window; the views after it in its parent lie above.
		View map = activity.findViewById(com.tc.sg.hongjiang.R.id.imageMap);
		if (map instanceof ImageMapView && Host.surfaceImage((ImageMapView) map) != null) {
			ViewGroup parent = (ViewGroup) map.getParent();
			// From the map on, each sibling is painted in child order at its window position: the
			// map as its buffer, later visible views over it.
			for (int i = parent.indexOfChild(map); i < parent.getChildCount(); i++) {
				View view = parent.getChildAt(i);
				int[] at = new int[2];
				view.getLocationInWindow(at);
				canvas.save();
				canvas.translate(at[0], at[1]);
				if (view == map) {
					canvas.drawBitmap(Host.surfaceImage((ImageMapView) map), 0, 0, null);
				} else if (view.getVisibility() == View.VISIBLE) {
					view.draw(canvas);
				}
				canvas.restore();
			}
		}
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/**
	 * Walks the tree depth-first, skipping a hidden view with all its children and any empty text.
	 */
	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
