/*
 * Shows one TV show, with its id and title taken from the TV_ID and TV_TITLE extras, in a five-tab
 * pager. Each tab's fragment is built from the same show id and reports selections through its
 * callback interface: cast and crew open PersonActivity, seasons open TvSeasonActivity, similar
 * shows open another TvActivity, and backdrops open ImageActivity. Sharing and external links go
 * through BaseActivity's share and openExternal.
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
import com.pelrarix.movieportal.fragments.TvCastsFragment;
import com.pelrarix.movieportal.fragments.TvCrewsFragment;
import com.pelrarix.movieportal.fragments.TvOverviewFragment;
import com.pelrarix.movieportal.fragments.TvSeasonsFragment;
import com.pelrarix.movieportal.fragments.TvSimilarFragment;
import com.pelrarix.tmdbapi.model.ExternalIds;
import com.pelrarix.tmdbapi.model.Tv;
import com.pelrarix.tmdbapi.model.TvSeason;
import com.pelrarix.tmdbapi.model.image.Image;
import com.pelrarix.tmdbapi.model.tv.Cast;

import info.movito.themoviedbapi.model.people.PersonCrew;

import java.util.ArrayList;

/**
 * Shows one TV show in five tabs (overview, cast, crew, seasons, similar) and routes selections to
 * person, season, image or other show screens.
 */
public class TvActivity
        extends BaseActivity
        implements TvOverviewFragment.TvOverviewCallbacks,
        TvCastsFragment.TvCastsCallback,
        TvCrewsFragment.TvCrewsCallback,
        TvSeasonsFragment.TvSeasonsCallback,
        TvSimilarFragment.TvSimilarCallback {
    /**
     * Public keys, also used by MainActivity and PersonActivity to open this screen.
     */
    public static final String TV_ID = "tv_id";
    public static final String TV_TITLE = "tv_title";

    public enum ExternalType {
        GOOGLE_SEARCH, YOUTUBE, IMDB, WIKI
    }

    /**
     * Read once in onCreate; used for every tab and for the share link.
     */
    private int mTvId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // With no extra the id is 0.
        mTvId = getIntent().getIntExtra(TV_ID, 0);
        setTitle(getIntent().getStringExtra(TV_TITLE));

        ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        showAd();
    }

    @Override
    public void onShare() {
        share(getTitle() + " https://www.themoviedb.org/tv/" + mTvId);
    }

    @Override
    public void onExternalClicked(ExternalType externalType, Tv tv, ExternalIds externalIds) {
        openExternal(externalType.name(), tv.getName(),
                "http://www.imdb.com/title/" + externalIds.getImdbId());
    }

    @Override
    public void onBackdropSelected(ArrayList<Image> images, int position) {
        startActivity(new Intent(this, ImageActivity.class)
                .putExtra("images", images)
                .putExtra("position", position));
    }

    @Override
    public void onTvCastSelected(Cast cast) {
        // Sends the "person_id" and "person_name" keys that PersonActivity reads; the crew handler
        // below does the same.
        startActivity(new Intent(this, PersonActivity.class)
                .putExtra("person_id", cast.getId())
                .putExtra("person_name", cast.getName()));
    }

    @Override
    public void onTvCrewSelected(PersonCrew crew) {
        startActivity(new Intent(this, PersonActivity.class)
                .putExtra("person_id", crew.getId())
                .putExtra("person_name", crew.getName()));
    }

    @Override
    public void onTvSeasonSelected(Tv tv, TvSeason tvSeason) {
        // Sends the show's id and name together with the season number, under TvSeasonActivity's
        // three keys.
        startActivity(new Intent(this, TvSeasonActivity.class)
                .putExtra(TvSeasonActivity.TV_ID, tv.getId())
                .putExtra(TvSeasonActivity.TV_SEASON_NUMBER, tvSeason.getSeasonNumber())
                .putExtra(TvSeasonActivity.TV_TITLE, tv.getName()));
    }

    @Override
    public void onTvSelected(Tv tv) {
        // Opens another TvActivity for the chosen similar show.
        startActivity(new Intent(this, TvActivity.class)
                .putExtra(TV_ID, tv.getId())
                .putExtra(TV_TITLE, tv.getName()));
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The order must match getPageTitle: 0 overview, 1 cast, 2 crew, 3 seasons, and
            // anything else similar.
            return position == 0 ? TvOverviewFragment.newInstance(mTvId)
                    : position == 1 ? TvCastsFragment.newInstance(mTvId)
                    : position == 2 ? TvCrewsFragment.newInstance(mTvId)
                    : position == 3 ? TvSeasonsFragment.newInstance(mTvId)
                    : TvSimilarFragment.newInstance(mTvId);
        }

        @Override
        public int getCount() {
            // Matches the five titles in getPageTitle.
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexed by position; getCount keeps it between 0 and 4.
            return new String[]{"Overview", "Cast", "Crew", "Seasons", "Similar"}[position];
        }
    }
}
