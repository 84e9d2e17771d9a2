package com.pelrarix.tmdbapi;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Address of one API call: path segments below the v3 base plus query parameters.
 */
public class TMDbUrl {
    /**
     * The base ends with a slash, so the first segment follows it directly.
     */
    private static final String BASE_URL = "https://api.themoviedb.org/3/";

    private final StringBuilder path = new StringBuilder(BASE_URL);
    // Keyed by name, so adding a parameter again (as map() does with the api key) replaces it.
    private final Map<String, String> params = new LinkedHashMap<>();

    /**
     * Segments are joined with '/' using their toString. For example, ("tv", 1399, "season", 1)
     * gives ".../3/tv/1399/season/1". With no segments, the address is just the base.
     */
    public TMDbUrl(Object... segments) {
        for (int i = 0; i < segments.length; i++) {
            if (i > 0)
                path.append('/');
            path.append(segments[i]);
        }
    }

    /**
     * A null value leaves the parameter off.
     */
    public void addParam(String key, String value) {
        if (value != null)
            params.put(key, value);
    }

    public void addParam(String key, int value) {
        addParam(key, String.valueOf(value));
    }

    public void addParam(String key, boolean value) {
        addParam(key, String.valueOf(value));
    }

    /**
     * A null or empty language leaves the parameter off, so the server's default applies.
     */
    public void addLanguage(String language) {
        if (language != null && !language.isEmpty())
            addParam(TMDbAbstractImpl.PARAM_LANGUAGE, language);
    }

    /**
     * A page below 1 leaves the parameter off, so the server sends the first page.
     */
    public void addPage(int page) {
        if (page > 0)
            addParam(TMDbAbstractImpl.PARAM_PAGE, page);
    }

    public URL buildUrl() throws MalformedURLException {
        // Works on a copy, so buildUrl can be called again and gives the same result.
        StringBuilder url = new StringBuilder(path);
        char separator = '?';
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Only values are encoded, not keys. URLEncoder turns a space into '+', so "a b"
                // becomes "a+b".
                url.append(separator).append(param.getKey()).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8.
            throw new IllegalStateException(e);
        }
        return new URL(url.toString());
    }
}
