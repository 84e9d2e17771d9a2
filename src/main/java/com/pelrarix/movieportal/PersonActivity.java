/*
 * Shows one person, with the id and name taken from the "person_id" and "person_name" extras, in a
 * two-tab pager holding an overview and the person's TV credits. MainActivity and TvActivity send
 * these same literal keys. The fragments call back here to open profile images in ImageActivity,
 * share the person's page address, open external pages through openExternal, and open TvActivity
 * for a chosen credit.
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
import com.pelrarix.movieportal.fragments.PersonOverviewFragment;
import com.pelrarix.movieportal.fragments.PersonTvCastsFragment;
import com.pelrarix.tmdbapi.model.ExternalIds;
import com.pelrarix.tmdbapi.model.Person;
import com.pelrarix.tmdbapi.model.image.Image;
import com.pelrarix.tmdbapi.model.person.tv.Cast;

import java.util.ArrayList;

/**
 * Shows one person in two tabs (overview and TV credits), read from the "person_id" and
 * "person_name" extras.
 */
public class PersonActivity
        extends BaseActivity
        implements PersonOverviewFragment.PersonOverviewCallbacks,
        PersonTvCastsFragment.PersonTvCastsCallback {

    /**
     * Unlike MovieActivity's set, this one has no GOOGLE_PLAY entry.
     */
    public enum ExternalType {
        GOOGLE_SEARCH, YOUTUBE, IMDB, WIKI
    }

    private int mPersonId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // With no extra the id is 0.
        mPersonId = getIntent().getIntExtra("person_id", 0);
        setTitle(getIntent().getStringExtra("person_name"));

        ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        showAd();
    }

    @Override
    public void onExternalClicked(ExternalType type, Person person, ExternalIds externalIds) {
        openExternal(type.name(), person.getName(),
                "http://www.imdb.com/name/" + externalIds.getImdbId());
    }

    @Override
    public void onProfileSelected(ArrayList<Image> images, int index) {
        // Uses the same "images" and "position" keys that ImageActivity reads.
        startActivity(new Intent(this, ImageActivity.class)
                .putExtra("images", images)
                .putExtra("position", index));
    }

    @Override
    public void onShare() {
        share(getTitle() + " https://www.themoviedb.org/person/" + mPersonId);
    }

    @Override
    public void onPersonTvCastSelected(Cast cast) {
        // The credit's id and name are used as the show's id and title.
        startActivity(new Intent(this, TvActivity.class)
                .putExtra(TvActivity.TV_ID, cast.getId())
                .putExtra(TvActivity.TV_TITLE, cast.getName()));
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the overview; any other position, which can only be 1 given the count
            // of 2, is the TV credits list.
            return position == 0 ? PersonOverviewFragment.newInstance(mPersonId)
                    : PersonTvCastsFragment.newInstance(mPersonId);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same order as getItem.
            return position == 0 ? "Overview" : "TV";
        }
    }
}
