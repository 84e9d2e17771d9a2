/*
 * Checks how TMDbUrl builds an address from path segments and query parameters: numbers become
 * segments as written, values are form-encoded as UTF-8, and parameters without a value are left
 * out.
 */
package com.pelrarix.tmdbapi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** How TMDbUrl builds the address of an API call. */
public class TMDbUrlTest {
    @Test
    public void joinsSegmentsAndEncodesValues() throws Exception {
        TMDbUrl url = new TMDbUrl("tv", 201, "season", 0, "episode", 12);
        // A space becomes +, and & = / + are percent-encoded, as is each UTF-8 byte of ü and €.
        url.addParam("username", "Nora Eule&id=7/ü");
        url.addParam("password", "a=b c+€");
        assertEquals("https://api.themoviedb.org/3/tv/201/season/0/episode/12"
                + "?username=Nora+Eule%26id%3D7%2F%C3%BC&password=a%3Db+c%2B%E2%82%AC", url.buildUrl().toString());
    }

    @Test
    public void leavesOffMissingParameters() throws Exception {
        TMDbUrl url = new TMDbUrl("movie", "popular");
        url.addLanguage(null);
        url.addLanguage("");
        url.addPage(0);
        url.addParam("session_id", null);
        assertEquals("https://api.themoviedb.org/3/movie/popular", url.buildUrl().toString());

        url.addLanguage("de-DE");
        url.addPage(1);
        // Only missing values are dropped, so false is written out.
        url.addParam("include_adult", false);
        assertEquals("https://api.themoviedb.org/3/movie/popular?language=de-DE&page=1&include_adult=false",
                url.buildUrl().toString());
    }
}
