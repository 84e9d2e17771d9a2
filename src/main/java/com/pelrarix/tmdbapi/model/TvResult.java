/*
 * Concrete Result of Tv; Jackson skips JSON keys without a property, as getPopular returns.
 */
package com.pelrarix.tmdbapi.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TvResult extends Result<Tv> {

}
