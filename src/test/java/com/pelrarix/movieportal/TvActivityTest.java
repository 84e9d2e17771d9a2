/*
 * Tests TvActivity for show 201, started with the intent the main screen produces when its first
 * list row is tapped. It checks every overview field, then walks the cast, crew, seasons and
 * similar-shows tabs. On each tab it taps a row and checks the extras of the activity that row
 * starts. It runs checkRefresh on each list tab, then restores the activity and checks that all
 * four list tabs show their data again. A second test hands rating and list actions to the shared
 * account helper from MovieActivityTest.
 */
package com.pelrarix.movieportal;

import static com.pelrarix.movieportal.MovieActivityTest.checkRefresh;
import static com.pelrarix.movieportal.MovieActivityTest.open;
import static com.pelrarix.movieportal.MovieActivityTest.restored;
import static com.pelrarix.movieportal.MovieActivityTest.row;
import static com.pelrarix.movieportal.MovieActivityTest.shared;
import static com.pelrarix.movieportal.MovieActivityTest.startLoading;
import static com.pelrarix.movieportal.MovieActivityTest.started;
import static com.pelrarix.movieportal.MovieActivityTest.tab;
import static com.pelrarix.movieportal.MovieActivityTest.text;
import static com.pelrarix.movieportal.MovieActivityTest.viewed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelrarix.movieportal.fragments.TvCastsFragment;
import com.pelrarix.movieportal.fragments.TvCrewsFragment;
import com.pelrarix.movieportal.fragments.TvOverviewFragment;
import com.pelrarix.movieportal.fragments.TvSeasonsFragment;
import com.pelrarix.movieportal.fragments.TvSimilarFragment;
import com.pelrarix.tmdbapi.TMDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TvActivityTest extends AppTestBase {
    /**
     * Opens the main screen and taps its first row, so TvActivity receives the same extras the app
     * itself builds for that row.
     */
    private Intent gullmoorFromMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        ((RecyclerView) main.findViewById(R.id.list)).getChildAt(0).performClick();
        return started(main, TvActivity.class);
    }

    @Test
    public void showsOverviewCastCrewSeasonsAndSimilarShows() {
        // The controller is kept so the activity can be restored at the end of the test.
        ActivityController<TvActivity> controller = startLoading(this, TvActivity.class, gullmoorFromMainScreen());
        TvActivity activity = controller.get();
        View page = tab(this, activity, 0, TvOverviewFragment.class);
        assertEquals("Gullmoor Lights", text(page, R.id.name));
        assertEquals("Gullmoor Lights", text(page, R.id.original_name));
        // Air dates are shown with a label and in "14 Sep 2022" form, unlike the raw dates on the
        // season and episode screens.
        assertEquals("FIRST AIR DATE 14 Sep 2022", text(page, R.id.first_air_date));
        assertEquals("LAST AIR DATE 17 May 2024", text(page, R.id.last_air_date));
        assertEquals("Drama, Mystery", text(page, R.id.genre));
        assertEquals("https://gullmoorlights.example", text(page, R.id.homepage));
        assertTrue(text(page, R.id.overview).startsWith("A coastguard officer"));
        assertEquals("8.20/640", text(page, R.id.vote));
        assertEquals("Kestrel & Finch Films", text(page, R.id.production_companies));
        assertEquals(3, ((RecyclerView) page.findViewById(R.id.recycler)).getAdapter().getItemCount());
        // The first overview row must show its play icon.
        assertEquals(View.VISIBLE, row(page, R.id.recycler, 0).findViewById(R.id.play).getVisibility());
        // The share text is the show title followed by its TMDb page for id 201.
        assertEquals("Gullmoor Lights https://www.themoviedb.org/tv/201", shared(activity));
        page.findViewById(R.id.imdb).performClick();
        assertEquals("http://www.imdb.com/title/tt9900201", viewed(activity));

        page = tab(this, activity, 1, TvCastsFragment.class);
        assertEquals("Marisol Quenby", text(row(page, R.id.list, 0), R.id.name));
        assertEquals("Nell Harrow", text(row(page, R.id.list, 0), R.id.character));
        row(page, R.id.list, 0).performClick();
        Intent person = started(activity, PersonActivity.class);
        assertEquals(501, person.getIntExtra("person_id", 0));
        assertEquals("Marisol Quenby", person.getStringExtra("person_name"));
        checkRefresh(this, page, R.id.list);

        page = tab(this, activity, 2, TvCrewsFragment.class);
        assertEquals("Callum Ostrander", text(row(page, R.id.list, 0), R.id.name));
        assertEquals("Creator", text(row(page, R.id.list, 0), R.id.job));
        // Crew row 1 is a different person from the creator in row 0, and tapping it opens person
        // 503.
        row(page, R.id.list, 1).performClick();
        assertEquals(503, started(activity, PersonActivity.class).getIntExtra("person_id", 0));
        checkRefresh(this, page, R.id.list);

        page = tab(this, activity, 3, TvSeasonsFragment.class);
        assertEquals(3, ((RecyclerView) page.findViewById(R.id.list)).getAdapter().getItemCount());
        // Row 1 is season 1, and tapping it passes that season number along with the show id and
        // title.
        assertEquals("Season: 1", text(row(page, R.id.list, 1), R.id.season_number));
        row(page, R.id.list, 1).performClick();
        Intent season = started(activity, TvSeasonActivity.class);
        assertEquals(201, season.getIntExtra(TvSeasonActivity.TV_ID, 0));
        assertEquals(1, season.getIntExtra(TvSeasonActivity.TV_SEASON_NUMBER, 0));
        assertEquals("Gullmoor Lights", season.getStringExtra(TvSeasonActivity.TV_TITLE));
        checkRefresh(this, page, R.id.list);

        page = tab(this, activity, 4, TvSimilarFragment.class);
        assertEquals(3, ((RecyclerView) page.findViewById(R.id.list)).getAdapter().getItemCount());
        assertEquals("The Fennimore Files", text(row(page, R.id.list, 0), R.id.name));
        row(page, R.id.list, 0).performClick();
        // A similar show opens another TvActivity for show 202, with its own title.
        Intent similar = started(activity, TvActivity.class);
        assertEquals(202, similar.getIntExtra(TvActivity.TV_ID, 0));
        assertEquals("The Fennimore Files", similar.getStringExtra(TvActivity.TV_TITLE));
        checkRefresh(this, page, R.id.list);

        // After restoring, each of the four list tabs must show its first-checked row again.
        activity = restored(this, TvActivity.class, controller);
        assertEquals("Marisol Quenby", text(row(tab(this, activity, 1, TvCastsFragment.class), R.id.list, 0), R.id.name));
        assertEquals("Callum Ostrander", text(row(tab(this, activity, 2, TvCrewsFragment.class), R.id.list, 0), R.id.name));
        assertEquals("Season: 1", text(row(tab(this, activity, 3, TvSeasonsFragment.class), R.id.list, 1), R.id.season_number));
        assertEquals("The Fennimore Files", text(row(tab(this, activity, 4, TvSimilarFragment.class), R.id.list, 0), R.id.name));
    }

    @Test
    public void signedInUserRatesAndListsTvShow() {
        // The lambda tells the shared helper how to read show 201's account states for a given
        // session, using the TMDb client directly. "TV Show" is the label passed for this kind of
        // item.
        MovieActivityTest.checkAccountActions(this, TvActivity.class, gullmoorFromMainScreen(), "TV Show",
                session -> new TMDb("YOUR_TMDB_API_KEY").getTvs().getAccountStates(session, 201));
    }
}
