/*
 * Tests the season and episode screens of show 201 under Robolectric, using shared helpers from
 * MovieActivityTest to open tabs, read rows and capture started intents. The season test walks
 * overview, cast and episode tabs, opens the poster viewer, checks state restore, and checks the
 * specials title for season 0. The episode test recreates the activity first, then walks overview
 * stills, cast and guest tabs, and restores again. Each list tab ends with checkRefresh on its
 * list, and each restore checks that the list tabs show their data again.
 */
package com.pelrarix.movieportal;

import static com.pelrarix.movieportal.MovieActivityTest.checkRefresh;
import static com.pelrarix.movieportal.MovieActivityTest.open;
import static com.pelrarix.movieportal.MovieActivityTest.restored;
import static com.pelrarix.movieportal.MovieActivityTest.row;
import static com.pelrarix.movieportal.MovieActivityTest.startLoading;
import static com.pelrarix.movieportal.MovieActivityTest.started;
import static com.pelrarix.movieportal.MovieActivityTest.tab;
import static com.pelrarix.movieportal.MovieActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelrarix.movieportal.fragments.TvEpisodeCastsFragment;
import com.pelrarix.movieportal.fragments.TvEpisodeGuestsFragment;
import com.pelrarix.movieportal.fragments.TvEpisodeOverviewFragment;
import com.pelrarix.movieportal.fragments.TvEpisodesFragment;
import com.pelrarix.movieportal.fragments.TvSeasonCastsFragment;
import com.pelrarix.movieportal.fragments.TvSeasonOverviewFragment;

