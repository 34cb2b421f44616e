/*
 * Base activity that opens CaptureActivity for a result and passes the returned string extra to
 * getCodeResult for subclasses.
 */
package cn.brivolia.leigo.splash.zxing;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

public class GetCodeBaseActivity extends FragmentActivity {
    public static final String GETCODE_KEY = "getcode_key";
    public static final int GETCODE_RESULTCODE = 10001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Filters on the result code 10001 and ignores the request code 100.
        if (resultCode == GETCODE_RESULTCODE && data != null) {
            String result = data.getStringExtra(GETCODE_KEY);
            getCodeResult(result);
        }
    }

    public void getCode() {
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 100);
    }

    public void getReturnMsg(String msg) {

    }

    /**
     * Subclasses override this. The result is null when the extra is missing.
     */
    protected void getCodeResult(String result) {

    }
}
