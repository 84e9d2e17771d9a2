/*
 * Movie endpoints under the movie segment: four paged lists, the latest movie, details and
 * sub-resources of one movie, the session's state for a movie, and posting or deleting a rating.
 * Each method builds its path, adds language, page or session parameters and hands off to map.
 * Only postRating and deleteRating use a method other than GET.
 */
package com.pelrarix.tmdbapi;

import com.pelrarix.tmdbapi.model.AccountStates;
import com.pelrarix.tmdbapi.model.Movie;
import com.pelrarix.tmdbapi.model.MovieResult;
import com.pelrarix.tmdbapi.model.ReviewResult;
import com.pelrarix.tmdbapi.model.VideoResult;
import com.pelrarix.tmdbapi.model.config.RequestMethod;
import com.pelrarix.tmdbapi.model.image.Images;
import com.pelrarix.tmdbapi.model.movie.Credits;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class TMDbMovies extends TMDbAbstractImpl {
    public static final String TMDB_METHOD_MOVIE = "movie";

    TMDbMovies(TMDb tmDb) {
        super(tmDb);
    }

    /**
     * Shared by the four list endpoints, which differ only in the segment after movie.
     */
    private MovieResult getMovies(String language, int page, TMDbUrl tmDbUrl) {
        tmDbUrl.addLanguage(language);
        tmDbUrl.addPage(page);

        return map(tmDbUrl, MovieResult.class);
    }

    public MovieResult getNowPlaying(String language, int page) {
        TMDbUrl tmDbUrl = new TMDbUrl("movie", "now_playing");
        return this.getMovies(language, page, tmDbUrl);
    }

    public MovieResult getUpcoming(String language, int page) {
        TMDbUrl tmDbUrl = new TMDbUrl("movie", "upcoming");
        return this.getMovies(language, page, tmDbUrl);
    }

    public MovieResult getTopRated(String language, int page) {
        TMDbUrl tmDbUrl = new TMDbUrl("movie", "top_rated");
        return this.getMovies(language, page, tmDbUrl);
    }

    public MovieResult getPopular(String language, int page) {
        TMDbUrl tmDbUrl = new TMDbUrl("movie", "popular");
        return this.getMovies(language, page, tmDbUrl);
    }

    /**
     * Takes no language or page; the reply is a single movie.
     */
    public Movie getLatest() {
        TMDbUrl tmDbUrl = new TMDbUrl("movie", "latest");
        return map(tmDbUrl, Movie.class);
    }

    public Movie getMovie(int movieId, String language) {
        TMDbUrl tmDbUrl = new TMDbUrl("movie", movieId);
        tmDbUrl.addLanguage(language);
        return map(tmDbUrl, Movie.class);
    }

    public Credits getCredits(int movieId, String language) {
        TMDbUrl tmDbUrl = new TMDbUrl("movie", movieId, "credits");
        tmDbUrl.addLanguage(language);
        return map(tmDbUrl, Credits.class);
    }

    public Images getImages(int movieId, String language) {
        TMDbUrl tmDbUrl = new TMDbUrl("movie", movieId, "images");
        tmDbUrl.addLanguage(language);
        return map(tmDbUrl, Images.class);
    }

    public VideoResult getVideos(int movieId, String language) {
        TMDbUrl tmDbUrl = new TMDbUrl("movie", movieId, "videos");
        tmDbUrl.addLanguage(language);
        return map(tmDbUrl, VideoResult.class);
    }

    /**
     * Paged like the list endpoints, but the movie id sits between the segments, as in movie, 550,
     * similar for id 550.
     */
    public MovieResult getSimilar(int movieId, String language, int page) {
        TMDbUrl tmDbUrl = new TMDbUrl("movie", movieId, "similar");
        tmDbUrl.addLanguage(language);
        tmDbUrl.addPage(page);

        return map(tmDbUrl, MovieResult.class);
    }

    public ReviewResult getReviews(int movieId, String language, int page) {
        TMDbUrl tmDbUrl = new TMDbUrl("movie", movieId, "reviews");
        tmDbUrl.addLanguage(language);
        tmDbUrl.addPage(page);

        return map(tmDbUrl, ReviewResult.class);
    }

    /**
     * Takes only a regular session id; there is no guest-session parameter here.
     */
    public AccountStates getAccountStates(String sessionId, int movieId) {
        TMDbUrl tmDbUrl = new TMDbUrl(TMDB_METHOD_MOVIE, movieId, "account_states");
        tmDbUrl.addParam("session_id", sessionId);
        return map(tmDbUrl, AccountStates.class);
    }

    /**
     * Either session id may be null and is then left out; if both are given, both are sent. The
     * body is a JSON object with one field, value, so 8.5f is sent as {"value":8.5}.
     */
    public TMDbResponse postRating(String sessionId, String guestSessionId, int movieId, float value) {
        TMDbUrl tmDbUrl = new TMDbUrl(TMDB_METHOD_MOVIE, movieId, "rating");
        if (sessionId != null)
            tmDbUrl.addParam("session_id", sessionId);
        if (guestSessionId != null)
            tmDbUrl.addParam("guest_session_id", guestSessionId);

        JSONObject json = new JSONObject();
        TMDbResponse response;
        try {
            // org.json rejects NaN and infinite numbers with JSONException, so such a value
            // returns a locally made 400 response without sending anything.
            json.put("value", value);
            response = map(tmDbUrl, TMDbResponse.class, RequestMethod.POST, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            response = new TMDbResponse(HttpURLConnection.HTTP_BAD_REQUEST, e.getMessage());
        }
        return response;
    }

    /**
     * Same path and session handling as postRating, sent as DELETE with an empty body, which map
     * does not write.
     */
    public TMDbResponse deleteRating(String sessionId, String guestSessionId, int movieId, float value) {
        TMDbUrl tmDbUrl = new TMDbUrl(TMDB_METHOD_MOVIE, movieId, "rating");
        if (sessionId != null)
            tmDbUrl.addParam("session_id", sessionId);
        if (guestSessionId != null)
            tmDbUrl.addParam("guest_session_id", guestSessionId);

        return map(tmDbUrl, TMDbResponse.class, RequestMethod.DELETE, "");
    }


}
