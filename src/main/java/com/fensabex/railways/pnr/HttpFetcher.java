package com.fensabex.railways.pnr;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking GET for the screens' background tasks: returns the response body, or null when the
 * request fails or the server answers with an error status.
 */
public class HttpFetcher {

    /**
     * Blocking, so call it off the main thread. A main-thread call throws, and it is caught as
     * null.
     */
    public String fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // A connect or read that stalls fails after 15 s.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Status 400 and above gives null. getInputStream would throw for these.
            if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                // Always decoded as UTF-8, whatever charset the response names.
                return body.toString("UTF-8");
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
