// Stand-in for lib_zxing's camera: one greyscale frame read from the PGM file named by "lib_zxing.camera.frame".
package com.uuzuche.lib_zxing.camera;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CameraManager {

    public static final String FRAME_PROPERTY = "lib_zxing.camera.frame";

    private CameraManager() {
    }

    /** The frame's grey values as rows (binary PGM, P5, maxval 255), or null when there is no frame. */
    public static byte[][] readFrame() {
        String path = System.getProperty(FRAME_PROPERTY);
        if (path == null) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
            if (!"P5".equals(token(in))) {
                return null;
            }
            int width = Integer.parseInt(token(in));
            int height = Integer.parseInt(token(in));
            if (!"255".equals(token(in))) {
                return null;
            }
            byte[][] rows = new byte[height][width];
            for (byte[] row : rows) {
                in.readFully(row);
            }
            return rows;
        } catch (IOException | RuntimeException e) {
            Log.e("ssss", "no camera frame: " + e);
            return null;
        }
    }

    /** The next header token; skips # comments and reads the one whitespace after the token. */
    private static String token(InputStream in) throws IOException {
        StringBuilder token = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '#' && token.length() == 0) {
                while (c != -1 && c != '\n') {
                    c = in.read();
                }
            } else if (!Character.isWhitespace(c)) {
                token.append((char) c);
            } else if (token.length() > 0) {
                break;
            }
        }
        return token.toString();
    }
}
