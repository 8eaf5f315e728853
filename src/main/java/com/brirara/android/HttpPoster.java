/*
 * Sends a JSON string as an HTTP POST and captures the response's status, content type and body in
 * an HttpResult. HTTPS connections get a socket factory from a TLSv1.2 SSLContext, and plain HTTP
 * is refused unless the caller allows it. Both connect and read time out after ten seconds. The
 * connection is disconnected in every case, including when an exception is thrown.
 */
package com.brirara.android;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

final class HttpPoster {

    private static final String TAG = HttpPoster.class.getSimpleName();

    /**
     * Passing nulls to init selects the default key managers, trust managers and random source.
     * Only the protocol of the context changes.
     */
    private static void enforceTls12(HttpsURLConnection httpsURLConnection) throws KeyManagementException, NoSuchAlgorithmException {

        SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
        sslContext.init(null, null, null);

        httpsURLConnection.setSSLSocketFactory(sslContext.getSocketFactory());
    }

    /**
     * A null stream yields an empty array. Reading stops at end of stream, and the input stream
     * itself is left open for disconnect to release.
     */
    private byte[] readStream(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return new byte[0];
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) > 0) {
                output.write(buffer, 0, len);
            }
        } finally {
            try {
                output.close();
            } catch (Exception ex) {
                Log.e(TAG, "Failed to close ByteArrayOutputStream!", ex);
            }
        }
        return output.toByteArray();
    }

    HttpResult post(String json, String url, Map<String, String> headers, boolean plainHttpAllowed) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        HttpResult result = new HttpResult();
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();

            httpURLConnection.setConnectTimeout(10000); //10 sec
            httpURLConnection.setReadTimeout(10000); //10 sec

            if (httpURLConnection instanceof HttpsURLConnection) {
                enforceTls12((HttpsURLConnection) httpURLConnection);
            } else if (!plainHttpAllowed) {
                throw new IOException("Supported only TLS connections");
            }
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);

            // Request properties must be set before getOutputStream connects, because
            // HttpURLConnection rejects them once the connection is open.
            for (Map.Entry<String, String> pair : headers.entrySet()) {
                httpURLConnection.setRequestProperty(pair.getKey(), pair.getValue());
            }
            OutputStream requestOutputStream = httpURLConnection.getOutputStream();
            OutputStreamWriter writer = new OutputStreamWriter(requestOutputStream, SplitSdkClientImpl.UTF_8);

            writer.write(json);
            writer.flush();
            writer.close();
            requestOutputStream.close();

            // Reading the response code completes the request and waits for the status line.
            result.statusCode = httpURLConnection.getResponseCode();
            result.contentType = httpURLConnection.getHeaderField("Content-Type");

            // Codes above 299, such as 404 or 500, return the error body and leave success false.
            // A null error stream becomes an empty body. Codes of 299 or below, such as 204, mark
            // success.
            if (result.statusCode > 299) {
                result.body = readStream(httpURLConnection.getErrorStream());
                return result;
            } else {
                result.success = true;
                result.body = readStream(httpURLConnection.getInputStream());

            }
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * An inner, non-static class, so each instance is tied to the HttpPoster that created it.
     */
    class HttpResult {
        int statusCode;
        String contentType;
        byte[] body;
        boolean success = false;
    }
}
