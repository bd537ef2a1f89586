/*
 * Downloads a URL into a local file and can resume a partial download. Bytes go into a sibling
 * ".tmp" file first, and its current length drives everything: getHeaders asks the server for the
 * bytes from that offset on, and handleResponse checks Content-Range against it, then appends at
 * that offset or truncates. handleResponse streams the body into the temp file and posts progress
 * as it goes. parseNetworkResponse then renames the temp file onto the target path, or reports an
 * error if the request was cancelled or the temp file is unreadable or empty.
 */
package com.android.volley.toolbox;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ResponseDelivery;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.listener.Listener;
import com.android.volley.util.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class FileDownloadRequest extends Request<Void> {

    /**
     * Final destination, written only by the rename in parseNetworkResponse.
     */
    private File targetFile;
    /**
     * Partial download; its length is the resume offset.
     */
    private File tempFile;

    /**
     * @param storeFilePath
     *            where the downloaded file is stored.
     * @param url
     *            the download file url
     * @param listener
     *            the response or error data listener.
     */
    public FileDownloadRequest(String storeFilePath, String url, Listener listener) {
        super(url, listener);
        targetFile = new File(storeFilePath);
        // The temp file sits next to the target as "<path>.tmp", so both live on the same
        // filesystem for the rename.
        tempFile = new File(storeFilePath + ".tmp");
        setRetryPolicy(new DefaultRetryPolicy(2500, 200, 1.0F));
    }

    @Override
    public void deliverError(VolleyError error) {

        super.deliverError(error);
    }

    @Override
    protected void deliverResponse(Void response) {

        getmListener().onSuccess(response);
    }

    @Override
    public Map<String, String> getHeaders() {

        Map<String, String> headers = new HashMap<>();
        // Asks for everything from the current temp length on, e.g. 1000 bytes on disk gives
        // "bytes=1000-", and no temp file gives "bytes=0-", the whole file.
        headers.put("Range", "bytes=" + tempFile.length() + "-");
        return headers;
    }

    @Override
    public Priority getPriority() {

        return Priority.LOW;
    }

    @Override
    public byte[] handleResponse(HttpResponse response, ResponseDelivery delivery) throws IOException {

        HttpEntity entity = response.getEntity();
        long contentLength = entity.getContentLength();
        // A missing length is only logged; the stream is still read to its end below.
        if (contentLength <= 0) {
            VolleyLog.d("Response doesn't present Content-Length!");
        }

        long alreadyDownloadSize = tempFile.length();
        boolean support = HttpUtils.isSupportRange(response);
        if (support) {
            // For a range reply the server's length counts only the remaining bytes, so the bytes
            // on disk are added to get the full size, e.g. 1000 + 4000 = 5000.
            contentLength += alreadyDownloadSize;
            String cRange = HttpUtils.getHeader(response, "Content-Range");
            Log.e("FileDownloadRequest", "response header Content-Range:" + cRange);
            if (!TextUtils.isEmpty(cRange)) {
                // With 1000 bytes on disk and a total of 5000 this builds "bytes 1000-4999".
                StringBuilder rangeBuilder = new StringBuilder("bytes").append(" ").append(alreadyDownloadSize)
                        .append("-").append(contentLength - 1);
                String assumeRange = rangeBuilder.toString();
                Log.e("FileDownloadRequest", "assumeRangeValue:" + assumeRange);
                // A substring match, so the real header may carry a trailing "/5000" and still
                // pass; any other start offset aborts before the file is touched.
                if (TextUtils.indexOf(cRange, assumeRange) == -1) {
                    throw new IllegalStateException("The Content-Range Header is invalid Assume[" + assumeRange + "] vs Real["
                            + cRange + "], please remove the temporary file [" + tempFile + "].");
                }
            }
        }

        // if the target file is already downloaded
        if (contentLength > 0 && targetFile.length() == contentLength) {
            // Moves the finished file back to the temp path, so that the rename in
            // parseNetworkResponse restores it and reports success without downloading again.
            targetFile.renameTo(tempFile);
            delivery.postProgress(this, contentLength, contentLength);
        } else {
            // Mode "rw" creates the temp file if it does not exist.
            RandomAccessFile outputStream = new RandomAccessFile(tempFile, "rw");
            if (support) {
                // The server sent only the missing tail, so writing continues after the existing
                // bytes.
                outputStream.seek(alreadyDownloadSize);
            } else {
                // The server ignored the range and sent the whole body, so the old bytes are
                // dropped and progress counts from zero.
                outputStream.setLength(0);
                alreadyDownloadSize = 0;
            }

            try {
                InputStream content = entity.getContent();

                if (HttpUtils.isGzipContent(response)) {
                    // Wraps the stream only if the entity did not already return a decompressing
                    // stream.
                    if (!(content instanceof GZIPInputStream)) {
                        content = new GZIPInputStream(content);
                    }
                }

                int bufferSize = 6 * 1024;
                byte[] readBuffer = new byte[bufferSize];
                int rbc;
                while ((rbc = content.read(readBuffer)) != -1) {
                    outputStream.write(readBuffer, 0, rbc);
                    alreadyDownloadSize += rbc;

                    // progress delivery but not parsing network response
                    delivery.postProgress(this, contentLength, alreadyDownloadSize);
                    // Cancellation is checked after each 6 KB chunk. The partial temp file stays
                    // on disk, and the next request's Range header resumes from it.
                    if (isCanceled()) {
                        delivery.postCancel(this);
                        break;
                    }
                }
            } finally {
                if (entity != null) {
                    try {
                        // Failures while releasing the connection are logged and ignored, so that
                        // the file still gets closed.
                        entity.consumeContent();
                    } catch (Exception e) {
                        VolleyLog.v("Error occured when calling consumingContent");
                    }
                }
                outputStream.close();
            }

        }

        // The download lives on disk, so there is no byte body to parse.
        return null;
    }

    @Override
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {

        if (isCanceled()) {
            return Response.error(new VolleyError("Request was Canceled!"));
        }

        // An empty or unreadable temp file is treated as a failed download and is never renamed.
        if (tempFile.canRead() && tempFile.length() > 0) {
            if (tempFile.renameTo(targetFile)) {
                return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                return Response.error(new VolleyError("Can't rename the download temporary file!"));
            }
        } else {
            return Response.error(new VolleyError("Download temporary file was invalid!"));
        }
    }
}
