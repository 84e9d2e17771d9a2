/*
 * Jackson fills the id, name, character played and poster path from one cast entry and skips other
 * keys. The id is a primitive, so a missing id reads as 0; missing strings stay null and are left
 * out when written.
 */
package com.pelrarix.tmdbapi.model.person.tv;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A person's role in a TV show; id and name are the show's.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Cast {
	
	@JsonProperty("id")
	private int id;
	
	@JsonProperty("name")
	private String name;
	
	@JsonProperty("character")
	private String character;
	
	@JsonProperty("poster_path")
	private String posterPath;
	
	@JsonProperty("id")
	public int getId() {
		return id;
	}
	
	@JsonProperty("name")
	public String getName() {
		return name;
	}
	
	@JsonProperty("character")
	public String getCharacter() {
		return character;
	}
	
	@JsonProperty("poster_path")
	public String getPosterPath() {
		return posterPath;
	}
}
