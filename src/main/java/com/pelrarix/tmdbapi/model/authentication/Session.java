package com.pelrarix.tmdbapi.model.authentication;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A signed-in user's session; also stored as JSON in the app's preferences.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Session {
	
	/**
	 * The id the account calls take; tests pass it to getAccount, addToFavorite and postRating.
	 */
	@JsonProperty("session_id")
	private String sessionId;
	
	@JsonProperty("session_id")
	public String getSessionId() {
		return sessionId;
	}
}
