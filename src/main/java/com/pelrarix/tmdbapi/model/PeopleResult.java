/*
 * Concrete Result of Person; Jackson skips JSON keys without a property.
 */
package com.pelrarix.tmdbapi.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PeopleResult extends Result<Person> {

}
