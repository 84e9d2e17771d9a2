/*
 * Holds the nested images object, read through ImagesConfiguration; when the response lacks that
 * key the field and its getter stay null, so callers must check before building image URLs.
 */
package com.pelrarix.tmdbapi.model.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The API configuration; only the image settings are read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Configuration {
	
	@JsonProperty("images")
	private ImagesConfiguration images;
	
	@JsonProperty("images")
	public ImagesConfiguration getImages() {
		return images;
	}
}
