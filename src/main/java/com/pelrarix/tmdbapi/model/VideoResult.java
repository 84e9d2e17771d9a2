package com.pelrarix.tmdbapi.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The videos of a movie, show, season or episode; this response has no paging fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoResult extends Result<Video> {

}
