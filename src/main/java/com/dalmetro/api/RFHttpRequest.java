/*
 * Blocking HTTP helper over HttpURLConnection. openConnection sends a GET or POST with optional
 * headers and body, reads the whole response and reports it through an RFResponse, and
 * asyncOpenConnection runs the same call on ThreadedObject's executor. Success goes to onSuccess,
 * while any exception, including one thrown by onSuccess itself, goes to onError. The boolean
 * result is true once the body and headers were read, even if onSuccess then throws.
 */
package com.dalmetro.api;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;


public class RFHttpRequest
{
    public enum HttpMethod
    {
        GET,
        POST
    };

    public static boolean openConnection(final HttpMethod method, final String url, final String postdata, final Map<String, String> headers, final RFResponse response){
        boolean result = false;
        try {
            URL u = new URL(url);
            HttpURLConnection uc = (HttpURLConnection)u.openConnection();

            uc.setRequestMethod(method.name());

            if(headers != null)
            {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    uc.setRequestProperty(e.getKey(), e.getValue());
                }
            }

            // A body is written only when non-empty. content-length is the string's char count,
            // and writeBytes sends the low byte of each char.
            if(postdata != null && postdata.length() > 0){
                uc.setRequestProperty("content-length", String.valueOf(postdata.length()));
                uc.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream( uc.getOutputStream());

                try {
                    wr.writeBytes(postdata);
                    wr.flush();
                } finally {
                    wr.close();
                }
            }


            // getInputStream throws for HTTP error statuses of 400 and above, so those responses
            // reach onError, not onSuccess.
            String s = readStream(uc.getInputStream());
            Map<String,List<String>> hf = uc.getHeaderFields();
            result = true;
            response.onSuccess(s, hf);
        }catch (Exception e){
            response.onError(e);
        }
        return result;
    }

    /**
     * Returns at once. The Future yields openConnection's result, and the callbacks run on the
     * executor thread.
     */
    public static Future<Boolean> asyncOpenConnection(final HttpMethod method, final String url, final String postdata, final Map<String, String> headers, final RFResponse response){
        return ThreadedObject.getExecutor().submit(new Callable()
        {
            @Override
            public Object call() throws Exception{
                 return openConnection(method, url, postdata, headers, response);
            }
        });
    }

    /**
     * Reads line by line and joins the lines without separators, so line breaks are dropped:
     * "a\nb" comes back as "ab". Decodes with the platform default charset.
     */
    private static String readStream(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            if (reader != null){
                reader.close();
            }
        }

        return sb.toString();
    }

    public interface RFRequest
    {
        Map<String,String> getParams();

    }
    /**
     * Callbacks called by openConnection on whichever thread runs the request.
     */
    public interface RFResponse
    {
        void onSuccess(String s, Map<String, List<String>> hf);
        void onError(Exception e);
    }
}
