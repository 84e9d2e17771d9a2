/*
 * Exercises PersonActivity for person 501 under Robolectric, checking the overview tab's fields,
 * profile images, IMDb link, share text and TV credits tab. It also checks that the credits come
 * back after a restore and follow the chosen language. Opening pages, finding rows, reading text
 * and capturing started intents all go through static helpers from MovieActivityTest. settle(),
 * inherited from AppTestBase, is called after each lifecycle step before views are read.
 */
package com.pelrarix.movieportal;

import static com.pelrarix.movieportal.MovieActivityTest.checkRefresh;
import static com.pelrarix.movieportal.MovieActivityTest.open;
import static com.pelrarix.movieportal.MovieActivityTest.restored;
import static com.pelrarix.movieportal.MovieActivityTest.row;
import static com.pelrarix.movieportal.MovieActivityTest.shared;
import static com.pelrarix.movieportal.MovieActivityTest.started;
import static com.pelrarix.movieportal.MovieActivityTest.tab;
import static com.pelrarix.movieportal.MovieActivityTest.text;
import static com.pelrarix.movieportal.MovieActivityTest.viewed;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelrarix.movieportal.fragments.PersonOverviewFragment;
import com.pelrarix.movieportal.fragments.PersonTvCastsFragment;
import com.pelrarix.tmdbapi.model.image.Image;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class PersonActivityTest extends AppTestBase {
    /**
     * Opens PersonActivity through the shared open helper, with the same person id and name extras
     * used throughout this class.
     */
    private PersonActivity marisol() {
        return open(this, PersonActivity.class,
                new Intent().putExtra("person_id", 501).putExtra("person_name", "Marisol Quenby"));
    }

    @Test
    public void showsOverviewProfilesLinksShareAndTvCredits() {
        // The controller is kept so the same activity can be recreated here and restored again at
        // the end of the test.
        ActivityController<PersonActivity> controller = Robolectric.buildActivity(PersonActivity.class,
                new Intent().putExtra("person_id", 501).putExtra("person_name", "Marisol Quenby")).setup();
        settle();
        // Recreating before any checks means every assertion below runs against the activity
        // rebuilt after a configuration change.
        PersonActivity activity = controller.recreate().get();
        settle();
        View page = tab(this, activity, 0, PersonOverviewFragment.class);
        // The overview recycler holds this person's two profile images.
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertEquals("Marisol Quenby", text(page, R.id.name));
        assertEquals("Mari Quenby", text(page, R.id.aka));
        assertEquals("1986-03-11", text(page, R.id.date_of_birth));
        assertEquals("Port Wendell, Maine, USA", text(page, R.id.place_of_birth));
        assertEquals("https://marisolquenby.example", text(page, R.id.homepage));
        assertEquals("Marisol Quenby began on regional stages before leading film and television dramas.",
                text(page, R.id.biography));
        // Tapping the second image starts ImageActivity with position 1 and the whole image list,
        // so entry 1 of that list is the tapped image.
        row(page, R.id.recycler, 1).performClick();
        Intent profiles = started(activity, ImageActivity.class);
        assertEquals(1, profiles.getIntExtra("position", 0));
        assertEquals("/p501b.jpg", ((List<Image>) profiles.getSerializableExtra("images")).get(1).getFilePath());
        page.findViewById(R.id.imdb).performClick();
        assertEquals("http://www.imdb.com/name/nm9900501", viewed(activity));
        // The share text is the person's name followed by their TMDb person page for id 501.
        assertEquals("Marisol Quenby https://www.themoviedb.org/person/501", shared(activity));
        checkRefresh(this, page, R.id.recycler);

        // Tab 1 is the TV credits page, with one row per show the person appeared in.
        page = tab(this, activity, 1, PersonTvCastsFragment.class);
        assertEquals(3, ((RecyclerView) page.findViewById(R.id.list)).getAdapter().getItemCount());
        assertEquals("Gullmoor Lights", text(row(page, R.id.list, 0), R.id.title));
        assertEquals("Nell Harrow", text(row(page, R.id.list, 0), R.id.character));
        // Tapping a credit opens that show, passing its id 201 and title as TvActivity extras.
        row(page, R.id.list, 0).performClick();
        Intent tv = started(activity, TvActivity.class);
        assertEquals(201, tv.getIntExtra(TvActivity.TV_ID, 0));
        assertEquals("Gullmoor Lights", tv.getStringExtra(TvActivity.TV_TITLE));
        checkRefresh(this, page, R.id.list);

        // The credits tab must repopulate after the activity is restored from the controller.
        page = tab(this, restored(this, PersonActivity.class, controller), 1, PersonTvCastsFragment.class);
        assertEquals("Gullmoor Lights", text(row(page, R.id.list, 0), R.id.title));
    }

    @Test
    public void personScreensUseTheChosenLanguage() {
        // The language is stored before the activity is opened, so the credits below load with
        // German titles.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("language", "de").commit();
        View page = tab(this, marisol(), 1, PersonTvCastsFragment.class);
        assertEquals("Die Lichter von Gullmoor", text(row(page, R.id.list, 0), R.id.title));
    }
}
