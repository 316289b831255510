/*
 * Runs manual checks of the HTTP stack from a plain JVM, each entry point printing to standard
 * output. main only parses a fixed timestamp and prints its epoch milliseconds. main1 posts a
 * form-encoded UTF-8 body over a bare HttpURLConnection, and main2 builds a JSON entity, echoes
 * it, sends it through HttpExecutor as an HttpPost and prints the status, Content-Type, any chead
 * headers and the body. asString drains the streams for both request paths.
 */
package com.netease.urs.android.http;

import com.netease.mam.agent.android.instrumentation.HttpInstrumentation;
import com.netease.urs.android.http.entity.JsonEntity;
import com.netease.urs.android.http.message.BasicNameValuePair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ConnTest {
    /**
     * Reads the whole stream as text in 1024-char chunks and returns null for a null stream; the
     * reader is closed in finally, which also closes the given stream.
     */
    static String asString(InputStream is, String charset) throws Exception {
        if (is != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, charset));
            char[] chars = new char[1024];
            StringBuilder result = new StringBuilder();
            int read = -1;
            try {
                while ((read = reader.read(chars)) != -1) {
                    result.append(chars, 0, read);
                }
            } finally {
                reader.close();
            }
            return result.toString();
        } else {
            return null;
        }
    }

    public static void log(Object msg) {
        System.out.println(msg);
    }

    public static void main(String[] args) throws ParseException {
        // For parsing, the numeric fields accept one-digit month and day, and the result is taken
        // in the JVM's default time zone.
        long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2016-6-17 20:43:35").getTime();
        System.out.println(time);
    }
    public static void main1(String[] args) throws Exception {
        URL url = new URL("http://localhost/php/test.php");
        HttpURLConnection conn = (HttpURLConnection) HttpInstrumentation.openConnection(url);
        conn.setDoInput(true);
        // Output must be enabled before getOutputStream is called, otherwise the request body
        // cannot be written.
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        OutputStream os = conn.getOutputStream();
        try {
            os.write("hello=world&chinese=你好世界".getBytes("utf-8"));
        } finally {
            // The body stream is closed before the reply is read, which completes the request.
            os.close();
        }
        try {
            log(asString(conn.getInputStream(), "utf-8"));
        } finally {
            // disconnect runs even when reading the reply throws.
            conn.disconnect();
        }
    }

    public static void main2(String[] args) throws IOException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("post1", "value1"));
        params.add(new BasicNameValuePair("post2", "value2天气好好"));

        HttpExecutor executor = new HttpExecutor();
        HttpPost post = new HttpPost("http://localhost/rest/m_index.php?route=rest/m/catalog/food/test");

        HttpEntity entity = new JsonEntity("{}");
        try {
            // Logs the JSON body before sending; a read failure is only printed and does not stop
            // the request.
            log("##" + asString(entity.getContent(), "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        post.setHttpEntity(entity);

        HttpResponse response = null;
        try {
            response = executor.execute(post);
        } catch (Exception e) {
            // Any executor failure is rethrown wrapped in IOException, which matches the method's
            // throws clause.
            throw new IOException(e);
        }
        log("StatusLine:" + response.getStatusLine().getStatusCode() + " "
                + response.getStatusLine().getReasonPhrase());
        log(response.getFirstHeader("Content-Type"));

        Header[] ch = response.getHeaders("chead");
        for (Header header : ch) {
            log(header.getName() + " " + header.getValue());
        }
        log(response.getResponseAsString("utf-8"));
    }
}
