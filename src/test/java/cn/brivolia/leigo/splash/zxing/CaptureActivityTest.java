/*
 * Tests the scan flow end to end. Clicking getcodeIv in MainActivity must start CaptureActivity
 * for a result. That activity is then run against Robolectric's camera, fed frames built here, and
 * its result is handed back to MainActivity by hand. An address on the app's own site must load in
 * the WebView. Other text must go to the page's getCode script with its quote escaped and also
 * show a toast. An address on another host must open a browser and leave the WebView as it was.
 */
package cn.brivolia.leigo.splash.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import cn.brivolia.leigo.splash.MainActivity;
import cn.brivolia.leigo.splash.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class CaptureActivityTest extends cn.brivolia.leigo.splash.AppTestBase {

	/** A preview frame (NV21) of the camera's size showing a QR code of text. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is rendered at the preview's own size, so each matrix cell maps to exactly one
		// luminance byte.
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		// NV21 holds width*height luminance bytes followed by a chroma block half that size, hence
		// the *3/2. The chroma stays zero because only luminance is read.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Dark modules become 0 and light ones 255 in the luminance plane.
				frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
			}
		}
		return frame;
	}

	/** Scans text with the scanner MainActivity starts, and hands its result back. */
	private static void scan(MainActivity main, String text) throws Exception {
		main.findViewById(R.id.getcodeIv).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
		ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup();
		CaptureActivity capture = controller.get();
		Camera camera = capture.camera;
		byte[] frame = frame(camera, text);
		// An all-zero frame of the same size holds no code, so the scanner must keep running.
		shadowOf(camera).invokePreviewCallback(new byte[frame.length]);
		assertFalse(capture.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(capture.isFinishing());
		// Pausing must release the camera and clear the field.
		controller.pause();
		assertNull(capture.camera);
		// The result is delivered by hand with the original request intent, as the system would do
		// when the scanner returns.
		shadowOf(main).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	@Test
	public void scannedAddressOpensAndOtherTextGoesToThePage() throws Exception {
		MainActivity main = start();
		scan(main, "http://www.app.example/mobile/shop.php?act=show&id=3");
		assertEquals("http://www.app.example/mobile/shop.php?act=show&id=3", lastUrl(main));

		scan(main, "pay'5");
		// The single quote in pay'5 is escaped for the script's string literal.
		assertEquals("javascript:getCode('pay\\'5')", lastUrl(main));
		assertEquals("二维码内容:pay'5", ShadowToast.getTextOfLatestToast());

		scan(main, "https://other.example/mobile/shop.php?act=show&id=3");
		Intent browse = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("https://other.example/mobile/shop.php?act=show&id=3", browse.getDataString());
		// The browser case must not touch the WebView, so its last URL is still the getCode call
		// from the previous scan.
		assertEquals("javascript:getCode('pay\\'5')", lastUrl(main));
	}
}
