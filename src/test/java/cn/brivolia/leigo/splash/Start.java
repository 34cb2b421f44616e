/*
 * Builds whichever activity the manifest marks as launcher, using the launch intent itself, and
 * waits for the banner feed and its pictures. It then walks the window's view tree, printing each
 * visible view with its resource name and text, and prints the WebView's last URL. Finally it
 * draws the window into a bitmap and writes it out as a PNG.
 */
package cn.brivolia.leigo.splash;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as its host does, outside the normal test run (see README): the manifest's
 * launcher activity with the ad feed stand-in behind the proxy settings; prints the visible views
 * and the WebView's last URL, and saves a screenshot as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

	@Test
	public void launch() throws Exception {
		// getLaunchIntentForPackage resolves the MAIN/LAUNCHER entry, so the same activity as on a
		// device is built and receives that intent.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		// The spinner going away means the feed reply has been handled.
		waitFor(() -> activity.findViewById(R.id.pb).getVisibility() == View.GONE);
		for (int i = 0; i < 20; i++) { // 让广告图片加载完
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		View root = activity.getWindow().getDecorView();
		print(root, "");
		System.out.println("WebView last URL: " + lastUrl(activity));

		// The class's NATIVE graphics mode makes draw produce real pixels. The bitmap takes the
		// decor view's laid-out size, so it needs a layout pass first, which setup gives.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		// The path is relative to the working directory, and the target folder must already exist
		// there or the stream fails to open.
		try (OutputStream out = new FileOutputStream("target/start.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}

	private static void print(View view, String indent) {
		// A view that is not shown ends the walk for its whole subtree.
		if (!view.isShown()) {
			return;
		}
		// Views without an id print no name; the others print their resource entry name followed
		// by a space.
		String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + " ";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + id + view.getClass().getSimpleName() + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
