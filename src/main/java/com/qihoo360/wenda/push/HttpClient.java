/*
 * Sends a blocking HTTP GET and returns the response body as text. Errors are printed rather than
 * thrown: a malformed URL gives "", and a failure while connecting or reading gives whatever text
 * was read before it, which may be empty.
 */
package com.qihoo360.wenda.push;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public final class HttpClient  {
    public static String get(String urlString) {
        URL url;
        try {
            url = new URL(urlString);
            HttpURLConnection connection = null;
            StringBuilder response = new StringBuilder();
            // Exceptions in this block are swallowed, so callers cannot tell an error from an
            // empty or partial body.
            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(false);
                connection.setRequestMethod("GET");

                // Send the request.
                connection.connect();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line terminators, so "\n" is put back after each line;
                    // "a\r\nb" becomes "a\nb\n".
                    response.append(line).append("\n");
                }
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even when reading fails, so the connection is always released.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return response.toString();

        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
        return "";
    }

    public static void main(String[] args) {
        String list = HttpClient.get("http://md.openapi.example/list/get");
        // Splitting "" still gives one empty element, so the array length passed to nextInt is at
        // least 1.
        String[] ipList = list.split("\n");

        Random rand = new Random();

        rand.nextInt(ipList.length);
    }
}
