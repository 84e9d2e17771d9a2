/*
 * Jackson copies the two base URLs and five lists of size names from the images object. The
 * getters hand out those same lists, not copies, so a caller that changes one changes this object.
 * Unknown keys are skipped, and null URLs are left out when written.
 */
package com.pelrarix.tmdbapi.model.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Base URLs and sizes from which image URLs are built.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ImagesConfiguration {
	
	@JsonProperty("base_url")
	private String baseUrl;
	
	/**
	 * Kept alongside the plain base URL; each is null when its key is missing from the response.
	 */
	@JsonProperty("secure_base_url")
	private String secureBaseUrl;
	
	/**
	 * Each size list starts empty, so a response lacking that kind of image gives an empty list
	 * rather than null.
	 */
	@JsonProperty("backdrop_sizes")
	private List<String> backdropSizes = new ArrayList<>();
	
	@JsonProperty("poster_sizes")
	private List<String> posterSizes = new ArrayList<>();
	
	@JsonProperty("profile_sizes")
	private List<String> profileSizes = new ArrayList<>();
	
	@JsonProperty("still_sizes")
	private List<String> stillSizes = new ArrayList<>();
	
	@JsonProperty("logo_sizes")
	private List<String> logoSizes = new ArrayList<>();
	
	@JsonProperty("base_url")
	public String getBaseUrl() {
		return baseUrl;
	}
	
	@JsonProperty("secure_base_url")
	public String getSecureBaseUrl() {
		return secureBaseUrl;
	}
	
	@JsonProperty("backdrop_sizes")
	public List<String> getBackdropSizes() {
		return backdropSizes;
	}
	
	@JsonProperty("poster_sizes")
	public List<String> getPosterSizes() {
		return posterSizes;
	}
	
	@JsonProperty("profile_sizes")
	public List<String> getProfileSizes() {
		return profileSizes;
	}
	
	@JsonProperty("still_sizes")
	public List<String> getStillSizes() {
		return stillSizes;
	}
	
	@JsonProperty("logo_sizes")
	public List<String> getLogoSizes() {
		return logoSizes;
	}
}
