/*
 * Jackson fills the paging numbers and the entry list by their JSON keys, but only the entries
 * have a getter. The numbers are Integer, so absent keys stay null and are dropped when writing;
 * an absent list stays empty.
 */
package com.pelrarix.tmdbapi.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list response; subclasses fix the type of the entries.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Result<T> {
	
	@JsonProperty("page")
	private Integer page;
	
	@JsonProperty("results")
	private List<T> results = new ArrayList<>();
	
	@JsonProperty("total_pages")
	private Integer totalPages;
	
	@JsonProperty("total_results")
	private Integer totalResults;
	
	@JsonProperty("results")
	public List<T> getResults() {
		return results;
	}
}
