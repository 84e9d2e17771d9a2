package com.pelrarix.tmdbapi.model.image;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One image, or a video whose key stands in the file path; the type is set by code, never from JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Image implements Serializable {
	
	/**
	 * Serializable so lists of images can travel as an Intent extra, as the image viewer test
	 * reads them back.
	 */
	@JsonProperty("file_path")
	private String filePath;
	
	/**
	 * Excluded from JSON both ways, so it must be set after parsing and is lost if the image is
	 * read again from JSON.
	 */
	@JsonIgnore
	private ImageType imageType;
	
	@JsonProperty("file_path")
	public String getFilePath() {
		return filePath;
	}
	
	@JsonProperty("file_path")
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public ImageType getImageType() {
		return imageType;
	}
	
	public void setImageType(ImageType imageType) {
		this.imageType = imageType;
	}
}
