/*
 * Holds only the company name; Jackson sets the field by its JSON key, skips every other key, and
 * drops a null name when writing.
 */
package com.pelrarix.tmdbapi.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A company that produced a movie or TV show.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ProductionCompany {
	
	@JsonProperty("name")
	private String name;
	
	@JsonProperty("name")
	public String getName() {
		return name;
	}
}
