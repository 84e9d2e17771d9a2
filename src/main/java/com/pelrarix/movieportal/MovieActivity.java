/*
 * Shows one movie, with its id and title taken from the MOVIE_ID and MOVIE_TITLE extras, in a
 * tabbed pager that holds a single overview page. The overview fragment calls back here to open
 * the image pager at a chosen backdrop, to share the movie's page address, and to open external
 * pages through BaseActivity's openExternal.
 */
package com.pelrarix.movieportal;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.pelrarix.movieportal.core.BaseActivity;
import com.pelrarix.movieportal.fragments.MovieOverviewFragment;
import com.pelrarix.tmdbapi.model.Movie;
import com.pelrarix.tmdbapi.model.image.Image;

import java.util.ArrayList;

/**
 * Shows one movie: its overview tab, with backdrops and videos opening the image screen and the
 * external icons opening the movie's pages elsewhere.
 */
public class MovieActivity
        extends BaseActivity
        implements MovieOverviewFragment.MovieOverviewCallbacks {
    public static final String MOVIE_ID = "movie_id";
    public static final String MOVIE_TITLE = "movie_title";

    /**
     * Targets for onExternalClicked; only the constant's name is passed on to openExternal.
     */
    public enum ExternalType {
        GOOGLE_PLAY, GOOGLE_SEARCH, YOUTUBE, IMDB, WIKI
    }

    private int mMovieId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // With no extra the id is 0, and the overview fragment is created with that.
        mMovieId = getIntent().getIntExtra(MOVIE_ID, 0);
        setTitle(getIntent().getStringExtra(MOVIE_TITLE));

        ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        showAd();
    }

    @Override
    public void onBackdropSelected(ArrayList<Image> images, int position) {
        // ImageActivity reads these same "images" and "position" keys; the list goes as a
        // Serializable extra.
        startActivity(new Intent(this, ImageActivity.class)
                .putExtra("images", images)
                .putExtra("position", position));
    }

    @Override
    public void onShare() {
        share(getTitle() + " https://www.themoviedb.org/movie/" + mMovieId);
    }

    @Override
    public void onExternalClicked(ExternalType externalType, Movie movie) {
        openExternal(externalType.name(), movie.getTitle(),
                "http://www.imdb.com/title/" + movie.getImdbId());
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Every position gets the overview, which agrees with the count of 1.
            return MovieOverviewFragment.newInstance(mMovieId);
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "Overview";
        }
    }
}
