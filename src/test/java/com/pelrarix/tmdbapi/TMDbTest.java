/*
 * Drives each public service of the TMDb client against the local server in TmdbStub and checks
 * the ids, names and fields it returns from that server's fixed data. The services covered are
 * configuration, movies, shows, seasons, episodes, people, genres, authentication and account.
 * Each test builds a fresh client, whose constructor already contacts the server. The account
 * tests first get a session through the token, login and session calls, in that order. They then
 * change favourites, watchlists and ratings and compare the lists whole, so they assume none of
 * that state is left over from other tests. Two helpers turn a page or a list into one field per
 * item for comparison.
 */
package com.pelrarix.tmdbapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pelrarix.movieportal.AppTestBase;
import com.pelrarix.tmdbapi.TMDbAccount.MediaType;
import com.pelrarix.tmdbapi.model.Genre;
import com.pelrarix.tmdbapi.model.Movie;
import com.pelrarix.tmdbapi.model.Person;
import com.pelrarix.tmdbapi.model.Result;
import com.pelrarix.tmdbapi.model.Tv;
import com.pelrarix.tmdbapi.model.Video;
import com.pelrarix.tmdbapi.model.image.Image;
import com.pelrarix.tmdbapi.model.image.Images;

import org.junit.Before;
import org.junit.Test;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/** The library's public calls against the TMDb stand-in. */
public class TMDbTest extends AppTestBase {
    /**
     * Must be one of the keys listed under api_keys in the server's data; any other key makes the
     * TMDb constructor throw, as serverErrorsCarryTheStatusMessage checks.
     */
    private static final String KEY = "YOUR_TMDB_API_KEY";
    private TMDb mTMDb;

    /**
     * Runs before each test, so every test gets its own client; since the constructor already
     * calls the server, an unreachable server fails here.
     */
    @Before
    public void connect() {
        mTMDb = new TMDb(KEY);
    }

    @Test
    public void configuration() {
        TMDbConfiguration configuration = mTMDb.getConfiguration();
        // The server answers /t/p/ picture requests on the API host itself, so both image base
        // URLs point there.
        assertEquals("https://api.themoviedb.org/t/p/", configuration.getBaseUrl());
        assertEquals("https://api.themoviedb.org/t/p/", configuration.getSecureBaseUrl());
        // Each size list is read by position, so reordering the sizes in the data breaks these
        // checks.
        assertEquals("w1280", configuration.getBackdropSizes().get(2));
        assertEquals("w342", configuration.getPosterSizes().get(3));
        assertEquals("h632", configuration.getProfileSizes().get(2));
        assertEquals("w300", configuration.getStillSizes().get(2));
        assertEquals("w45", configuration.getLogoSizes().get(0));
    }

