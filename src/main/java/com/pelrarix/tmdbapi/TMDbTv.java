package com.pelrarix.tmdbapi;

import com.pelrarix.tmdbapi.model.AccountStates;
import com.pelrarix.tmdbapi.model.ExternalIds;
import com.pelrarix.tmdbapi.model.Tv;
import com.pelrarix.tmdbapi.model.TvResult;
import com.pelrarix.tmdbapi.model.VideoResult;
import com.pelrarix.tmdbapi.model.config.RequestMethod;
import com.pelrarix.tmdbapi.model.image.Images;
import com.pelrarix.tmdbapi.model.tv.Credits;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Wraps the "tv" endpoints; every request path starts with TMDB_METHOD_TV, which TMDbTvSeason and
 * TMDbTvEpisode reuse.
 */
public class TMDbTv extends TMDbAbstractImpl {
	
	public static final String TMDB_METHOD_TV = "tv";
	
	TMDbTv(TMDb tmDb) {
		super(tmDb);
	}
	
	/**
	 * Get a paged list of TVs from the given list url
	 *
	 * @param language The language of the resource.
	 * @param page The page of results to return.
	 * @param url The url of the list to fetch.
	 * @return TvResult
	 */
	private TvResult getTvs(String language, int page, TMDbUrl url) {
		
		// Mutates the caller's url, so each public method builds a fresh TMDbUrl per call.
		url.addLanguage(language);
		url.addPage(page);
		
		return map(url, TvResult.class);
	}
	
	/**
	 * Get a list of TVs that are currently on TV
	 *
	 * @param language The language of the resource.
	 * @param page The page of results to return.
	 * @return TvResult
	 */
	public TvResult getOnTheAir(String language, int page) {
		
		TMDbUrl url = new TMDbUrl(TMDB_METHOD_TV, "on_the_air");
		
		return this.getTvs(language, page, url);
	}
	
	/**
	 * Get a list of TVs airing today
	 *
	 * @param language The language of the resource.
	 * @param page The page of results to return.
	 * @return TvResult
	 */
	public TvResult getAiringToday(String language, int page) {
		
		TMDbUrl url = new TMDbUrl(TMDB_METHOD_TV, "airing_today");
		
		return this.getTvs(language, page, url);
	}
	
	/**
	 * Get a list of top rated TVs
	 *
	 * @param language The language of the resource.
	 * @param page The page of results to return.
	 * @return TvResult
	 */
	public TvResult getTopRated(String language, int page) {
		
		TMDbUrl url = new TMDbUrl(TMDB_METHOD_TV, "top_rated");
		
		return this.getTvs(language, page, url);
	}
	
	/**
	 * Get a list of popular TVs
	 *
	 * @param language The language of the resource.
	 * @param page The page of results to return.
	 * @return TvResult
	 */
	public TvResult getPopular(String language, int page) {
		
		TMDbUrl url = new TMDbUrl(TMDB_METHOD_TV, "popular");
		
		return this.getTvs(language, page, url);
	}
	
	/**
	 * Get the newest TV show
	 *
	 * @return Tv
	 */
	public Tv getLatest() {
		
		TMDbUrl url = new TMDbUrl(TMDB_METHOD_TV, "latest");
		
		return map(url, Tv.class);
	}
	
	/**
	 * Fetches one show by id, with the language added as a query parameter.
	 */
	public Tv getTv(int tvId, String language) {
		
		TMDbUrl url = new TMDbUrl(TMDB_METHOD_TV, tvId);
		url.addLanguage(language);
		
		return map(url, Tv.class);
	}
	
	public Credits getCredits(int tvId, String language) {
		
		TMDbUrl url = new TMDbUrl(TMDB_METHOD_TV, tvId, "credits");
		url.addLanguage(language);
		
		return map(url, Credits.class);
	}
	
	public Images getImages(int tvId, String language) {
		
		TMDbUrl url = new TMDbUrl(TMDB_METHOD_TV, tvId, "images");
		url.addLanguage(language);
		
		return map(url, Images.class);
	}
	
	public VideoResult getVideos(int tvId, String language) {
		
		TMDbUrl url = new TMDbUrl(TMDB_METHOD_TV, tvId, "videos");
		url.addLanguage(language);
		
		return map(url, VideoResult.class);
	}
	
	public TvResult getSimilar(int tvId, String language, int page) {
		
		TMDbUrl url = new TMDbUrl(TMDB_METHOD_TV, tvId, "similar");
		url.addLanguage(language);
		url.addPage(page);
		
		return map(url, TvResult.class);
	}
	
	public ExternalIds getExternalIds(int tvId, String language) {
		
		TMDbUrl url = new TMDbUrl(TMDB_METHOD_TV, tvId, "external_ids");
		url.addLanguage(language);
		
		return map(url, ExternalIds.class);
	}
	
	/**
	 * Account states are read with the session id as a query parameter and no language.
	 */
	public AccountStates getAccountStates(String sessionId, int tvId) {
		
		TMDbUrl url = new TMDbUrl(TMDB_METHOD_TV, tvId, "account_states");
		url.addParam("session_id", sessionId);
		
		return map(url, AccountStates.class);
	}
	
	/**
	 * Posts to tv/{tvId}/rating.
	 */
	public TMDbResponse postRating(String sessionId, String guestSessionId, int tvId, float value) {
		
		TMDbResponse response;
		//Add values and send POST request
		TMDbUrl url = new TMDbUrl(TMDB_METHOD_TV, tvId, "rating");
		// Each session id is sent only when non-null; passing both sends both, passing neither
		// sends none.
		if (sessionId != null) {
			url.addParam("session_id", sessionId);
		}
		
		if (guestSessionId != null) {
			url.addParam("guest_session_id", guestSessionId);
		}
		
		//build json
		JSONObject json = new JSONObject();
		//add values
		try {
			// The rating travels as a JSON body like {"value":8.5}, not as a query parameter.
			json.put("value", value);
			
			response = map(url, TMDbResponse.class, RequestMethod.POST, json.toString());
			
		} catch (JSONException e) {
			e.printStackTrace();
			
			response = new TMDbResponse(HttpURLConnection.HTTP_BAD_REQUEST, e.getMessage());
		}
		
		return response;
		
	}
	
	/**
	 * The value argument is never read; the DELETE is sent with an empty body.
	 */
	public TMDbResponse deleteRating(String sessionId, String guestSessionId, int tvId, float value) {
		
		//Add values and send DELETE request
		TMDbUrl url = new TMDbUrl(TMDB_METHOD_TV, tvId, "rating");
		
		if (sessionId != null) {
			url.addParam("session_id", sessionId);
		}
		
		if (guestSessionId != null) {
			url.addParam("guest_session_id", guestSessionId);
		}
		
		return map(url, TMDbResponse.class, RequestMethod.DELETE, "");
	}
	
}
