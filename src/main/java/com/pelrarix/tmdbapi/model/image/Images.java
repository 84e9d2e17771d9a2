/*
 * Jackson model for an image listing keyed by id, with separate lists for backdrops, posters,
 * profiles and stills. Unknown keys are skipped, and null fields are left out when serializing.
 */
package com.pelrarix.tmdbapi.model.image;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
		"id",
		"backdrops",
		"posters"
})
public class Images {
	
	@JsonProperty("id")
	private Long id;
	
	// All four lists start empty, so a key missing from the JSON leaves an empty list rather than
	// null; a JSON null, though, reaches the setter and stores null.
	@JsonProperty("backdrops")
	private List<Image> backdrops = new ArrayList<>();
	
	@JsonProperty("posters")
	private List<Image> posters = new ArrayList<>();
	
	// Profiles and stills are absent from JsonPropertyOrder, so Jackson writes them after id,
	// backdrops and posters.
	@JsonProperty("profiles")
	private List<Image> profiles = new ArrayList<>();
	
	@JsonProperty("stills")
	private List<Image> stills = new ArrayList<>();
	
	@JsonProperty("id")
	public Long getId() {
		return id;
	}
	
	@JsonProperty("id")
	public void setId(Long id) {
		this.id = id;
	}
	
	// Getters return the stored list itself, so a caller's edits change this object.
	@JsonProperty("backdrops")
	public List<Image> getBackdrops() {
		return backdrops;
	}
	
	@JsonProperty("backdrops")
	public void setBackdrops(List<Image> backdrops) {
		this.backdrops = backdrops;
	}
	
	@JsonProperty("posters")
	public List<Image> getPosters() {
		return posters;
	}
	
	@JsonProperty("posters")
	public void setPosters(List<Image> posters) {
		this.posters = posters;
	}
	
	@JsonProperty("profiles")
	public List<Image> getProfiles() {
		return profiles;
	}
	
	@JsonProperty("profiles")
	public void setProfiles(List<Image> profiles) {
		this.profiles = profiles;
	}
	
	@JsonProperty("stills")
	public List<Image> getStills() {
		return stills;
	}
	
	@JsonProperty("stills")
	public void setStills(List<Image> stills) {
		this.stills = stills;
	}
}