import info.movito.themoviedbapi.model.Artwork;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class SeasonEpisodeTest extends AppTestBase {
    /**
     * Builds the season screen intent for show 201, titled Gullmoor Lights. Season number 0 is
     * used below for the specials title.
     */
    private static Intent season(int number) {
        return new Intent().putExtra(TvSeasonActivity.TV_ID, 201).putExtra(TvSeasonActivity.TV_SEASON_NUMBER, number)
                .putExtra(TvSeasonActivity.TV_TITLE, "Gullmoor Lights");
    }

    @Test
    public void seasonShowsPostersCastAndEpisodes() {
        // The controller is kept so the same activity can be restored near the end of the test.
        ActivityController<TvSeasonActivity> controller = startLoading(this, TvSeasonActivity.class, season(1));
        TvSeasonActivity activity = controller.get();
        settle();
        // The window title joins the show title and the season label, for example "Gullmoor
        // Lights: Season 1".
        assertEquals("Gullmoor Lights: Season 1", activity.getTitle().toString());
        View page = tab(this, activity, 0, TvSeasonOverviewFragment.class);
        assertEquals("Season 1", text(page, R.id.name));
        assertEquals("2022-09-14", text(page, R.id.air_date));
        assertEquals("Nell comes home and reopens an old case.", text(page, R.id.overview));
        // Tapping the second poster passes the full poster list to ImageActivity.
        row(page, R.id.recycler, 1).performClick();
        Intent posters = started(activity, ImageActivity.class);
        assertEquals("/s201-1b.jpg", ((List<Artwork>) posters.getSerializableExtra("images")).get(1).getFilePath());
        // Opening the viewer with that same intent must land on page 1 of a two-page pager.
        ViewPager viewer = open(this, ImageActivity.class, posters).findViewById(R.id.container);
        assertEquals(1, viewer.getCurrentItem());
        assertEquals(2, viewer.getAdapter().getCount());

        page = tab(this, activity, 1, TvSeasonCastsFragment.class);
        assertEquals("Marisol Quenby", text(row(page, R.id.list, 0), R.id.name));
        row(page, R.id.list, 0).performClick();
        // A cast row opens PersonActivity with that member's person id, here 501.
        assertEquals(501, started(activity, PersonActivity.class).getIntExtra("person_id", 0));
        checkRefresh(this, page, R.id.list);

        page = tab(this, activity, 2, TvEpisodesFragment.class);
        assertEquals(3, ((RecyclerView) page.findViewById(R.id.list)).getAdapter().getItemCount());
        // Row 1 is episode 2 of the three episodes in this season.
        assertEquals("Episode: 2", text(row(page, R.id.list, 1), R.id.episode_number));
        row(page, R.id.list, 1).performClick();
        // The episode intent carries the show id, title and season from this screen, plus the
        // tapped row's episode number, 2.
        Intent episode = started(activity, TvEpisodeActivity.class);
        assertEquals(201, episode.getIntExtra(TvEpisodeActivity.TV_ID, 0));
        assertEquals("Gullmoor Lights", episode.getStringExtra(TvEpisodeActivity.TV_TITLE));
        assertEquals(1, episode.getIntExtra(TvEpisodeActivity.TV_SEASON_NUMBER, 0));
        assertEquals(2, episode.getIntExtra(TvEpisodeActivity.TV_EPISODE_NUMBER, 0));
        checkRefresh(this, page, R.id.list);

        activity = restored(this, TvSeasonActivity.class, controller);
        assertEquals("Marisol Quenby", text(row(tab(this, activity, 1, TvSeasonCastsFragment.class), R.id.list, 0), R.id.name));
        assertEquals("Episode: 2", text(row(tab(this, activity, 2, TvEpisodesFragment.class), R.id.list, 1), R.id.episode_number));

        // Only create() runs here, so the title must already be set once onCreate finishes. Season
        // 0 is titled "Season Specials" instead of "Season 0".
        assertEquals("Gullmoor Lights: Season Specials",
                Robolectric.buildActivity(TvSeasonActivity.class, season(0)).create().get().getTitle().toString());
    }

    @Test
    public void episodeShowsStillsCastAndGuests() {
        ActivityController<TvEpisodeActivity> controller = Robolectric.buildActivity(TvEpisodeActivity.class, new Intent()
                .putExtra(TvEpisodeActivity.TV_ID, 201).putExtra(TvEpisodeActivity.TV_TITLE, "Gullmoor Lights")
                .putExtra(TvEpisodeActivity.TV_SEASON_NUMBER, 2).putExtra(TvEpisodeActivity.TV_EPISODE_NUMBER, 2)).setup();
        // The main looper is drained before recreate so the first load finishes before the
        // configuration change.
        shadowOf(Looper.getMainLooper()).idle();
        TvEpisodeActivity activity = controller.recreate().get();
        settle();
        // The episode title adds the season and episode numbers to the show title.
        assertEquals("Gullmoor Lights: Season 2 - Episode 2", activity.getTitle().toString());
        View page = tab(this, activity, 0, TvEpisodeOverviewFragment.class);
        assertEquals("A Witness at Pier Nine", text(page, R.id.name));
        assertEquals("2024-05-17", text(page, R.id.air_date));
        assertEquals("A witness from the past turns up at the pier.", text(page, R.id.overview));
        // This episode has a single still, so its list holds one item at index 0.
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.recycler)).getAdapter().getItemCount());
        row(page, R.id.recycler, 0).performClick();
        assertEquals("/e201-2-2.jpg", ((List<Artwork>) started(activity, ImageActivity.class)
                .getSerializableExtra("images")).get(0).getFilePath());
        checkRefresh(this, page, R.id.recycler);

        page = tab(this, activity, 1, TvEpisodeCastsFragment.class);
        assertEquals("Marisol Quenby", text(row(page, R.id.list, 0), R.id.name));
        checkRefresh(this, page, R.id.list);

        page = tab(this, activity, 2, TvEpisodeGuestsFragment.class);
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.list)).getAdapter().getItemCount());
        // Guest rows show the character played, but tapping one opens the actor: person 505, Yuki
        // Amberlane.
        assertEquals("Marina Voss", text(row(page, R.id.list, 0), R.id.character));
        row(page, R.id.list, 0).performClick();
        Intent guest = started(activity, PersonActivity.class);
        assertEquals(505, guest.getIntExtra("person_id", 0));
        assertEquals("Yuki Amberlane", guest.getStringExtra("person_name"));
        checkRefresh(this, page, R.id.list);

        // Both list tabs must show their data again after the restore.
        activity = restored(this, TvEpisodeActivity.class, controller);
        assertEquals("Marisol Quenby", text(row(tab(this, activity, 1, TvEpisodeCastsFragment.class), R.id.list, 0), R.id.name));
        assertEquals("Marina Voss", text(row(tab(this, activity, 2, TvEpisodeGuestsFragment.class), R.id.list, 0), R.id.character));
    }
}
