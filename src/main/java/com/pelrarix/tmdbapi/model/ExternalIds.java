package com.pelrarix.tmdbapi.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Ids of a person or TV show on other sites.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ExternalIds {
	
	/**
	 * Only the IMDb id is mapped; the other ids in the response are ignored.
	 */
	@JsonProperty("imdb_id")
	private String imdbId;
	
	@JsonProperty("imdb_id")
	public String getImdbId() {
		return imdbId;
	}
}
