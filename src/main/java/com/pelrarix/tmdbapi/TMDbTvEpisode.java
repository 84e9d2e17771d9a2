/*
 * Fetches data for one episode of a TV show. Each method builds a TMDbUrl from the segments tv,
 * show id, season, season number, episode and episode number. It appends credits, images or videos
 * where needed, adds the language, and hands the URL and a model class to the inherited map. The
 * segment names are taken from TMDbTv and TMDbTvSeason, so these paths stay in step with theirs.
 */
package com.pelrarix.tmdbapi;

import com.pelrarix.tmdbapi.model.TvEpisode;
import com.pelrarix.tmdbapi.model.VideoResult;
import com.pelrarix.tmdbapi.model.image.Images;
import com.pelrarix.tmdbapi.model.movie.Credits;

public class TMDbTvEpisode extends TMDbAbstractImpl {
	
	public static final String TMDB_METHOD_TV_EPISODE = "episode";
	
	public static final String TMDB_METHOD_TV = TMDbTv.TMDB_METHOD_TV;
	
	public static final String TMDB_METHOD_TV_SEASON = TMDbTvSeason.TMDB_METHOD_TV_SEASON;
	
	/**
	 * Package-private, so only classes in this package can create an instance.
	 */
	TMDbTvEpisode(TMDb tmDb) {
		super(tmDb);
	}
	
	public TvEpisode getTvEpisode(int tvId, int seasonNumber, int episodeNumber, String language) {
		
		TMDbUrl url = new TMDbUrl(TMDB_METHOD_TV, tvId, TMDB_METHOD_TV_SEASON, seasonNumber, TMDB_METHOD_TV_EPISODE, episodeNumber);
		url.addLanguage(language);
		
		return map(url, TvEpisode.class);
	}
	
	/**
	 * Maps into the movie-package Credits model, not the tv-package one that TMDbTvSeason uses.
	 */
	public com.pelrarix.tmdbapi.model.movie.Credits getCredits(int tvId, int seasonNumber, int episodeNumber, String language) {
		
		TMDbUrl url = new TMDbUrl(TMDB_METHOD_TV, tvId, TMDB_METHOD_TV_SEASON, seasonNumber, TMDB_METHOD_TV_EPISODE, episodeNumber, "credits");
		url.addLanguage(language);
		
		return map(url, Credits.class);
	}
	
	public Images getImages(int tvId, int seasonNumber, int episodeNumber, String language) {
		
		TMDbUrl url = new TMDbUrl(TMDB_METHOD_TV, tvId, TMDB_METHOD_TV_SEASON, seasonNumber, TMDB_METHOD_TV_EPISODE, episodeNumber, "images");
		url.addLanguage(language);
		
		return map(url, Images.class);
	}
	
	public VideoResult getVideos(int tvId, int seasonNumber, int episodeNumber, String language) {
		
		TMDbUrl url = new TMDbUrl(TMDB_METHOD_TV, tvId, TMDB_METHOD_TV_SEASON, seasonNumber, TMDB_METHOD_TV_EPISODE, episodeNumber, "videos");
		url.addLanguage(language);
		
		return map(url, VideoResult.class);
	}
	
}
