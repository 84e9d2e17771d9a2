/*
 * Reads a crew member's name and department from the credits JSON and skips every other key; both
 * stay null when missing, and nulls are left out when written.
 */
package com.pelrarix.tmdbapi.model.movie;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A crew member of a movie or TV episode.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Crew {
	
	@JsonProperty("name")
	private String name;
	
	@JsonProperty("department")
	private String department;
	
	@JsonProperty("name")
	public String getName() {
		return name;
	}
	
	@JsonProperty("department")
	public String getDepartment() {
		return department;
	}
}
