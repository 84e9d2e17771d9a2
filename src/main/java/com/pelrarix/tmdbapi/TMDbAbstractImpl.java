/*
 * Base class for the endpoint groups: each subclass builds a TMDbUrl and calls map, which appends
 * the API key, sends one HTTP request and parses the JSON reply with one shared Jackson mapper. A
 * 200 or 201 reply is parsed into the requested class. Any other status becomes a RuntimeException
 * carrying the server's status message. I/O and parse failures on the success path are printed and
 * yield null.
 */
package com.pelrarix.tmdbapi;

import android.util.Log;

import com.pelrarix.tmdbapi.model.config.RequestMethod;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class TMDbAbstractImpl {
    public static final String PARAM_API_KEY = "api_key";
    public static final String PARAM_ID = "id";
    public static final String PARAM_LANGUAGE = "language";
    public static final String PARAM_PAGE = "page";
    public static final String PARAM_ADULT = "include_adult";
    public static final String PARAM_YEAR = "year";

    protected final TMDb tmDb;

    /**
     * Shared by every subclass and every call, and never reconfigured here.
     */
    protected static final ObjectMapper mapper = new ObjectMapper();

    TMDbAbstractImpl(TMDb tmDb) {
        this.tmDb = tmDb;
    }


    /**
     * Shorthand for a GET request with an empty body.
     */
    public <T> T map(TMDbUrl tmDbUrl, Class<T> someClass) {
        return map(tmDbUrl, someClass, RequestMethod.GET, "");
    }

    public <T> T map(TMDbUrl tmDbUrl, Class<T> someClass, RequestMethod requestMethod, String body) {

        // The key is checked on every call rather than at construction, so a null key fails the
        // first request with a RuntimeException.
        if (tmDb.getApiKey() == null) {
            throw new RuntimeException("TMDb Api Key can not be empty.");
        }

        // Appends the key to the caller's TMDbUrl object itself, so that object carries the key
        // after the call.
        tmDbUrl.addParam(PARAM_API_KEY, tmDb.getApiKey());

        URL url;

        try {
            url = tmDbUrl.buildUrl();
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            Log.d("Method", requestMethod.toString());
            urlConnection.setRequestMethod(requestMethod.toString());
            urlConnection.setRequestProperty("Content-Type", "application/json");
            try {
                // Only POST writes a body; for GET and DELETE the body argument is ignored and
                // output is never enabled.
                if (requestMethod == RequestMethod.POST) {
                    urlConnection.setDoOutput(true);
                    OutputStream os = urlConnection.getOutputStream();
                    OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
                    osw.write(body);
                    osw.flush();
                    osw.close();
                }

                // getResponseCode sends the request and waits for the reply. Connection errors
                // surface here as an IOException and lead to the null return below.
                int status = urlConnection.getResponseCode();
                Log.d("Status", String.valueOf(status));
                Log.d("Message", urlConnection.getResponseMessage());
                if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED) {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuffer response = new StringBuffer();
                    String inputLine;
                    while ((inputLine = reader.readLine()) != null) {
                        response.append(inputLine);
                    }
                    reader.close();
                    // Jackson's parse exceptions are IOExceptions, so a 200 reply that does not
                    // fit someClass is caught below and the method returns null instead of
                    // throwing.
                    return mapper.readValue(response.toString(), someClass);
                } else {
                    // The error body holds a status message, which becomes the exception message
                    InputStream in = new BufferedInputStream(urlConnection.getErrorStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuffer response = new StringBuffer();
                    String inputLine;
                    while ((inputLine = reader.readLine()) != null) {
                        response.append(inputLine);
                    }
                    reader.close();

                    TMDbResponse tmDbResponse;
                    try {
                        tmDbResponse = mapper.readValue(response.toString(), TMDbResponse.class);
                    } catch (IOException e) {
                        // An empty or unreadable error body still fails the call, with the HTTP
                        // status line's message.
                        throw new RuntimeException(urlConnection.getResponseMessage(), e);
                    }
                    urlConnection.disconnect();

                    throw new RuntimeException(tmDbResponse.getStatusMessage());
                }

            } catch (IOException e) {
                // Only IOExceptions land here. The RuntimeExceptions thrown above for non-success
                // statuses pass through, after the finally block disconnects.
                e.printStackTrace();
            } finally {
                urlConnection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Reached only after an IOException was caught and printed.
        return null;
    }
}
