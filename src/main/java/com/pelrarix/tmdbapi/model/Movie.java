/*
 * Read-only holder that Jackson fills from a movie JSON object. Each field is bound by its JSON
 * name, and fields the class does not declare are skipped. The getters return the stored values
 * directly, including the genre and company lists themselves.
 */
package com.pelrarix.tmdbapi.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A movie's details, or one entry of a movie list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Movie {
	
	@JsonProperty("id")
	private int id;
	
	@JsonProperty("imdb_id")
	private String imdbId;
	
	@JsonProperty("title")
	private String title;
	
	@JsonProperty("original_title")
	private String originalTitle;
	
	/**
	 * Kept as the raw string from the JSON, not parsed into a date.
	 */
	@JsonProperty("release_date")
	private String releaseDate;
	
	@JsonProperty("status")
	private String status;
	
	/**
	 * Boxed, so a missing runtime stays null instead of becoming 0.
	 */
	@JsonProperty("runtime")
	private Integer runtime;
	
	/**
	 * A long, because amounts can go past int's limit of about 2.1 billion; revenue below does the
	 * same.
	 */
	@JsonProperty("budget")
	private long budget;
	
	@JsonProperty("revenue")
	private long revenue;
	
	/**
	 * Starts empty, so a response without genres gives an empty list; production companies below
	 * work the same way.
	 */
	@JsonProperty("genres")
	private List<Genre> genres = new ArrayList<>();
	
	@JsonProperty("tagline")
	private String tagline;
	
	@JsonProperty("production_companies")
	private List<ProductionCompany> productionCompanies = new ArrayList<>();
	
	@JsonProperty("overview")
	private String overview;
	
	/**
	 * A primitive, so a missing average reads as 0.0; the vote count below reads as 0.
	 */
	@JsonProperty("vote_average")
	private double voteAverage;
	
	@JsonProperty("vote_count")
	private int voteCount;
	
	@JsonProperty("poster_path")
	private String posterPath;
	
	@JsonProperty("id")
	public int getId() {
		return id;
	}
	
	@JsonProperty("imdb_id")
	public String getImdbId() {
		return imdbId;
	}
	
	@JsonProperty("title")
	public String getTitle() {
		return title;
	}
	
	@JsonProperty("original_title")
	public String getOriginalTitle() {
		return originalTitle;
	}
	
	@JsonProperty("release_date")
	public String getReleaseDate() {
		return releaseDate;
	}
	
	@JsonProperty("status")
	public String getStatus() {
		return status;
	}
	
	@JsonProperty("runtime")
	public Integer getRuntime() {
		return runtime;
	}
	
	@JsonProperty("budget")
	public long getBudget() {
		return budget;
	}
	
	@JsonProperty("revenue")
	public long getRevenue() {
		return revenue;
	}
	
	/**
	 * Returns the held list itself, so a caller that changes it changes this movie.
	 */
	@JsonProperty("genres")
	public List<Genre> getGenres() {
		return genres;
	}
	
	@JsonProperty("tagline")
	public String getTagline() {
		return tagline;
	}
	
	@JsonProperty("production_companies")
	public List<ProductionCompany> getProductionCompanies() {
		return productionCompanies;
	}
	
	@JsonProperty("overview")
	public String getOverview() {
		return overview;
	}
	
	@JsonProperty("vote_average")
	public double getVoteAverage() {
		return voteAverage;
	}
	
	@JsonProperty("vote_count")
	public int getVoteCount() {
		return voteCount;
	}
	
	@JsonProperty("poster_path")
	public String getPosterPath() {
		return posterPath;
	}
}