    @Test
    public void movies() {
        TMDbMovies movies = mTMDb.getMovies();
        // The server sorts by popularity, highest first, with the lower id winning a tie, and
        // serves four items per page; page 1 holds the four most popular movies and page 2 the
        // next four.
        assertEquals(List.of(103, 101, 108, 102), ids(movies.getPopular(null, 1), Movie::getId));
        assertEquals(List.of(104, 105, 106, 107), ids(movies.getPopular(null, 2), Movie::getId));
        // Only movies with at least one vote are ranked, by vote average and then popularity; two
        // ids on page 2 mean six movies qualify, four on page 1 and two here.
        assertEquals(List.of(103, 108), ids(movies.getTopRated(null, 2), Movie::getId));
        // Now playing covers release dates from 45 days before the data's fixed today up to today;
        // upcoming, on the next line, covers 1 to 45 days after it.
        assertEquals(List.of(103, 108, 102), ids(movies.getNowPlaying(null, 1), Movie::getId));
        assertEquals(List.of(104, 106), ids(movies.getUpcoming(null, 1), Movie::getId));
        // Similar movies share at least one genre with 101, most shared genres first, and 101
        // itself is left out; here the list equals genre 18's movies in genres() without 101.
        assertEquals(List.of(102, 106, 107), ids(movies.getSimilar(101, null, 1), Movie::getId));
        // Latest is the movie with the greatest release date, the higher id winning a tie.
        assertEquals("Albrecht's Valley", movies.getLatest().getTitle());

        // Language de makes the server lay the German translation's fields over the movie's; de-DE
        // would give the same, as only the part before the hyphen counts.
        Movie movie = movies.getMovie(101, "de");
        assertEquals("Das Register von Lanternwick", movie.getTitle());
        // 2.4 billion exceeds Integer.MAX_VALUE (2147483647), so the revenue only fits in a long.
        assertEquals(2400000000L, movie.getRevenue());
        // Genre names follow the order of the server's genre list, not the order of the movie's
        // genre ids.
        assertEquals(List.of("Drama", "Mystery"), values(movie.getGenres(), Genre::getName));
        assertEquals("Kestrel & Finch Films", movie.getProductionCompanies().get(1).getName());
        assertEquals("Ines Varholm", movies.getCredits(101, null).getCrew().get(0).getName());
        Images images = movies.getImages(101, null);
        assertEquals(Long.valueOf(101), images.getId());
        assertEquals(List.of("/m101-b1.jpg", "/m101-b2.jpg", "/m101-b3.jpg"), values(images.getBackdrops(), Image::getFilePath));
        assertEquals(List.of("Lk7pQ2rT9wA", "Hs3mN8vB1cZ"), ids(movies.getVideos(101, null), Video::getKey));
        // Three reviews on a first page of four means these are all of movie 101's reviews.
        assertEquals(3, movies.getReviews(101, null, 1).getResults().size());
    }

    @Test
    public void tvs() {
        TMDbTv tvs = mTMDb.getTvs();
        assertEquals(List.of(201, 202, 205, 208), ids(tvs.getPopular(null, 1), Tv::getId));
        assertEquals(List.of(203, 204, 206, 207), ids(tvs.getPopular(null, 2), Tv::getId));
        assertEquals(List.of(205, 201, 206, 202), ids(tvs.getTopRated(null, 1), Tv::getId));
        // Five shows have an episode airing from today to six days later: four fill page 1, and
        // the fifth, 206, is all of page 2.
        assertEquals(List.of(206), ids(tvs.getOnTheAir(null, 2), Tv::getId));
        assertEquals(List.of(201, 204), ids(tvs.getAiringToday(null, 1), Tv::getId));
        assertEquals(List.of(202, 205, 208), ids(tvs.getSimilar(201, null, 1), Tv::getId));
        assertEquals("Kelpwater Coast", tvs.getLatest().getName());

        Tv tv = tvs.getTv(201, "de");
        assertEquals("Die Lichter von Gullmoor", tv.getName());
        assertEquals("Gullmoor Lights", tv.getOriginalName());
        // The last air date is the latest episode date not after the data's today, so episodes
        // scheduled later do not count.
        assertEquals("2024-05-17", tv.getLastAirDate());
        // Season 0 is listed too, although the server leaves it out of number_of_seasons.
        assertEquals(List.of(0, 1, 2), values(tv.getSeasons(), s -> s.getSeasonNumber()));
        assertEquals("Constable Bram Ives", tvs.getCredits(201, null).getCast().get(1).getCharacter());
        assertEquals("/t201-p1.jpg", tvs.getImages(201, null).getPosters().get(0).getFilePath());
        assertEquals(List.of("Hb1lT3kP5mN"), ids(tvs.getVideos(201, null), Video::getKey));
        assertEquals("tt9900201", tvs.getExternalIds(201, null).getImdbId());
    }

