package com.pelrarix.tmdbapi.model.authentication;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A request token, to be validated with a login and then exchanged for a session.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Token {
	
	/**
	 * Passed unchanged to tokenValidateWithLogin and then to sessionNew; the same token serves
	 * both calls.
	 */
	@JsonProperty("request_token")
	private String requestToken;
	
	@JsonProperty("request_token")
	public String getRequestToken() {
		return requestToken;
	}
}
