package com.pelrarix.tmdbapi.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A user review of a movie; no field is read yet, so all are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Review {
}
