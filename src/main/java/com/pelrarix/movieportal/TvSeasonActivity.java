/*
 * Shows one season of a TV series as three tabs (overview, cast, episodes), keyed by the series id
 * and season number from the launching intent. onCreate sets up the toolbar, pager and tabs,
 * stores the extras, builds the title and shows the ad. Fragment callbacks send a tapped cast or
 * crew member to PersonActivity and a poster to ImageActivity. A tapped episode goes to
 * TvEpisodeActivity, which gets the series id, name, season number and episode number so it can
 * build its own tabs.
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
import com.pelrarix.movieportal.fragments.TvCrewsFragment;
import com.pelrarix.movieportal.fragments.TvEpisodesFragment;
import com.pelrarix.movieportal.fragments.TvOverviewFragment;
import com.pelrarix.movieportal.fragments.TvSeasonCastsFragment;
import com.pelrarix.movieportal.fragments.TvSeasonOverviewFragment;

import info.movito.themoviedbapi.model.Artwork;
import info.movito.themoviedbapi.model.people.PersonCast;
import info.movito.themoviedbapi.model.people.PersonCrew;
import info.movito.themoviedbapi.model.tv.TvEpisode;
import info.movito.themoviedbapi.model.tv.TvSeason;
import info.movito.themoviedbapi.model.tv.TvSeries;

import java.util.ArrayList;

public class TvSeasonActivity
        extends BaseActivity
        implements TvSeasonCastsFragment.TvSeasonCastsCallback,
        TvCrewsFragment.TvCrewsCallback,
        TvSeasonOverviewFragment.TvSeasonOverviewCallbacks,
        TvEpisodesFragment.TvEpisodesCallback {
    /**
     * Intent extra keys; TV_TITLE is used only for the window title and is never stored in a
     * field.
     */
    public static final String TV_ID = "tv_id";
    public static final String TV_SEASON_NUMBER = "tv_season_number";
    public static final String TV_TITLE = "tv_title";

    /**
     * Both default to 0 when the extra is absent.
     */
    private int mTvId;
    private int mTvSeasonNumber;

    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Create the adapter that will return a fragment for each primary section
        // of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        if(getIntent() != null) {
            mTvId = getIntent().getIntExtra(TV_ID, 0);
            mTvSeasonNumber = getIntent().getIntExtra(TV_SEASON_NUMBER, 0);
            // Season number 0 is titled as the specials season: series "Lost" with season 0 shows
            // "Lost: Season Specials", while season 3 shows "Lost: Season 3".
            if(mTvSeasonNumber == 0) {
                setTitle(String.format("%s: Season Specials",
                        getIntent().getStringExtra(TV_TITLE)));
            } else {
                setTitle(String.format("%s: Season %d",
                        getIntent().getStringExtra(TV_TITLE),
                        mTvSeasonNumber));
            }
        }

        // Called after setContentView, since showAd needs the ad view from this layout.
        showAd();
    }

    @Override
    public void onTvSeasonCastSelected(PersonCast person) {
        // Cast and crew taps both open PersonActivity with the same "person_id" and "person_name"
        // keys.
        startActivity(new Intent(this, PersonActivity.class)
                .putExtra("person_id", person.getId())
                .putExtra("person_name", person.getName()));
    }

    @Override
    public void onTvCrewSelected(PersonCrew person) {
        startActivity(new Intent(this, PersonActivity.class)
                .putExtra("person_id", person.getId())
                .putExtra("person_name", person.getName()));
    }

    @Override
    public void onPosterSelected(ArrayList<Artwork> artworks, int position) {
        // ImageActivity receives the poster list and the tapped index, so it can open at that
        // poster.
        startActivity(new Intent(this, ImageActivity.class)
                .putExtra("images", artworks)
                .putExtra("position", position));
    }

    @Override
    public void onTvEpisodeSelected(TvSeries tvSeries, TvSeason tvSeason, TvEpisode tvEpisode) {
        // Forwards the series id, name, season number and episode number under TvEpisodeActivity's
        // own keys, which that activity reads back with 0 as the default for the numbers.
        startActivity(new Intent(this, TvEpisodeActivity.class)
                .putExtra(TvEpisodeActivity.TV_ID, tvSeries.getId())
                .putExtra(TvEpisodeActivity.TV_TITLE, tvSeries.getName())
                .putExtra(TvEpisodeActivity.TV_SEASON_NUMBER, tvSeason.getSeasonNumber())
                .putExtra(TvEpisodeActivity.TV_EPISODE_NUMBER, tvEpisode.getEpisodeNumber()));
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 2 map to overview, cast and episodes, each built from the id and
            // season fields as they stand when the pager asks for the page.
            return position == 0 ? TvSeasonOverviewFragment.newInstance(mTvId, mTvSeasonNumber)
                    : position == 1 ? TvSeasonCastsFragment.newInstance(mTvId, mTvSeasonNumber)
                    : position == 2 ? TvEpisodesFragment.newInstance(mTvId, mTvSeasonNumber)
                    : TvOverviewFragment.newInstance(mTvId);
        }

        @Override
        public int getCount() {
            // Three pages, matching the three titles in getPageTitle.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Overview";
                case 1:
                    return "Cast";
                case 2:
                    return "Episodes";
            }
            // Any position outside 0 to 2 gets no title.
            return null;
        }
    }
}
