/*
 * Sends fields as an application/x-www-form-urlencoded POST and reads the reply as UTF-8 text. The
 * order is fixed by HttpURLConnection: setDoOutput must come before getOutputStream, and the body
 * must be written before getResponseCode. Every exception is caught, printed and turned into null,
 * and the connection is always closed in finally.
 */
package helper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * Posts form fields to a URL and returns the response body, or null when the post fails. The
 * system property "report.url", when set, takes the place of the URL, so runs and tests post to
 * this machine.
 */
public abstract class HttpPoster {
    public static String post(String url, Map fields) {
        HttpURLConnection connection = null;
        url = System.getProperty("report.url", url);
        try {
            StringBuilder body = new StringBuilder();
            // fields is a raw Map. Keys and values go through String.valueOf, so a null value is
            // sent as the text null.
            Iterator iterator = fields.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                // An ampersand goes only between pairs. Example: {a=1, b=x y} becomes a=1&b=x+y,
                // since URLEncoder writes a space as a plus sign.
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // Ten-second limits for connecting and for reading. A timeout throws, and the call
            // returns null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // A status of 400 or more reads the error stream, so the body of an error reply is
            // still returned as text rather than null.
            InputStream in = connection.getResponseCode() < 400
                    ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // getErrorStream can be null when there is no body, which yields an empty string. The
            // loop stops when read returns -1.
            while (in != null && (count = in.read(buffer)) > 0) {
                response.write(buffer, 0, count);
            }
            return response.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
