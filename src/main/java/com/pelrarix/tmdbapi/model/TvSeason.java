package com.pelrarix.tmdbapi.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A season of a TV show, as listed in the show or fetched on its own.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TvSeason {
	
	/**
	 * Primitive, so an absent key reads as 0, the same as a season numbered 0.
	 */
	@JsonProperty("season_number")
	private int seasonNumber;
	
	/**
	 * Kept as the response's string and null when the key is absent.
	 */
	@JsonProperty("air_date")
	private String airDate;
	
	@JsonProperty("poster_path")
	private String posterPath;
	
	@JsonProperty("season_number")
	public int getSeasonNumber() {
		return seasonNumber;
	}
	
	@JsonProperty("air_date")
	public String getAirDate() {
		return airDate;
	}
	
	@JsonProperty("poster_path")
	public String getPosterPath() {
		return posterPath;
	}
}