    @Test
    public void seasonsAndEpisodes() {
        TMDbTvSeason seasons = mTMDb.getTvSeasons();
        // A season's air date is its first episode's air date, which the server derives when it
        // loads the data.
        assertEquals("2022-09-14", seasons.getTvSeason(201, 1, null).getAirDate());
        // A season's cast is its show's cast, so 504 is also in show 201's cast.
        assertEquals(504, seasons.getCredits(201, 1, null).getCast().get(1).getId());
        assertEquals(List.of("/s201-1a.jpg", "/s201-1b.jpg"), values(seasons.getImages(201, 1, null).getPosters(), Image::getFilePath));
        // With no videos in the data, the server still sends an empty results list.
        assertTrue(seasons.getVideos(201, 1, null).getResults().isEmpty());

        TMDbTvEpisode episodes = mTMDb.getTvEpisodes();
        assertNotNull(episodes.getTvEpisode(201, 2, 2, null));
        assertEquals("Halvard Quist", episodes.getCredits(201, 2, 2, null).getCrew().get(0).getName());
        assertEquals("/e201-2-2.jpg", episodes.getImages(201, 2, 2, null).getStills().get(0).getFilePath());
        assertTrue(episodes.getVideos(201, 2, 2, null).getResults().isEmpty());
    }

    @Test
    public void people() {
        TMDbPeople people = mTMDb.getPeople();
        assertEquals(List.of(504, 508, 503, 506), ids(people.getPopular(2), Person::getId));
        // People have neither a release nor a first-air date, so all dates compare equal and
        // latest falls to the person with the highest id.
        assertEquals("Halvard Quist", people.getLatest().getName());
        Person person = people.getPerson(501);
        assertEquals("1986-03-11", person.getBirthday());
        assertEquals(List.of("Mari Quenby"), person.getAlsoKnownAs());
        List<com.pelrarix.tmdbapi.model.person.tv.Cast> credits = people.getTvCredits(501, "de").getCasts();
        // One entry per show, in the server's data order, each with the German translation
        // applied.
        assertEquals(List.of(201, 202, 205), values(credits, c -> c.getId()));
        assertEquals("Die Lichter von Gullmoor", credits.get(0).getName());
        assertEquals("Clara Dunn", credits.get(1).getCharacter());
        assertNotNull(people.getMovieCredits(501, null));
        assertEquals("/p501b.jpg", people.getImages(501, null).getProfiles().get(1).getFilePath());
        assertEquals("nm9900501", people.getExternalIds(501, null).getImdbId());
    }

    @Test
    public void genres() {
        TMDbGenre genre = mTMDb.getGenre();
        List<Genre> genres = genre.getGenres(null);
        assertEquals(10, genres.size());
        assertEquals("Science Fiction", genres.get(8).getName());
        assertEquals(List.of(101, 102, 106, 107), ids(genre.getMovies(18, null, 1, false, false), Movie::getId));
    }

    @Test
    public void authentication() {
        TMDbAuthentication authentication = mTMDb.getAuthentication();
        String token = authentication.tokenNew().getRequestToken();
        // Validation returns the very token it was given.
        assertEquals(token, authentication.tokenValidateWithLogin(token, "nightowl", "moonlight9").getRequestToken());
        String session = authentication.sessionNew(token).getSessionId();
        // The nightowl login belongs to account 7002, which the new session resolves to.
        assertEquals(7002, mTMDb.getAccount().getAccount(session).getId());
        assertNotNull(authentication.guestSessionNew());
    }

