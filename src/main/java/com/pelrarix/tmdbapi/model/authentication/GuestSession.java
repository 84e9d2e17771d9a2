package com.pelrarix.tmdbapi.model.authentication;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A session without an account; no field is read yet, so all are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GuestSession {
}
