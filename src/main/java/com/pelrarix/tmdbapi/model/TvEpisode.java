package com.pelrarix.tmdbapi.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An episode of a TV show; no field is read yet, so all are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TvEpisode {
}
