package com.pelrarix.movieportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelrarix.movieportal.core.BaseActivity;
import com.pelrarix.movieportal.fragments.MovieOverviewFragment;
import com.pelrarix.tmdbapi.TMDb;
import com.pelrarix.tmdbapi.model.AccountStates;
import com.pelrarix.tmdbapi.model.image.Image;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** Movie screen and image viewer; also the helpers and account checks the other screen tests share. */
public class MovieActivityTest extends AppTestBase {
    /**
     * setup drives the screen through create, start and resume; settle then runs every load it
     * queued and delivers the results, so the returned screen is fully drawn.
     */
    static <T extends AppCompatActivity> T open(AppTestBase test, Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        test.settle();
        return activity;
    }

    /**
     * Pops the next start recorded by the screen's shadow and checks its target class; each call
     * consumes one intent.
     */
    static Intent started(AppCompatActivity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Returns the URI of the next started intent after checking it is a plain view action, as link
     * and video taps send.
     */
    static String viewed(AppCompatActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The loaded view of the pager tab at index, shown by a fragment of that type. */
    static View tab(AppTestBase test, AppCompatActivity activity, int index, Class<? extends Fragment> type) {
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(index);
        // Settle runs the load that the newly shown tab starts, before its fragment is looked up;
        // the first fragment of the asked type wins.
        test.settle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // No fragment of that type exists, so the assertion names the missing type.
        throw new AssertionError(type);
    }

    /**
     * Pulls the page to refresh twice before a load ends: the adapter hears at once that its list is empty,
     * background work leaves that list alone, and only the last load's rows come in.
     */
    static void checkRefresh(AppTestBase test, View page, int list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) page.findViewById(list)).getAdapter();
        int rows = adapter.getItemCount();
        boolean[] toldEmpty = {false};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                toldEmpty[0] |= adapter.getItemCount() == 0;
            }
        });
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(page.findViewById(R.id.swipe), "mListener");
        // Two pulls in a row with nothing run between them: the first clears the rows, and the
        // second starts another load while the first is still queued.
        refresh.onRefresh();
        refresh.onRefresh();
        assertTrue(toldEmpty[0]);
        test.mExecutor.runAll();
        assertEquals(0, adapter.getItemCount());
        test.settle();
        // With 8 rows before, a double pull must end at 8, not 16, so the first load's rows are
        // dropped on delivery.
        assertEquals(rows, adapter.getItemCount());
    }

    /** Starts the screen and runs only its background work: its strip stays empty until the UI thread takes the rows. */
    static <T extends AppCompatActivity> ActivityController<T> startLoading(AppTestBase test, Class<T> screen, Intent intent) {
        // The main looper is idled once before the executor runs, so work posted during setup is
        // handled first; the finished results then wait undelivered.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        test.mExecutor.runAll();
        assertEquals(0, ((RecyclerView) controller.get().findViewById(R.id.recycler)).getAdapter().getItemCount());
        return controller;
    }

    /** The screen as the system brings it back after its process was killed: new fragments, the saved state. */
    static <T extends AppCompatActivity> T restored(AppTestBase test, Class<T> screen, ActivityController<T> before) {
        Bundle state = new Bundle();
        // saveInstanceState fills the bundle as the system would before killing the process;
        // setup(state) hands it to onCreate of a new screen built from the same intent.
        before.saveInstanceState(state);
        T activity = Robolectric.buildActivity(screen, before.get().getIntent()).setup(state).get();
        test.settle();
        return activity;
    }

    /**
     * Null when the row is not laid out, so callers scroll to the position and settle first.
     */
    static View row(View page, int list, int position) {
        return ((RecyclerView) page.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    static Menu menu(AppCompatActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    static String title(Menu menu, int id) {
        return menu.findItem(id).getTitle().toString();
    }

    /**
     * Runs the share action and expects a chooser; the shared text sits in the EXTRA_TEXT of the
     * intent wrapped inside it.
     */
    static String shared(AppCompatActivity activity) {
        menu(activity).performIdentifierAction(R.id.action_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    static void signIn(AppTestBase test) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.username)).setText("reviewer");
        ((EditText) settings.findViewById(R.id.password)).setText("popcorn42");
        settings.findViewById(R.id.sign_in).performClick();
        test.settle();
    }

    /** Favourite, watchlist and rating through the menu and the bar, checked against the stand-in. */
    static void checkAccountActions(AppTestBase test, Class<? extends BaseActivity> screen, Intent intent, String kind,
                                    Function<String, AccountStates> states) {
        BaseActivity signedOut = open(test, screen, intent);
        assertEquals(View.GONE, signedOut.findViewById(R.id.rating_card).getVisibility());
        assertFalse(menu(signedOut).findItem(R.id.action_favorites).isVisible());
        assertFalse(menu(signedOut).findItem(R.id.action_watchlist).isVisible());

        signIn(test);
        BaseActivity activity = open(test, screen, intent);
        Menu menu = menu(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rating_card).getVisibility());
        assertEquals("Add to Favorites", title(menu, R.id.action_favorites));
        assertEquals("Add to Watchlist", title(menu, R.id.action_watchlist));
        // Settling after each tap lets one request finish before the next, so the latest toast is
        // the watchlist's.
        menu.performIdentifierAction(R.id.action_favorites, 0);
        test.settle();
        menu.performIdentifierAction(R.id.action_watchlist, 0);
        test.settle();
        assertEquals(kind + " added to watchlist", ShadowToast.getTextOfLatestToast());
        assertEquals("Remove from Favorites", title(menu, R.id.action_favorites));
        assertEquals("Remove from Watchlist", title(menu, R.id.action_watchlist));
        String session = activity.getSession().getSessionId();
        AccountStates listed = states.apply(session);
        assertTrue(listed.getFavorite() && listed.getWatchlist());
        menu.performIdentifierAction(R.id.action_favorites, 0);
        test.settle();
        assertEquals(kind + " removed from favorites", ShadowToast.getTextOfLatestToast());
        assertEquals("Add to Favorites", title(menu, R.id.action_favorites));
        assertFalse(states.apply(session).getFavorite());

        ((RatingBar) activity.findViewById(R.id.rating)).setRating(3.5f);
        // The bar's 3.5 stars are stored as 7.0, twice the value, read from the value entry of the
        // rated map.
        test.settle();
        assertEquals("Your rating has been submitted.", ShadowToast.getTextOfLatestToast());
        assertEquals(7.0, ((Map<?, ?>) states.apply(session).getRated()).get("value"));
        // A freshly opened screen reads the stored rating back as 3.5 stars. Setting 0 deletes it,
        // after which rated is false instead of a map.
        RatingBar again = open(test, screen, intent).findViewById(R.id.rating);
        assertEquals(3.5f, again.getRating(), 0);
        again.setRating(0);
        test.settle();
        assertEquals("Your rating has been deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals(false, states.apply(session).getRated());

        // Taps without settling, then destroys the screen before any request runs. Favourite was
        // off and watchlist on, so after settle favourite is on and watchlist off: queued requests
        // still finish after the screen is gone.
        ActivityController<? extends BaseActivity> left = Robolectric.buildActivity(screen, intent).setup();
        test.settle();
        menu(left.get()).performIdentifierAction(R.id.action_favorites, 0);
        menu(left.get()).performIdentifierAction(R.id.action_watchlist, 0);
        left.pause().stop().destroy();
        test.settle();
        assertTrue(states.apply(session).getFavorite());
        assertFalse(states.apply(session).getWatchlist());
    }

    private static Intent movie(int id, String title) {
        return new Intent().putExtra(MovieActivity.MOVIE_ID, id).putExtra(MovieActivity.MOVIE_TITLE, title);
    }

    @Test
    public void showsDetailsStripShareAndLinks() {
        // startLoading leaves the strip empty until tab settles, so the five strip rows checked
        // below arrive only on the UI thread.
        MovieActivity activity = startLoading(this, MovieActivity.class, movie(101, "The Lanternwick Ledger")).get();
        View page = tab(this, activity, 0, MovieOverviewFragment.class);
        assertEquals("The Lanternwick Ledger", activity.getTitle().toString());
        assertEquals("The Lanternwick Ledger", text(page, R.id.title));
        assertEquals("The Lanternwick Ledger", text(page, R.id.original_title));
        assertEquals("RELEASED 3 Nov 2023", text(page, R.id.release));
        assertEquals("RUNTIME 118 mins", text(page, R.id.runtime));
        assertEquals("Drama, Mystery", text(page, R.id.genre));
        assertEquals("Every light hides a name.", text(page, R.id.tagline));
        assertEquals("Bright Harbor Pictures, Kestrel & Finch Films", text(page, R.id.production_companies));
        assertTrue(text(page, R.id.overview).startsWith("On a storm-battered island"));
        // The vote line is the average to two decimals, then a slash and the count, with a leading
        // space.
        assertEquals(" 7.60/412", text(page, R.id.vote));
        assertEquals("Ines Varholm", text(page, R.id.director));
        assertEquals("Callum Ostrander", text(page, R.id.writer));
        assertEquals("BUDGET $24,000,000.00", text(page, R.id.budget));
        assertEquals("REVENUE $2,400,000,000.00", text(page, R.id.revenue));
        assertEquals(5, ((RecyclerView) page.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(page, R.id.recycler, 0).findViewById(R.id.play).getVisibility());

        assertEquals("The Lanternwick Ledger https://www.themoviedb.org/movie/101", shared(activity));

        // Each search link gets the title percent-encoded, with spaces as %20; the IMDb link uses
        // the movie's IMDb id instead.
        String query = "The%20Lanternwick%20Ledger";
        int[] links = {R.id.google_play, R.id.google_search, R.id.youtube, R.id.imdb, R.id.wiki};
        String[] urls = {"https://play.google.com/store/search?c=movies&q=" + query,
                "https://www.google.com/search?q=" + query, "https://www.youtube.com/results?search_query=" + query,
                "http://www.imdb.com/title/tt9900101", "https://en.wikipedia.org/w/index.php?search=" + query};
        // Links are tapped in the order of urls, and each tap's view intent is popped before the
        // next.
        for (int i = 0; i < links.length; i++) {
            page.findViewById(links[i]).performClick();
            assertEquals(urls[i], viewed(activity));
        }
    }

    @Test
    public void releaseDateAndAmountsFollowTheData() {
        View page = tab(this, open(this, MovieActivity.class, movie(104, "Halloran's Last Run")), 0, MovieOverviewFragment.class);
        // Movie 104's status replaces the RELEASED label, and its revenue row is hidden.
        assertEquals("POST PRODUCTION 7 Jun 2024", text(page, R.id.release));
        assertEquals(View.GONE, page.findViewById(R.id.revenue).getVisibility());

        page = tab(this, open(this, MovieActivity.class, movie(107, "Blues for Dottie Crane")), 0, MovieOverviewFragment.class);
        // For 107 the label stays with no date after it, and the budget row is hidden.
        assertEquals("RELEASED ", text(page, R.id.release));
        assertEquals(View.GONE, page.findViewById(R.id.budget).getVisibility());
    }

    @Test
    public void signedInUserRatesAndListsMovie() {
        checkAccountActions(this, MovieActivity.class, movie(101, "The Lanternwick Ledger"), "Movie",
                session -> new TMDb("YOUR_TMDB_API_KEY").getMovies().getAccountStates(session, 101));
    }

    @Test
    public void imageViewerStartsAtTheTappedVideoWhichOpensYouTube() {
        MovieActivity activity = open(this, MovieActivity.class, movie(101, "The Lanternwick Ledger"));
        ((RecyclerView) activity.findViewById(R.id.recycler)).scrollToPosition(1);
        // The strip is scrolled so that row 1 is laid out before it is tapped.
        settle();
        row(activity.findViewById(android.R.id.content), R.id.recycler, 1).performClick();
        Intent intent = started(activity, ImageActivity.class);
        // The tapped row's list travels as a Serializable extra, which Image supports; entry 2
        // holds an image file path.
        assertEquals("/m101-b1.jpg", ((Image) ((List<?>) intent.getSerializableExtra("images")).get(2)).getFilePath());

        ImageActivity viewer = open(this, ImageActivity.class, intent);
        ViewPager pager = viewer.findViewById(R.id.container);
        // The viewer opens at the tapped position, 1, with all five entries as pages.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(5, pager.getAdapter().getCount());
        // The pager lays pages side by side, so the child whose left edge equals the scroll offset
        // is the one on screen; tapping it opens the video on YouTube by its key.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
            }
        }
        assertEquals("https://www.youtube.com/watch?v=Hs3mN8vB1cZ", viewed(viewer));
    }
}
