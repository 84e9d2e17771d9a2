/*
 * Account-scoped calls for a logged-in session: reading the account, listing its favorite,
 * watchlist and rated movies or TV shows, and adding or removing items on the favorite and
 * watchlist lists. Every call adds session_id to the query. The list calls share two private
 * helpers that add sorting, language and page. Each add/remove pair shares one POST helper that
 * differs only in a boolean flag.
 */
package com.pelrarix.tmdbapi;

import com.pelrarix.tmdbapi.model.MovieResult;
import com.pelrarix.tmdbapi.model.TvResult;
import com.pelrarix.tmdbapi.model.account.Account;
import com.pelrarix.tmdbapi.model.config.RequestMethod;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class TMDbAccount extends TMDbAbstractImpl {
    public static final String TMDB_METHOD_ACCOUNT = "account";


    TMDbAccount(TMDb tmDb) {
        super(tmDb);
    }

    /**
     * A GET on the account path with the session passed as a query parameter.
     */
    public Account getAccount(String sessionId) {
        TMDbUrl tmDbUrl = new TMDbUrl(TMDB_METHOD_ACCOUNT);
        tmDbUrl.addParam("session_id", sessionId);
        return map(tmDbUrl, Account.class);
    }

    /**
     * Shared by the three movie lists; the caller passes a URL whose segments already name the
     * list, such as account, accountId, favorite, movies. sort_by is left out when null, so the
     * server applies its own ordering.
     */
    private MovieResult getMovies(TMDbUrl tmDbUrl, String sessionId, int page, String sortBy, String language) {
        tmDbUrl.addParam("session_id", sessionId);
        if (sortBy != null)
            tmDbUrl.addParam("sort_by", sortBy);

        tmDbUrl.addLanguage(language);
        tmDbUrl.addPage(page);

        return map(tmDbUrl, MovieResult.class);
    }

    public MovieResult getFavoriteMovies(int accountId, String sessionId, int page, String sortBy, String language) {
        TMDbUrl tmDbUrl = new TMDbUrl(TMDB_METHOD_ACCOUNT, accountId, "favorite", "movies");
        return getMovies(tmDbUrl, sessionId, page, sortBy, language);
    }

    public MovieResult getWatchlistMovies(int accountId, String sessionId, int page, String sortBy, String language) {
        TMDbUrl tmDbUrl = new TMDbUrl(TMDB_METHOD_ACCOUNT, accountId, "watchlist", "movies");
        return getMovies(tmDbUrl, sessionId, page, sortBy, language);
    }

    public MovieResult getRatedMovies(int accountId, String sessionId, int page, String sortBy, String language) {
        TMDbUrl tmDbUrl = new TMDbUrl(TMDB_METHOD_ACCOUNT, accountId, "rated", "movies");
        return getMovies(tmDbUrl, sessionId, page, sortBy, language);
    }

    /**
     * Same steps as getMovies but parses into TvResult; used by the three TV lists.
     */
    private TvResult getTvs(TMDbUrl tmDbUrl, String sessionId, int page, String sortBy, String language) {
        tmDbUrl.addParam("session_id", sessionId);
        if (sortBy != null)
            tmDbUrl.addParam("sort_by", sortBy);

        tmDbUrl.addLanguage(language);
        tmDbUrl.addPage(page);

        return map(tmDbUrl, TvResult.class);
    }

    public TvResult getFavoriteTvs(int accountId, String sessionId, int page, String sortBy, String language) {
        TMDbUrl tmDbUrl = new TMDbUrl(TMDB_METHOD_ACCOUNT, accountId, "favorite", "tv");
        return getTvs(tmDbUrl, sessionId, page, sortBy, language);
    }

    public TvResult getWatchlistTvs(int accountId, String sessionId, int page, String sortBy, String language) {
        TMDbUrl tmDbUrl = new TMDbUrl(TMDB_METHOD_ACCOUNT, accountId, "watchlist", "tv");
        return getTvs(tmDbUrl, sessionId, page, sortBy, language);
    }

    public TvResult getRatedTvs(int accountId, String sessionId, int page, String sortBy, String language) {
        TMDbUrl tmDbUrl = new TMDbUrl(TMDB_METHOD_ACCOUNT, accountId, "rated", "tv");
        return getTvs(tmDbUrl, sessionId, page, sortBy, language);
    }

    /**
     * Posts favorite true for the item; removeFromFavorite posts the same body with false.
     */
    public TMDbResponse addToFavorite(int accountId, String sessionId, Integer mediaId, MediaType mediaType) {
        return postFavorite(accountId, sessionId, mediaId, mediaType, true);
    }

    public TMDbResponse removeFromFavorite(int accountId, String sessionId, Integer mediaId, MediaType mediaType) {
        return postFavorite(accountId, sessionId, mediaId, mediaType, false);
    }

    /**
     * Builds a JSON body with media_type, media_id and favorite, such as "movie", 550 and true for
     * MOVIE, id 550 and an add. If building the body throws JSONException, no request is sent and
     * a locally made 400 response carrying the exception message is returned. A null mediaType
     * throws NullPointerException at toString instead.
     */
    private TMDbResponse postFavorite(int accountId, String sessionId, Integer mediaId, MediaType mediaType, boolean isFavorite) {
        TMDbUrl tmDbUrl = new TMDbUrl(TMDB_METHOD_ACCOUNT, accountId, "favorite");
        tmDbUrl.addParam("session_id", sessionId);
        JSONObject body = new JSONObject();
        TMDbResponse response;
        try {
            body.put("media_type", mediaType.toString());
            body.put("media_id", mediaId);
            body.put("favorite", isFavorite);
            // map throws RuntimeException for non-success statuses, so only a parsed success reply
            // or null reaches the return.
            response = map(tmDbUrl, TMDbResponse.class, RequestMethod.POST, body.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            response = new TMDbResponse(HttpURLConnection.HTTP_BAD_REQUEST, e.getMessage());
        }
        return response;
    }

    public TMDbResponse addToWatchlist(int accountId, String sessionId, Integer mediaId, MediaType mediaType) {
        return postWatchlist(accountId, sessionId, mediaId, mediaType, true);
    }

    public TMDbResponse removeFromWatchlist(int accountId, String sessionId, Integer mediaId, MediaType mediaType) {
        return postWatchlist(accountId, sessionId, mediaId, mediaType, false);
    }

    /**
     * Same as postFavorite, but the last segment is watchlist and the flag goes under the key
     * watchlist.
     */
    private TMDbResponse postWatchlist(int accountId, String sessionId, Integer mediaId, MediaType mediaType, boolean isListed) {
        TMDbUrl tmDbUrl = new TMDbUrl(TMDB_METHOD_ACCOUNT, accountId, "watchlist");
        tmDbUrl.addParam("session_id", sessionId);
        JSONObject body = new JSONObject();
        TMDbResponse response;
        try {
            body.put("media_type", mediaType.toString());
            body.put("media_id", mediaId);
            body.put("watchlist", isListed);
            response = map(tmDbUrl, TMDbResponse.class, RequestMethod.POST, body.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            response = new TMDbResponse(HttpURLConnection.HTTP_BAD_REQUEST, e.getMessage());
        }
        return response;
    }

    /**
     * Values sent as media_type in the favorite and watchlist bodies.
     */
    public enum MediaType {
        MOVIE, TV;

        // The API expects lower-case media type names
        @Override
        public String toString() {
            // MOVIE becomes "movie" and TV becomes "tv".
            return super.toString().toLowerCase();
        }
    }
}
