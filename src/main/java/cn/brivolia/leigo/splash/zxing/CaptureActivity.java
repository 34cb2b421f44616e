/*
 * Runs a QR scanner screen. Each resume opens the camera, shows its preview on the SurfaceView and
 * routes every preview frame to onPreviewFrame, and each pause releases the camera again. Each
 * frame's luminance is tried as a QR code. The first frame that decodes ends the activity with the
 * decoded text as its result, and frames without a code are dropped silently. If the camera cannot
 * be opened or wired up, the activity finishes without setting any result.
 */
package cn.brivolia.leigo.splash.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.Window;

import cn.brivolia.leigo.splash.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Shows the camera's preview and decodes its frames until one holds a QR code; the text goes back
 * as GETCODE_RESULTCODE under GETCODE_KEY.
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback {

	private static final String TAG = "CaptureActivity";

	/**
	 * Package-private and holds the open camera only between onResume and onPause, otherwise null;
	 * CaptureActivityTest reads it directly to feed frames.
	 */
	Camera camera;
	private SurfaceView previewView;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zxing_main);
		previewView = (SurfaceView) findViewById(R.id.preview_view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open can fail or give no camera, and setPreviewDisplay then throws; every
			// such case lands in the catch.
			camera = Camera.open();
			camera.setPreviewDisplay(previewView.getHolder());
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) { // 没有相机或相机被占用
			Log.d(TAG, e.toString());
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The check covers a resume whose open failed, where no camera was ever stored.
		if (camera != null) {
			// The callback is removed before stopping and releasing, so no frame is delivered
			// against a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// Clearing the field lets the next onResume open a fresh camera and lets the null
			// check above skip a second release.
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The size is read per frame from the camera's current parameters, so the luminance source
		// always matches the buffer's layout.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// 预览帧为 YUV 格式，前 width * height 个字节即亮度
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			// ReaderException covers "no code found" and bad checksums alike; any other exception
			// is not caught and escapes the callback.
			String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			Intent intent = new Intent();
			intent.putExtra(GetCodeBaseActivity.GETCODE_KEY, text);
			setResult(GetCodeBaseActivity.GETCODE_RESULTCODE, intent);
			finish();
		} catch (ReaderException e) {
			// 这一帧没有二维码，等下一帧
		} finally {
			// The reset sits in finally so state from a failed or successful decode never carries
			// into the next frame.
			reader.reset();
		}
	}
}
