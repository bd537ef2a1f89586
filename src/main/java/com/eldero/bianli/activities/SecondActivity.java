/*
 * Hosts the zxing CaptureFragment as the whole screen and returns the scan outcome to whichever
 * activity started this one. Both fragment callbacks funnel into answer, which always puts a
 * result type in the reply. The decoded text is added only on success.
 */
package com.eldero.bianli.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

/**
 * QR scanner screen: answers MainActivity with the decoded text.
 */
public class SecondActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CaptureFragment fragment = new CaptureFragment();
        fragment.setAnalyzeCallback(new CodeUtils.AnalyzeCallback() {
            @Override
            public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                answer(CodeUtils.RESULT_SUCCESS, result);
            }

            @Override
            public void onAnalyzeFailed() {
                answer(CodeUtils.RESULT_FAILED, null);
            }
        });
        // Replacing android.R.id.content makes the scanner the window's only content, so no layout
        // is inflated here.
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    /**
     * Builds the reply Intent and closes the screen, so each scan ends this activity after one
     * callback.
     */
    private void answer(int type, String result) {
        Bundle bundle = new Bundle();
        bundle.putInt(CodeUtils.RESULT_TYPE, type);
        if (result != null) {
            bundle.putString(CodeUtils.RESULT_STRING, result);
        }
        Intent data = new Intent();
        data.putExtras(bundle);
        // RESULT_OK is sent for failures too; the caller must read CodeUtils.RESULT_TYPE to tell
        // success from failure.
        setResult(RESULT_OK, data);
        finish();
    }
}
