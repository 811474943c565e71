/*
 * Static helpers for plain HTTP access through URLConnection. A HEAD request reduces the response
 * headers to a lower-cased map, and getContentLength reads its content-length entry. Two GET
 * downloads copy the body either into a file or into memory. The three network methods log
 * failures through AppHelper and return null or false instead of throwing. Each sets a ten-second
 * connect timeout and blocks until the transfer ends or fails.
 */
package valmefen.babystory.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkUtils {

    // Sends a HEAD request; returns the first value of each header keyed by lower-cased name, or null on failure.
    public static Map getHeaders(String urlString) {
        Map<String, String> result = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
            conn.setRequestMethod("HEAD");
            conn.setConnectTimeout(10000);
            // Reading the header fields is what actually sends the request, so the status code
            // below comes from that same response.
            Map<String, List<String>> map = conn.getHeaderFields();
            int statusCode = conn.getResponseCode();
            if (statusCode != HttpURLConnection.HTTP_OK || map == null || map.size() <= 0) {
                return null;
            }
            Map<String, String> headers = new HashMap<>();
            for (String key : map.keySet()) {
                List<String> values = map.get(key);
                // HttpURLConnection lists the status line under a null key, so that entry is
                // skipped. Lower-casing lets callers look up "content-length" whatever case the
                // server used.
                if (values.size() > 0 && key != null) {
                    headers.put(key.toLowerCase(), values.get(0));
                }
            }
            return headers;
        } catch (MalformedURLException e) {
            AppHelper.logError(e);
            return result;
        } catch (SocketTimeoutException e2) {
            AppHelper.logError(e2);
            return result;
        } catch (IOException e3) {
            AppHelper.logError(e3);
            return result;
        }
    }

    /**
     * Streams the response body into filePath and returns true only when the end of the stream is
     * reached.
     */
    public static boolean downloadFile(String urlString, String filePath) {
        OutputStream output = null;
        InputStream input = null;
        try {
            URLConnection conn = new URL(urlString).openConnection();
            conn.setConnectTimeout(10000);
            conn.connect();
            input = conn.getInputStream();
            byte[] buffer = new byte[2048];
            File file = new File(filePath);
            // createNewFile does nothing if the file exists, and the FileOutputStream then
            // truncates it, so an old file is overwritten.
            file.createNewFile();
            output = new FileOutputStream(file);
            while (true) {
                int read = input.read(buffer);
                if (read < 0) {
                    // Closing here and again in finally is harmless, because a second close on
                    // these streams has no effect.
                    output.close();
                    input.close();
                    return true;
                }
                // A zero-byte read writes nothing and simply loops for more data.
                if (read != 0) {
                    output.write(buffer, 0, read);
                }
            }
        } catch (MalformedURLException e) {
            AppHelper.logError(e);
            return false;
        } catch (IOException e) {
            AppHelper.logError(e);
            return false;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                    AppHelper.logError(e);
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    AppHelper.logError(e);
                }
            }
        }
    }

    /**
     * Returns null when the request fails, so an empty or partial body is not taken for the whole.
     */
    public static byte[] downloadBytes(String urlString) {
        // The whole body is buffered in memory, so this suits small responses only.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        InputStream input = null;
        try {
            try {
                URLConnection conn = new URL(urlString).openConnection();
                conn.setConnectTimeout(10000);
                conn.connect();
                input = conn.getInputStream();
                conn.getContentLength();
                int read;
                byte[] buffer = new byte[5120];
                while (true) {
                    read = input.read(buffer);
                    if (read < 0) {
                        input.close();
                        break;
                    } else if (read != 0) {
                        output.write(buffer, 0, read);
                    }
                }
            } catch (MalformedURLException e) {
                AppHelper.logError(e);
                return null;
            } catch (IOException e2) {
                AppHelper.logError(e2);
                return null;
            }
            // This point is reached only after the loop sees end of stream; both error paths have
            // already returned null.
            return output.toByteArray();
        } finally {
            try {
                output.close();
                if (input != null)
                    input.close();
            } catch (IOException e3) {
                AppHelper.logError(e3);
            }
        }
    }

    /**
     * Returns the size that a HEAD request reports, or -1 when the request fails or the header is
     * absent. For example, a "Content-Length: 2048" header becomes 2048L.
     */
    public static long getContentLength(String urlString) {
        Map map = getHeaders(urlString);
        if (map != null && map.containsKey("content-length")) {
            return Long.parseLong((String) map.get("content-length"));
        }
        return -1L;
    }
}
