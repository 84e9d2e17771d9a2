package com.pelrarix.tmdbapi.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.Map;

/**
 * Whether the session's account has a movie or show as favourite, on its watchlist, and rated.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AccountStates {
	
	@JsonProperty("favorite")
	private boolean favorite;
	
	@JsonProperty("watchlist")
	private boolean watchlist;
	
	/**
	 * This is an Object because the server sends either an object with a "value" or plain false.
	 */
	@JsonProperty("rated")
	private Object rated;
	
	@JsonProperty("favorite")
	public boolean getFavorite() {
		return favorite;
	}
	
	@JsonProperty("favorite")
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
	
	@JsonProperty("watchlist")
	public boolean getWatchlist() {
		return watchlist;
	}
	
	@JsonProperty("watchlist")
	public void setWatchlist(boolean watchlist) {
		this.watchlist = watchlist;
	}
	
	/**
	 * A map holding the "value" as a Double when rated, else Boolean false.
	 */
	@JsonProperty("rated")
	public Object getRated() {
		return rated;
	}
	
	// An integral rating such as 8 would arrive as an Integer, which callers cannot read as Double.
	@JsonProperty("rated")
	public void setRated(Object rated) {
		// For example, {"value": 8} becomes {"value": 8.0}. The map is rebuilt with that one key.
		// Any other shape is stored exactly as received.
		if (rated instanceof Map && ((Map<?, ?>) rated).get("value") instanceof Number)
			rated = Collections.singletonMap("value", ((Number) ((Map<?, ?>) rated).get("value")).doubleValue());
		this.rated = rated;
	}
}
