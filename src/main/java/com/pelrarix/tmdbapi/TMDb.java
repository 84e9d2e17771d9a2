/*
 * Holds the API key and hands out endpoint-group objects, each built on this instance so it can
 * read the key. A new group object is made on every getter call, except the configuration object,
 * which is created once here and reused.
 */
package com.pelrarix.tmdbapi;

public class TMDb {
    private final String apiKey;

    private TMDbConfiguration tmDbConfiguration;

    public TMDb(String apiKey) {
        this.apiKey = apiKey;

        // This must run after apiKey is set, because the configuration constructor sends a request
        // that reads the key. With a null key, that request throws, so the TMDb constructor throws
        // too.
        tmDbConfiguration = new TMDbConfiguration(this);
    }

    public String getApiKey() {
        return apiKey;
    }

    public TMDbPeople getPeople() {
        return new TMDbPeople(this);
    }

    public TMDbMovies getMovies() {
        return new TMDbMovies(this);
    }

    public TMDbTv getTvs() {
        return new TMDbTv(this);
    }

    public TMDbTvSeason getTvSeasons() {
        return new TMDbTvSeason(this);
    }

    public TMDbTvEpisode getTvEpisodes() {
        return new TMDbTvEpisode(this);
    }

    public TMDbGenre getGenre() {
        return new TMDbGenre(this);
    }

    public TMDbAuthentication getAuthentication() {
        return new TMDbAuthentication(this);
    }

    public TMDbAccount getAccount() {
        return new TMDbAccount(this);
    }

    public TMDbConfiguration getConfiguration() {
        return tmDbConfiguration;
    }

}
