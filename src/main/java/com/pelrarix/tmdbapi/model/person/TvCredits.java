/*
 * Reads the cast array into entries of the person-side Cast type, which carries the show's id and
 * name rather than an actor's; the list stays empty when the key is absent.
 */
package com.pelrarix.tmdbapi.model.person;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.pelrarix.tmdbapi.model.person.tv.Cast;

import java.util.ArrayList;
import java.util.List;

/**
 * A person's TV credits; only the cast roles are read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TvCredits {
	
	@JsonProperty("cast")
	private List<Cast> casts = new ArrayList<>();
	
	@JsonProperty("cast")
	public List<Cast> getCasts() {
		return casts;
	}
}
