package com.pelrarix.tmdbapi.model.person;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A person's movie credits; no field is read yet, so all are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MovieCredits {
}
