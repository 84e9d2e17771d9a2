package com.pelrarix.tmdbapi.model.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The signed-in user's account; also stored as JSON in the app's preferences.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Account {
	
	/**
	 * Also written to preferences with ObjectMapper, so a field added here is stored and read back
	 * too.
	 */
	@JsonProperty("id")
	private int id;
	
	@JsonProperty("username")
	private String username;
	
	@JsonProperty("id")
	public int getId() {
		return id;
	}
	
	@JsonProperty("username")
	public String getUsername() {
		return username;
	}
}
