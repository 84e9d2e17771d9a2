/*
 * Hosts one fragment at a time in R.id.content: the splash on a fresh start, then a TV list, a
 * people list or search results, each swapped in by show(). The options menu picks which list
 * appears, and the search box picks people search or general search by the fragment currently
 * shown. Fragments report taps through their callback interfaces, and each callback starts the
 * detail screen for a show, movie or person, passing its id and title as extras.
 */
package com.pelrarix.movieportal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.pelrarix.movieportal.core.BaseActivity;
import com.pelrarix.movieportal.fragments.PersonsFragment;
import com.pelrarix.movieportal.fragments.ResultsFragment;
import com.pelrarix.movieportal.fragments.SplashFragment;
import com.pelrarix.movieportal.fragments.TvsFragment;
import com.pelrarix.tmdbapi.model.Tv;

import info.movito.themoviedbapi.model.MovieDb;
import info.movito.themoviedbapi.model.people.Person;
import info.movito.themoviedbapi.model.tv.TvSeries;

/**
 * The launcher: shows the splash, then one list at a time (picked from the menu) or the results of
 * a search, and opens the screen of whatever is selected.
 */
public class MainActivity
        extends BaseActivity
        implements SplashFragment.SplashCallback,
        TvsFragment.TvsCallback,
        PersonsFragment.PersonsCallback,
        ResultsFragment.ResultsCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Only on a fresh start; after recreation the fragment manager restores the fragment that
        // was shown, and adding the splash again would replace it.
        if (savedInstanceState == null)
            show(new SplashFragment());

        showAd();
    }

    /**
     * replace() drops the fragment already in the container, so one list shows at a time. No
     * back-stack entry is added, so Back does not step through earlier lists.
     */
    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // While the people list is shown the query searches people, otherwise everything.
                show(getSupportFragmentManager().findFragmentById(R.id.content) instanceof PersonsFragment
                        ? PersonsFragment.newInstance(query) : ResultsFragment.newInstance(query));
                // Closes the search field once the new fragment has been requested.
                searchItem.collapseActionView();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false keeps the default handling; nothing is searched while typing.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_popular_people) {
            show(PersonsFragment.newInstance(PersonsFragment.POPULAR));
            return true;
        }

        // Maps the chosen menu item to a list name for TvsFragment; the three account lists use
        // plain strings instead of constants. Any other id gives null and goes to the default
        // handling below.
        String name = id == R.id.action_popular ? TvsFragment.POPULAR
                : id == R.id.action_on_the_air ? TvsFragment.ON_THE_AIR
                : id == R.id.action_top_rated ? TvsFragment.TOP_RATED
                : id == R.id.action_airing_today ? TvsFragment.AIRING_TODAY
                : id == R.id.action_favorite_tvs ? "Favorites"
                : id == R.id.action_watchlist_tvs ? "Watchlist"
                : id == R.id.action_rated_tvs ? "Ratings"
                : null;
        if (name == null)
            return super.onOptionsItemSelected(item);

        show(TvsFragment.newInstance(name));
        return true;
    }

    @Override
    public void onSplashComplete() {
        // The splash ends on the popular TV list, the same list that the action_popular item
        // shows.
        show(TvsFragment.newInstance(TvsFragment.POPULAR));
    }

    @Override
    public void onTvSelected(Tv tv) {
        startActivity(new Intent(this, TvActivity.class)
                .putExtra(TvActivity.TV_ID, tv.getId())
                .putExtra(TvActivity.TV_TITLE, tv.getName()));
    }

    /**
     * Overload for the movito TvSeries type; it sends the same extras as the Tv version.
     */
    @Override
    public void onTvSelected(TvSeries tvSeries) {
        startActivity(new Intent(this, TvActivity.class)
                .putExtra(TvActivity.TV_ID, tvSeries.getId())
                .putExtra(TvActivity.TV_TITLE, tvSeries.getName()));
    }

    @Override
    public void onMovieSelected(MovieDb movie) {
        startActivity(new Intent(this, MovieActivity.class)
                .putExtra(MovieActivity.MOVIE_ID, movie.getId())
                .putExtra(MovieActivity.MOVIE_TITLE, movie.getTitle()));
    }

    @Override
    public void onPersonSelected(Person person) {
        // Uses the literal keys that PersonActivity reads, because PersonActivity declares no
        // constants for them.
        startActivity(new Intent(this, PersonActivity.class)
                .putExtra("person_id", person.getId())
                .putExtra("person_name", person.getName()));
    }
}
