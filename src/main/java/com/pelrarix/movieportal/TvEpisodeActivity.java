/*
 * Shows one TV episode as three swipeable tabs (overview, cast, guests), built from the series id,
 * season number and episode number passed in the launching intent. onCreate wires up the toolbar,
 * pager and tabs, copies the extras into fields, sets the title and shows the ad. The pager
 * adapter reads those fields whenever it builds a page. Taps inside the fragments come back
 * through the three callback interfaces and start the person or image screens with their own
 * extras.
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
import com.pelrarix.movieportal.fragments.TvEpisodeCastsFragment;
import com.pelrarix.movieportal.fragments.TvEpisodeGuestsFragment;
import com.pelrarix.movieportal.fragments.TvEpisodeOverviewFragment;

import info.movito.themoviedbapi.model.Artwork;
import info.movito.themoviedbapi.model.people.PersonCast;

import java.util.ArrayList;

public class TvEpisodeActivity
        extends BaseActivity
        implements TvEpisodeOverviewFragment.TvEpisodeOverviewCallbacks,
        TvEpisodeCastsFragment.TvEpisodeCastsCallback,
        TvEpisodeGuestsFragment.TvEpisodeGuestsCallback {
    /**
     * Extra keys a caller must put on the launching intent; TvSeasonActivity fills all four when
     * an episode is picked.
     */
    public static final String TV_ID = "tv_id";
    public static final String TV_TITLE = "tv_title";
    public static final String TV_SEASON_NUMBER = "tv_season_number";
    public static final String TV_EPISODE_NUMBER = "tv_episode_number";

    /**
     * Filled from the intent in onCreate; a missing int extra becomes 0.
     */
    private int mTvId;
    private String mTvTitle;
    private int mTvSeasonNumber;
    private int mTvEpisodeNumber;

    private SectionsPagerAdapter mSectionsPagerAdapter;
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
            mTvTitle = getIntent().getStringExtra(TV_TITLE);
            mTvSeasonNumber = getIntent().getIntExtra(TV_SEASON_NUMBER, 0);
            mTvEpisodeNumber = getIntent().getIntExtra(TV_EPISODE_NUMBER, 0);

            // For example, title "Lost", season 2 and episode 5 give the title "Lost: Season 2 -
            // Episode 5".
            setTitle(String.format("%s: Season %d - Episode %d",
                    mTvTitle,
                    mTvSeasonNumber,
                    mTvEpisodeNumber));
        }

        // Must come after setContentView, because showAd looks up the ad view in this layout.
        showAd();
    }

    @Override
    public void onTvEpisodeCastSelected(PersonCast person) {
        // PersonActivity receives the person's id and name under the keys "person_id" and
        // "person_name"; the guest handler below sends the same pair.
        startActivity(new Intent(this, PersonActivity.class)
                .putExtra("person_id", person.getId())
                .putExtra("person_name", person.getName()));
    }

    @Override
    public void onBackdropSelected(ArrayList<Artwork> artworks, int position) {
        // ImageActivity gets the whole artwork list plus the index that was tapped, so it can open
        // at that image.
        startActivity(new Intent(this, ImageActivity.class)
                .putExtra("images", artworks)
                .putExtra("position", position));
    }

    @Override
    public void onTvEpisodeGuestSelected(PersonCast person) {
        startActivity(new Intent(this, PersonActivity.class)
                .putExtra("person_id", person.getId())
                .putExtra("person_name", person.getName()));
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
            // Positions 0 to 2 map to overview, cast and guests, and every page is built from the
            // current id, season and episode fields. Those fields must therefore hold the intent's
            // values by the time the pager asks for a page.
            return position == 0 ? TvEpisodeOverviewFragment.newInstance(mTvId, mTvSeasonNumber, mTvEpisodeNumber)
                    : position == 1 ? TvEpisodeCastsFragment.newInstance(mTvId, mTvSeasonNumber, mTvEpisodeNumber)
                    : position == 2 ? TvEpisodeGuestsFragment.newInstance(mTvId, mTvSeasonNumber, mTvEpisodeNumber)
                    : MovieOverviewFragment.newInstance(mTvId);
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
                    return "Guests";
            }
            // Any position outside 0 to 2 gets no title.
            return null;
        }
    }
}
