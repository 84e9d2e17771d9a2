package com.pelrarix.tmdbapi.model.movie;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Credits of a movie or TV episode; only the crew is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Credits {
	
	/**
	 * Starts empty, so a response without crew gives an empty list; cast entries are dropped by
	 * ignoreUnknown.
	 */
	@JsonProperty("crew")
	private List<Crew> crew = new ArrayList<>();
	
	@JsonProperty("crew")
	public List<Crew> getCrew() {
		return crew;
	}
}
