/*
 * HTTP verbs that map calls choose between, as TMDbTv's rating methods do.
 */
package com.pelrarix.tmdbapi.model.config;

public enum RequestMethod {
	GET, POST, DELETE
}
