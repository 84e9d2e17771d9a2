/*
 * Person endpoints under the person segment: a paged popular list, the latest person, one person's
 * details, and that person's TV credits, movie credits, images and external ids. Each method
 * builds the path, adds page or language where it takes one, and passes the URL to map for a GET.
 */
package com.pelrarix.tmdbapi;

import com.pelrarix.tmdbapi.model.ExternalIds;
import com.pelrarix.tmdbapi.model.PeopleResult;
import com.pelrarix.tmdbapi.model.Person;
import com.pelrarix.tmdbapi.model.image.Images;
import com.pelrarix.tmdbapi.model.person.MovieCredits;
import com.pelrarix.tmdbapi.model.person.TvCredits;

public class TMDbPeople extends TMDbAbstractImpl {
    public static final String TMDB_METHOD_PERSON = "person";

    TMDbPeople(TMDb tmDb) {
        super(tmDb);
    }

    /**
     * Only page is added; this list sends no language parameter.
     */
    public PeopleResult getPopular(int page) {
        TMDbUrl tmDbUrl = new TMDbUrl(TMDB_METHOD_PERSON, "popular");
        tmDbUrl.addPage(page);
        return map(tmDbUrl, PeopleResult.class);
    }

    public Person getLatest() {
        TMDbUrl tmDbUrl = new TMDbUrl(TMDB_METHOD_PERSON, "latest");
        return map(tmDbUrl, Person.class);
    }

    /**
     * The path is person plus the id, with no language, as in person, 287 for id 287.
     */
    public Person getPerson(int personId) {
        TMDbUrl tmDbUrl = new TMDbUrl(TMDB_METHOD_PERSON, personId);
        return map(tmDbUrl, Person.class);
    }

    /**
     * The four per-person sub-resources share this shape: person, the id, the resource name, plus
     * a language parameter.
     */
    public TvCredits getTvCredits(int personId, String language) {
        TMDbUrl tmDbUrl = new TMDbUrl(TMDB_METHOD_PERSON, personId, "tv_credits");
        tmDbUrl.addLanguage(language);
        return map(tmDbUrl, TvCredits.class);
    }

    public MovieCredits getMovieCredits(int personId, String language) {
        TMDbUrl tmDbUrl = new TMDbUrl(TMDB_METHOD_PERSON, personId, "movie_credits");
        tmDbUrl.addLanguage(language);
        return map(tmDbUrl, MovieCredits.class);
    }

    public Images getImages(int personId, String language) {
        TMDbUrl tmDbUrl = new TMDbUrl(TMDB_METHOD_PERSON, personId, "images");
        tmDbUrl.addLanguage(language);
        return map(tmDbUrl, Images.class);
    }

    public ExternalIds getExternalIds(int personId, String language) {
        TMDbUrl tmDbUrl = new TMDbUrl(TMDB_METHOD_PERSON, personId, "external_ids");
        tmDbUrl.addLanguage(language);
        return map(tmDbUrl, ExternalIds.class);
    }
}
