/*
 * Jackson reads one cast member: id, name, the character played and a profile image path, skipping
 * other keys. A missing id reads as 0, and missing strings stay null and are omitted when written.
 */
package com.pelrarix.tmdbapi.model.tv;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A cast member of a TV show or season.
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
	
	@JsonProperty("profile_path")
	private String profilePath;
	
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
	
	@JsonProperty("profile_path")
	public String getProfilePath() {
		return profilePath;
	}
}
