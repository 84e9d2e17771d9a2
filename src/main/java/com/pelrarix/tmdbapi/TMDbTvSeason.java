/*
 * Fetches data for one season of a TV show. Each method builds a TMDbUrl from tv, the show id,
 * season and the season number, optionally followed by credits, images or videos. It then adds the
 * language and passes the URL and a model class to the inherited map.
 */
package com.pelrarix.tmdbapi;

import com.pelrarix.tmdbapi.model.TvSeason;
import com.pelrarix.tmdbapi.model.VideoResult;
import com.pelrarix.tmdbapi.model.image.Images;
import com.pelrarix.tmdbapi.model.tv.Credits;

public class TMDbTvSeason extends TMDbAbstractImpl {
	
	public static final String TMDB_METHOD_TV_SEASON = "season";
	
	public static final String TMDB_METHOD_TV = TMDbTv.TMDB_METHOD_TV;
	
	/**
	 * Package-private, so only classes in this package can create an instance.
	 */
	TMDbTvSeason(TMDb tmDb) {
		super(tmDb);
	}
	
	public TvSeason getTvSeason(int tvId, int seasonNumber, String language) {
		
		TMDbUrl url = new TMDbUrl(TMDB_METHOD_TV, tvId, TMDB_METHOD_TV_SEASON, seasonNumber);
		url.addLanguage(language);
		
		return map(url, TvSeason.class);
	}
	
	/**
	 * Returns tv-package Credits, the same type TMDbTv.getCredits uses.
	 */
	public com.pelrarix.tmdbapi.model.tv.Credits getCredits(int tvId, int seasonNumber, String language) {
		
		TMDbUrl url = new TMDbUrl(TMDB_METHOD_TV, tvId, TMDB_METHOD_TV_SEASON, seasonNumber, "credits");
		url.addLanguage(language);
		
		return map(url, Credits.class);
	}
	
	public Images getImages(int tvId, int seasonNumber, String language) {
		
		TMDbUrl url = new TMDbUrl(TMDB_METHOD_TV, tvId, TMDB_METHOD_TV_SEASON, seasonNumber, "images");
		url.addLanguage(language);
		
		return map(url, Images.class);
	}
	
	public VideoResult getVideos(int tvId, int seasonNumber, String language) {
		
		TMDbUrl url = new TMDbUrl(TMDB_METHOD_TV, tvId, TMDB_METHOD_TV_SEASON, seasonNumber, "videos");
		url.addLanguage(language);
		
		return map(url, VideoResult.class);
	}
	
}
