/*
 * Drives one main screen per test through its menu, search field and list, settling background
 * work after each step so checks see loaded rows. The open helper builds the screen on first use
 * and keeps it, so later picks swap the list in place; names reads each row by scrolling it into
 * view. Account lists are fed by signing in through the API client and writing the session into
 * the screen's preferences.
 */
package com.pelrarix.movieportal;

import static com.pelrarix.movieportal.MovieActivityTest.checkRefresh;
import static com.pelrarix.movieportal.MovieActivityTest.restored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelrarix.movieportal.fragments.PersonsFragment;
import com.pelrarix.movieportal.fragments.TvsFragment;
import com.pelrarix.tmdbapi.TMDb;
import com.pelrarix.tmdbapi.TMDbAccount;
import com.pelrarix.tmdbapi.TMDbAuthentication;
import com.pelrarix.tmdbapi.model.authentication.Session;
import com.pelrarix.tmdbstub.TmdbStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The lists of the main screen, picked from its menu or its search, against the TMDb stand-in. */
public class MainListsTest extends AppTestBase {
    /**
     * Set by the first open call and kept for the whole test, so restored can save this screen's
     * state; each test starts with none.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mMain;

    @Test
    public void tvListsShowTheirSelectionPagedAndRefreshFromTheFirstPage() {
        // Each pick swaps the list in the same screen and titles it with the fragment's constant;
        // names come back in the list's order.
        open(R.id.action_on_the_air);
        assertEquals(TvsFragment.ON_THE_AIR, mMain.getTitle().toString());
        assertEquals(Arrays.asList("Gullmoor Lights", "The Fennimore Files", "Levee Street Station", "Kettlecrown Kitchens",
                "Kelpwater Coast"), names(R.id.name));
        open(R.id.action_top_rated);
        assertEquals(TvsFragment.TOP_RATED, mMain.getTitle().toString());
        assertEquals(Arrays.asList("Beneath Domeglass", "Gullmoor Lights", "Kelpwater Coast", "The Fennimore Files",
                "Kettlecrown Kitchens", "Levee Street Station", "Moonbase Nettle", "Plinkton Has a Satellite"), names(R.id.name));
        open(R.id.action_airing_today);
        assertEquals(TvsFragment.AIRING_TODAY, mMain.getTitle().toString());
        assertEquals(Arrays.asList("Gullmoor Lights", "Kettlecrown Kitchens"), names(R.id.name));

        open(R.id.action_popular);
        List<String> popular = Arrays.asList("Gullmoor Lights", "The Fennimore Files", "Beneath Domeglass", "Levee Street Station",
                "Moonbase Nettle", "Kettlecrown Kitchens", "Kelpwater Coast", "Plinkton Has a Satellite");
        assertEquals(popular, names(R.id.name));
        SwipeRefreshLayout swipe = mMain.findViewById(R.id.swipe);
        // The swipe layout keeps its refresh listener in the private mListener field. Calling it
        // acts as a pull without a gesture, and the reload from the first page gives the same
        // eight rows.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        settle();
        assertEquals(popular, names(R.id.name));
        checkRefresh(this, mMain.findViewById(R.id.content), R.id.list);
        assertEquals(popular, names(R.id.name));
        mMain = restored(this, MainActivity.class, mController);
        assertEquals(popular, names(R.id.name));
    }

    @Test
    public void aPeoplePageThatFailedIsAskedForAgainOnTheNextScroll() {
        open(R.id.action_popular_people);
        List<String> people = names(R.id.name);
        // Only the reload's own work runs here, and its rows arrive on the idle. Whatever the
        // screen queued after that runs offline below, fails, and leaves just the first page's
        // four rows.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(mMain.findViewById(R.id.swipe), "mListener").onRefresh();
        mExecutor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        runOffline();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(people.subList(0, 4), names(R.id.name));
        // dispatchOnScrolled is not public, so reflection calls it to tell the scroll listeners of
        // a one-pixel move; that is enough for the screen to ask for the failed page again.
        ReflectionHelpers.callInstanceMethod(mMain.findViewById(R.id.list), "dispatchOnScrolled",
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 1));
        settle();
        assertEquals(people, names(R.id.name));
    }

    @Test
    public void accountTvListsNeedASessionAndARejectedSessionIsForgotten() throws Exception {
        // Signed out, each account list stays empty and shows one toast, three in all.
        int[] lists = {R.id.action_favorite_tvs, R.id.action_watchlist_tvs, R.id.action_rated_tvs};
        for (int list : lists) {
            open(list);
            assertEquals(0, names(R.id.name).size());
        }
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("Connection error. Please try again later.", ShadowToast.getTextOfLatestToast());

        TMDb tmDb = new TMDb("YOUR_TMDB_API_KEY");
        TMDbAuthentication authentication = tmDb.getAuthentication();
        String token = authentication.tokenNew().getRequestToken();
        authentication.tokenValidateWithLogin(token, "reviewer", "popcorn42");
        Session session = authentication.sessionNew(token);
        String id = session.getSessionId();
        ObjectMapper mapper = new ObjectMapper();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mMain);
        // Both objects go into the default preferences as Jackson JSON under the keys the screen
        // reads; commit writes them at once, before the next pick.
        pref.edit().putString("session", mapper.writeValueAsString(session))
                .putString("account", mapper.writeValueAsString(tmDb.getAccount().getAccount(id))).commit();
        // One show per list: favourite 205, watchlist 202, and a 7.5 rating for 208. Each list
        // below must show only the name paired with it.
        tmDb.getAccount().addToFavorite(7001, id, 205, TMDbAccount.MediaType.TV);
        tmDb.getAccount().addToWatchlist(7001, id, 202, TMDbAccount.MediaType.TV);
        tmDb.getTvs().postRating(id, null, 208, 7.5f);
        String[] expected = {"Beneath Domeglass", "The Fennimore Files", "Levee Street Station"};
        for (int i = 0; i < lists.length; i++) {
            open(lists[i]);
            assertEquals(Arrays.asList(expected[i]), names(R.id.name));
        }
        assertEquals("Ratings", mMain.getTitle().toString());

        TmdbStub.reset();
        open(R.id.action_favorite_tvs);
        assertEquals("Authentication failed: You do not have permissions to access the service.",
                ShadowToast.getTextOfLatestToast());
        assertFalse(pref.contains("session"));
        assertFalse(pref.contains("account"));
    }

    @Test
    public void popularPeopleAndPeopleSearchOpenThePersonScreen() {
        open(R.id.action_popular_people);
        assertEquals(PersonsFragment.POPULAR, mMain.getTitle().toString());
        assertEquals(Arrays.asList("Yuki Amberlane", "Marisol Quenby", "Dorian Falkwell", "Priya Solenne", "Teodor Brask",
                "Halvard Quist", "Ines Varholm", "Callum Ostrander"), names(R.id.name));

        // The query becomes the title, and only the two names containing ll come back.
        search("ll");
        assertEquals("ll", mMain.getTitle().toString());
        assertEquals(Arrays.asList("Dorian Falkwell", "Callum Ostrander"), names(R.id.name));
        checkRefresh(this, mMain.findViewById(R.id.content), R.id.list);
        // Tapping the second row starts the person screen with that person's id and name.
        item(1).performClick();
        Intent intent = started(PersonActivity.class);
        assertEquals(506, intent.getIntExtra("person_id", 0));
        assertEquals("Callum Ostrander", intent.getStringExtra("person_name"));
    }

    @Test
    public void searchShowsMoviesTvShowsAndPeoplePagedAndOpensEach() {
        // Opening a list first builds the screen the search needs.
        open(R.id.action_popular);
        search("e");
        assertEquals("Search: e", mMain.getTitle().toString());
        RecyclerView list = mMain.findViewById(R.id.list);
        assertEquals(12, list.getAdapter().getItemCount());
        checkRefresh(this, mMain.findViewById(R.id.content), R.id.list);
        // Scrolling far past the end makes the screen load more; after settle there are sixteen
        // distinct titles.
        list.scrollBy(0, 100000);
        settle();
        List<String> found = names(R.id.title);
        assertEquals(16, new HashSet<>(found).size());
        assertEquals(Arrays.asList("Sprocketbough Orchard", "Gullmoor Lights"), found.subList(0, 2));
        assertEquals("Yuki Amberlane", found.get(7));
        // Row 0 is a movie, row 1 a show and row 7 a person, so each tap starts its own screen
        // with that item's id.
        item(0).performClick();
        assertEquals(103, started(MovieActivity.class).getIntExtra(MovieActivity.MOVIE_ID, 0));
        item(1).performClick();
        assertEquals(201, started(TvActivity.class).getIntExtra(TvActivity.TV_ID, 0));
        item(7).performClick();
        assertEquals(505, started(PersonActivity.class).getIntExtra("person_id", 0));
    }

    @Test
    public void mainScreenShowsTheAdBanner() {
        // A fresh screen, apart from mMain; the banner is checked straight after setup, with no
        // settle.
        View ad = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.adView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Advertisement", ((TextView) ad).getText().toString());
    }

    /**
     * Builds the screen only on the first call and settles so the first list has replaced the
     * splash. The shadow then clicks the item as the options menu would, and settle runs the load
     * it starts.
     */
    private void open(int menuItem) {
        if (mMain == null) {
            mController = Robolectric.buildActivity(MainActivity.class).setup();
            mMain = mController.get();
            settle();
        }
        shadowOf(mMain).clickMenuItem(menuItem);
        settle();
    }

    /**
     * The search action is expanded so its SearchView exists; setQuery with submit true fires the
     * submit listener as pressing search would.
     */
    private void search(String query) {
        MenuItem item = ((Toolbar) mMain.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
        settle();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so the list
     * scrolls to it and the looper idles first.
     */
    private View item(int position) {
        RecyclerView list = mMain.findViewById(R.id.list);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> names(int textId) {
        List<String> names = new ArrayList<>();
        int count = ((RecyclerView) mMain.findViewById(R.id.list)).getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            names.add(((TextView) item(i).findViewById(textId)).getText().toString());
        }
        return names;
    }

    /**
     * Each call pops the next start queued on the screen's shadow, so calls must follow the order
     * of the taps.
     */
    private Intent started(Class<?> screen) {
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
