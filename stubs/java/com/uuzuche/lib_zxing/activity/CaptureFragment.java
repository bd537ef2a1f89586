// Stand-in for lib_zxing's CaptureFragment: decodes one frame of the camera stand-in with zxing core.
package com.uuzuche.lib_zxing.activity;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.uuzuche.lib_zxing.camera.CameraManager;

public class CaptureFragment extends Fragment {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CodeUtils.AnalyzeCallback analyzeCallback;

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout preview = new FrameLayout(inflater.getContext());
        preview.setBackgroundColor(Color.BLACK);
        return preview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // One frame is decoded once per resume and only for QR codes; lib_zxing's fragment keeps
        // decoding camera preview frames in several formats.
        final String result = decode(CameraManager.readFrame());
        handler.post(() -> {
            if (analyzeCallback == null) {
                return;
            }
            if (result != null) {
                // A null bitmap is passed here, where lib_zxing hands over the captured barcode
                // image.
                analyzeCallback.onAnalyzeSuccess(null, result);
            } else {
                // lib_zxing keeps scanning after a frame with no code; here a single unreadable
                // frame ends in onAnalyzeFailed.
                analyzeCallback.onAnalyzeFailed();
            }
        });
    }

    /** The QR code's text in a greyscale frame, or null. */
    private static String decode(byte[][] rows) {
        if (rows == null || rows.length == 0 || rows[0].length == 0) {
            return null;
        }
        int height = rows.length;
        int width = rows[0].length;
        byte[] grey = new byte[width * height];
        for (int y = 0; y < height; y++) {
            System.arraycopy(rows[y], 0, grey, y * width, width);
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(grey, width, height, 0, 0, width, height, false);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
