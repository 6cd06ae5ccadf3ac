/*
 * Performs one blocking HTTP request: it form-encodes the parameters, puts them in the URL or the
 * body depending on the method, reads the whole answer as UTF-8 and parses it into a JSONObject.
 * Answers that are not a JSON object become null, and network failures become an unchecked
 * exception.
 */
package com.valteria.litetrac.utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParserNew
{
    /**
     * Sends the parameters in the query for GET and in a form body for POST, and returns the
     * answer parsed as JSON, or null when it is not JSON.
     *
     * @throws UncheckedIOException when the server can't be reached
     */
    public JSONObject makeHttpRequest(String url, String method, HashMap<String, String> params)
    {
        try {
            StringBuilder query = new StringBuilder();
            // params must not be null, and neither may its keys or values. HashMap order is
            // unspecified, so the order of the pairs can vary; for example {a=x y} encodes as
            // a=x+y.
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (query.length() > 0) query.append('&');
                query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            boolean post = method.equals("POST");
            if (!post && query.length() > 0) url += (url.contains("?") ? "&" : "?") + query;

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream body = connection.getOutputStream();
                body.write(query.toString().getBytes("UTF-8"));
                body.close();
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // An HTTP error status makes getInputStream throw IOException, so it ends as
            // UncheckedIOException, the same as an unreachable server.
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) answer.write(buffer, 0, n);
            in.close();
            connection.disconnect();
            // Only a JSON object parses: an answer of [] is an array, so JSONObject rejects it and
            // the method returns null.
            return new JSONObject(answer.toString("UTF-8"));
        } catch (JSONException e) {
            return null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
