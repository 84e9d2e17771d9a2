/*
 * Genre lookups: the movie genre list in a given language, and one page of movies for a genre id
 * with content filters.
 */
package com.pelrarix.tmdbapi;

import com.pelrarix.tmdbapi.model.Genre;
import com.pelrarix.tmdbapi.model.MovieResult;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class TMDbGenre extends TMDbAbstractImpl {
    public static final String TMDB_METHOD_GENRE = "genre";
    public static final String TMDB_METHOD_MOVIES = "movies";

    TMDbGenre(TMDb tmDb) {
        super(tmDb);
    }

    /**
     * page and language go through plain addParam with their key names, not through addPage or
     * addLanguage. The two booleans are sent as include_all_movies and include_adult.
     */
    public MovieResult getMovies(int genreId, String language, int page, boolean includeAllMovies, boolean includeAdult) {
        TMDbUrl tmDbUrl = new TMDbUrl(TMDB_METHOD_GENRE, genreId, TMDB_METHOD_MOVIES);
        tmDbUrl.addParam(PARAM_PAGE, page);
        tmDbUrl.addParam(PARAM_LANGUAGE, language);
        tmDbUrl.addParam("include_all_movies", includeAllMovies);
        tmDbUrl.addParam(PARAM_ADULT, includeAdult);

        return map(tmDbUrl, MovieResult.class);
    }

    public List<Genre> getGenres(String language) {
        TMDbUrl tmDbUrl = new TMDbUrl(TMDB_METHOD_GENRE, "movie", "list");
        tmDbUrl.addLanguage(language);
        return map(tmDbUrl, Genres.class).genres;
    }

    /**
     * The reply wraps the list in an object under "genres"; this holder lets Jackson parse that
     * object so getGenres can return just the list.
     */
    private static class Genres {
        @JsonProperty("genres")
        private List<Genre> genres;
    }
}
