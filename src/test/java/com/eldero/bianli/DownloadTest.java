/*
 * Downloads a 50000-byte file through the app's Volley queue and checks the listener callbacks,
 * the bytes that land in the target and the partial file named after the target with ".tmp"
 * appended. Each test first puts the data where the backend serves it, or stands up its own
 * server. Then download enqueues the request and blocks until the first success or error is
 * recorded in events. The three cases are a fresh download, resuming from an existing partial
 * file, and refusing a 206 answer whose range does not follow on from that partial file.
 */
package com.eldero.bianli;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;
import com.android.volley.listener.Listener;
import com.android.volley.toolbox.FileDownloadRequest;
import com.eldero.bianli.utils.HttpVolleyUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

/** FileDownloadRequest on the app's request queue. */
public class DownloadTest extends AppCase {

    /**
     * Collects callback outcomes as text. download stops waiting as soon as this is non-empty, and
     * the tests compare the whole string, so a second outcome would show up as, for example,
     * "successerror:…".
     */
    private final StringBuilder events = new StringBuilder();
    /**
     * Last downloadedSize seen by onProgress. It stays 0 if no progress callback ran.
     */
    private long lastDone;

    /**
     * Blocks in waitFor, which idles the main looper between checks so callbacks posted to it can
     * run. It fails after about 8 s with no outcome.
     */
    private void download(File target, String url) {
        HttpVolleyUtil.getQueue().add(new FileDownloadRequest(target.getPath(), url, new Listener<Void>() {
            @Override
            public void onSuccess(Void response) {
                events.append("success");
            }

            @Override
            public void onError(VolleyError error) {
                events.append("error:").append(error.getMessage());
            }

            @Override
            public void onProgress(long fileSize, long downloadedSize) {
                // Holds on every progress call, including when resuming, so the reported size is
                // the whole file and not the part that remains.
                assertEquals(50000, fileSize);
                lastDone = downloadedSize;
            }
        }));
        waitFor(() -> events.length() > 0);
    }

    private byte[] serve() throws Exception {
        byte[] data = new byte[50000];
        // A fixed seed gives the same random content on every run. Random bytes make a misplaced
        // range show up as a byte mismatch.
        new Random(7).nextBytes(data);
        // The files folder is the one handed to the backend at startup, so the URL path
        // /download/goods.bin serves these bytes.
        Files.write(new File(tmp.getRoot(), "files/goods.bin").toPath(), data);
        return data;
    }

    @Test
    public void downloadsThroughTmpFile() throws Exception {
        byte[] data = serve();
        File target = new File(tmp.getRoot(), "goods.bin");
        download(target, "http://www.app-server.example/download/goods.bin");
        assertEquals("success", events.toString());
        assertEquals(50000, lastDone);
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        // After success, no partial file should be left beside the target.
        assertFalse(new File(target.getPath() + ".tmp").exists());
    }

    @Test
    public void resumesInterruptedTmpWithRange() throws Exception {
        byte[] data = serve();
        File target = new File(tmp.getRoot(), "goods.bin");
        // 20000 'x' bytes that the server never sends. If they survive at the head of the result,
        // only the rest of the file was fetched and not a fresh copy.
        byte[] kept = new byte[20000];
        Arrays.fill(kept, (byte) 'x');
        Files.write(new File(target.getPath() + ".tmp").toPath(), kept);
        download(target, "http://www.app-server.example/download/goods.bin");
        assertEquals("success", events.toString());
        byte[] got = Files.readAllBytes(target.toPath());
        assertArrayEquals(kept, Arrays.copyOf(got, 20000));
        // Bytes 20000 to 49999 of the served data must follow the kept prefix.
        assertArrayEquals(Arrays.copyOfRange(data, 20000, 50000), Arrays.copyOfRange(got, 20000, got.length));
    }

    @Test
    public void refusesWrongContentRange() throws Exception {
        // Port 0 picks a free port. This server answers every request with a 206 starting at byte
        // 0, whatever range was asked for. A 20000-byte partial file needs the answer to start at
        // 20000, so the mismatch must end in an error.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Range", "bytes 0-29999/50000");
            exchange.sendResponseHeaders(206, 30000);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[30000]);
            }
        });
        other.start();
        // Routes the request for the example host to this server instead of the backend.
        System.setProperty("http.proxyPort", String.valueOf(other.getAddress().getPort()));
        try {
            File target = new File(tmp.getRoot(), "goods.bin");
            Files.write(new File(target.getPath() + ".tmp").toPath(), new byte[20000]);
            download(target, "http://www.app-server.example/download/goods.bin");
            assertTrue(events.toString(), events.toString().startsWith("error:The Content-Range Header is invalid"));
            // The target file must not be created when the range is refused.
            assertFalse(target.exists());
        } finally {
            other.stop(0);
        }
    }
}
