/*
 * Fetches the service configuration once, at construction, with a blocking GET, then answers image
 * base URLs and size lists from that cached copy. The getters make no further requests.
 */
package com.pelrarix.tmdbapi;

import com.pelrarix.tmdbapi.model.configuration.Configuration;

import java.util.List;

public class TMDbConfiguration extends TMDbAbstractImpl {
    public static final String TMDB_METHOD_CONFIGURATION = "configuration";

    private Configuration configuration;

    TMDbConfiguration(TMDb tmDb) {
        super(tmDb);
        TMDbUrl tmDbUrl = new TMDbUrl(TMDB_METHOD_CONFIGURATION);
        // map returns null on I/O failure; in that case every getter below throws
        // NullPointerException.
        configuration = map(tmDbUrl, Configuration.class);
    }

    /**
     * Each getter reads through the images section of the cached configuration.
     */
    public String getSecureBaseUrl() {
        return configuration.getImages().getSecureBaseUrl();
    }

    public String getBaseUrl() {
        return configuration.getImages().getBaseUrl();
    }

    public List<String> getBackdropSizes() {
        return configuration.getImages().getBackdropSizes();
    }

    public List<String> getPosterSizes() {
        return configuration.getImages().getPosterSizes();
    }

    public List<String> getProfileSizes() {
        return configuration.getImages().getProfileSizes();
    }

    public List<String> getStillSizes() {
        return configuration.getImages().getStillSizes();
    }

    public List<String> getLogoSizes() {
        return configuration.getImages().getLogoSizes();
    }

}
