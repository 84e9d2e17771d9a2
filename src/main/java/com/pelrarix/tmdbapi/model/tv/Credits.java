package com.pelrarix.tmdbapi.model.tv;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Credits of a TV show or season; only the cast is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Credits {
	
	/**
	 * Starts empty, so a show or season without cast gives an empty list; crew is dropped.
	 */
	@JsonProperty("cast")
	private List<Cast> cast = new ArrayList<>();
	
	@JsonProperty("cast")
	public List<Cast> getCast() {
		return cast;
	}
}
