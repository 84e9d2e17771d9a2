/*
 * Maps one person object from the TMDb API onto private fields that Jackson fills by their JSON
 * keys. The getters carry the same keys, so writing the object back gives the same names. Unknown
 * keys are skipped.
 */
package com.pelrarix.tmdbapi.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A person's details, or one entry of the popular people list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Person {
	
	/**
	 * Primitive, so a response without an id leaves 0 here rather than null.
	 */
	@JsonProperty("id")
	private int id;
	
	@JsonProperty("name")
	private String name;
	
	@JsonProperty("birthday")
	private String birthday;
	
	@JsonProperty("place_of_birth")
	private String placeOfBirth;
	
	/**
	 * Starts empty, so an absent key gives an empty list from the getter, not null.
	 */
	@JsonProperty("also_known_as")
	private List<String> alsoKnownAs = new ArrayList<>();
	
	@JsonProperty("homepage")
	private String homepage;
	
	@JsonProperty("biography")
	private String biography;
	
	@JsonProperty("id")
	public int getId() {
		return id;
	}
	
	@JsonProperty("name")
	public String getName() {
		return name;
	}
	
	@JsonProperty("birthday")
	public String getBirthday() {
		return birthday;
	}
	
	@JsonProperty("place_of_birth")
	public String getPlaceOfBirth() {
		return placeOfBirth;
	}
	
	@JsonProperty("also_known_as")
	public List<String> getAlsoKnownAs() {
		return alsoKnownAs;
	}
	
	@JsonProperty("homepage")
	public String getHomepage() {
		return homepage;
	}
	
	@JsonProperty("biography")
	public String getBiography() {
		return biography;
	}
}
