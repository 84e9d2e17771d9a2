/*
 * Reads only the hash key of the avatar object; other keys are skipped, and a null hash is left
 * out when written.
 */
package com.pelrarix.tmdbapi.model.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The hash that names an account's avatar on Gravatar.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Gravatar {
	
	@JsonProperty("hash")
	private String hash;
	
	@JsonProperty("hash")
	public String getHash() {
		return hash;
	}
}
