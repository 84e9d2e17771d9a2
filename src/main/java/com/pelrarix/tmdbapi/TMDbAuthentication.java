/*
 * Authentication calls, each a GET under the authentication segment. The class keeps no state, so
 * callers pass the request token string from tokenNew into tokenValidateWithLogin and sessionNew
 * themselves. guestSessionNew needs no token.
 */
package com.pelrarix.tmdbapi;

import com.pelrarix.tmdbapi.model.authentication.GuestSession;
import com.pelrarix.tmdbapi.model.authentication.Session;
import com.pelrarix.tmdbapi.model.authentication.Token;

public class TMDbAuthentication extends TMDbAbstractImpl {
    public static final String TMDB_AUTHENTICATION_METHOD = "authentication";

    TMDbAuthentication(TMDb tmDb) {
        super(tmDb);
    }

    public Token tokenNew() {
        TMDbUrl tmDbUrl = new TMDbUrl(TMDB_AUTHENTICATION_METHOD, "token", "new");
        return map(tmDbUrl, Token.class);
    }

    /**
     * A rejected request surfaces as the RuntimeException thrown by map, not as a null Token.
     */
    public Token tokenValidateWithLogin(String requestToken, String username, String password) {
        TMDbUrl tmDbUrl = new TMDbUrl(TMDB_AUTHENTICATION_METHOD, "token", "validate_with_login");
        tmDbUrl.addParam("request_token", requestToken);
        tmDbUrl.addParam("username", username);
        tmDbUrl.addParam("password", password);
        return map(tmDbUrl, Token.class);
    }

    /**
     * Sends the request token as a query parameter and parses the reply into a Session.
     */
    public Session sessionNew(String requestToken) {
        TMDbUrl tmDbUrl = new TMDbUrl(TMDB_AUTHENTICATION_METHOD, "session", "new");
        tmDbUrl.addParam("request_token", requestToken);
        return map(tmDbUrl, Session.class);
    }

    public GuestSession guestSessionNew() {
        TMDbUrl tmDbUrl = new TMDbUrl(TMDB_AUTHENTICATION_METHOD, "guest_session", "new");
        return map(tmDbUrl, GuestSession.class);
    }
}