    @Test
    public void account() {
        // The reviewer login is account 7001; the server rejects list calls whose account id
        // differs from the session's.
        String session = signIn();
        TMDbAccount account = mTMDb.getAccount();
        assertEquals("reviewer", account.getAccount(session).getUsername());
        // A first add answers status code 1, Success.; adding the same item again would give code
        // 12.
        assertEquals("Success.", account.addToFavorite(7001, session, 101, MediaType.MOVIE).getStatusMessage());
        account.addToFavorite(7001, session, 103, MediaType.MOVIE);
        account.addToFavorite(7001, session, 201, MediaType.TV);
        account.addToWatchlist(7001, session, 105, MediaType.MOVIE);
        account.addToWatchlist(7001, session, 203, MediaType.TV);
        mTMDb.getMovies().postRating(session, null, 102, 6.5f);
        mTMDb.getTvs().postRating(session, null, 202, 9f);

        // Lists keep the order in which items were added: 101 before 103.
        assertEquals(List.of(101, 103), ids(account.getFavoriteMovies(7001, session, 1, null, null), Movie::getId));
        // created_at.desc makes the server reverse that order.
        assertEquals(List.of(103, 101), ids(account.getFavoriteMovies(7001, session, 1, "created_at.desc", null), Movie::getId));
        assertEquals(List.of(201), ids(account.getFavoriteTvs(7001, session, 1, null, null), Tv::getId));
        assertEquals(List.of(105), ids(account.getWatchlistMovies(7001, session, 1, null, null), Movie::getId));
        assertEquals(List.of(203), ids(account.getWatchlistTvs(7001, session, 1, null, null), Tv::getId));
        // Ratings posted through the movie and show services appear in the account's rated lists.
        assertEquals(List.of(102), ids(account.getRatedMovies(7001, session, 1, null, null), Movie::getId));
        assertEquals(List.of(202), ids(account.getRatedTvs(7001, session, 1, null, null), Tv::getId));

        account.removeFromFavorite(7001, session, 101, MediaType.MOVIE);
        account.removeFromWatchlist(7001, session, 203, MediaType.TV);
        assertEquals(List.of(103), ids(account.getFavoriteMovies(7001, session, 1, null, null), Movie::getId));
        assertTrue(account.getWatchlistTvs(7001, session, 1, null, null).getResults().isEmpty());
    }

    @Test
    public void accountStatesAndRatings() {
        String session = signIn();
        TMDbMovies movies = mTMDb.getMovies();
        movies.postRating(session, null, 101, 8.5f);
        // A rating comes back as a map holding the value; 8.5f widens to exactly 8.5, because 8.5
        // is a sum of powers of two, so it equals the double.
        assertEquals(Collections.singletonMap("value", 8.5), movies.getAccountStates(session, 101).getRated());
        movies.deleteRating(session, null, 101, 0);
        // Without a rating the field is the boolean false instead of a map.
        assertEquals(false, movies.getAccountStates(session, 101).getRated());

        TMDbTv tvs = mTMDb.getTvs();
        mTMDb.getAccount().addToWatchlist(7001, session, 201, MediaType.TV);
        tvs.postRating(session, null, 201, 7.5f);
        assertEquals(Collections.singletonMap("value", 7.5), tvs.getAccountStates(session, 201).getRated());
        assertTrue(tvs.getAccountStates(session, 201).getWatchlist());
        tvs.deleteRating(session, null, 201, 0);
        assertEquals(false, tvs.getAccountStates(session, 201).getRated());
    }

    @Test
    public void serverErrorsCarryTheStatusMessage() {
        // Movie 999 is not in the data: the server answers code 34 with HTTP 404, and the client's
        // exception carries the status message.
        assertEquals("The resource you requested could not be found.",
                assertThrows(RuntimeException.class, () -> mTMDb.getMovies().getMovie(999, null)).getMessage());
        assertEquals("Invalid API key: You must be granted a valid key.",
                assertThrows(RuntimeException.class, () -> new TMDb("WRONG_KEY")).getMessage());
        TMDbAuthentication authentication = mTMDb.getAuthentication();
        String token = authentication.tokenNew().getRequestToken();
        // A wrong password gives code 30 and leaves the token unvalidated.
        assertEquals("Invalid username and/or password: You did not provide a valid login.",
                assertThrows(RuntimeException.class, () -> authentication.tokenValidateWithLogin(token, "reviewer", "popcorn")).getMessage());
    }

    /**
     * The three calls must come in this order: session/new rejects a token that is unknown or not
     * yet validated, and it removes the token once used.
     */
    private String signIn() {
        TMDbAuthentication authentication = mTMDb.getAuthentication();
        String token = authentication.tokenNew().getRequestToken();
        authentication.tokenValidateWithLogin(token, "reviewer", "popcorn42");
        return authentication.sessionNew(token).getSessionId();
    }

    private static <T, R> List<R> ids(Result<T> result, Function<T, R> id) {
        return values(result.getResults(), id);
    }

    /**
     * Stream.toList returns an unmodifiable list; equals against List.of compares the elements in
     * order.
     */
    private static <T, R> List<R> values(List<T> items, Function<T, R> name) {
        return items.stream().map(name).toList();
    }
}
