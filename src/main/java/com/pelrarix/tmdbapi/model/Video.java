package com.pelrarix.tmdbapi.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A video of a movie, show, season or episode; the key names it on its site.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Video {
	
	/**
	 * Every other key is dropped by ignoreUnknown, so nothing here records which site the key
	 * belongs to.
	 */
	@JsonProperty("key")
	private String key;
	
	@JsonProperty("key")
	public String getKey() {
		return key;
	}
}
