/*
 * Jackson fills each private field from the matching key of a TV show object and skips any key not
 * declared here; the getters return the fields unchanged under the same names. Genres, production
 * companies and seasons are nested objects, read through their own classes into lists that start
 * empty. Null strings are left out when the object is written, but the primitive numbers are
 * always written.
 */
package com.pelrarix.tmdbapi.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A TV show's details, or one entry of a show list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Tv {
	
	@JsonProperty("id")
	private int id;
	
	@JsonProperty("name")
	private String name;
	
	@JsonProperty("original_name")
	private String originalName;
	
	@JsonProperty("poster_path")
	private String posterPath;
	
	/**
	 * Air dates stay as the response's text; no date parsing happens here.
	 */
	@JsonProperty("first_air_date")
	private String firstAirDate;
	
	@JsonProperty("last_air_date")
	private String lastAirDate;
	
	/**
	 * Primitive, so an absent key reads as 0.0, and it is still written out, since NON_NULL never
	 * drops primitives.
	 */
	@JsonProperty("vote_average")
	private double voteAverage;
	
	@JsonProperty("vote_count")
	private int voteCount;
	
	@JsonProperty("genres")
	private List<Genre> genres = new ArrayList<>();
	
	@JsonProperty("homepage")
	private String homepage;
	
	@JsonProperty("overview")
	private String overview;
	
	@JsonProperty("production_companies")
	private List<ProductionCompany> productionCompanies = new ArrayList<>();
	
	/**
	 * Each entry is a TvSeason as listed in the show; an absent key leaves this list empty rather
	 * than null.
	 */
	@JsonProperty("seasons")
	private List<TvSeason> seasons = new ArrayList<>();
	
	@JsonProperty("id")
	public int getId() {
		return id;
	}
	
	@JsonProperty("name")
	public String getName() {
		return name;
	}
	
	@JsonProperty("original_name")
	public String getOriginalName() {
		return originalName;
	}
	
	@JsonProperty("poster_path")
	public String getPosterPath() {
		return posterPath;
	}
	
	@JsonProperty("first_air_date")
	public String getFirstAirDate() {
		return firstAirDate;
	}
	
	@JsonProperty("last_air_date")
	public String getLastAirDate() {
		return lastAirDate;
	}
	
	@JsonProperty("vote_average")
	public double getVoteAverage() {
		return voteAverage;
	}
	
	@JsonProperty("vote_count")
	public int getVoteCount() {
		return voteCount;
	}
	
	@JsonProperty("genres")
	public List<Genre> getGenres() {
		return genres;
	}
	
	@JsonProperty("homepage")
	public String getHomepage() {
		return homepage;
	}
	
	@JsonProperty("overview")
	public String getOverview() {
		return overview;
	}
	
	@JsonProperty("production_companies")
	public List<ProductionCompany> getProductionCompanies() {
		return productionCompanies;
	}
	
	@JsonProperty("seasons")
	public List<TvSeason> getSeasons() {
		return seasons;
	}
}
