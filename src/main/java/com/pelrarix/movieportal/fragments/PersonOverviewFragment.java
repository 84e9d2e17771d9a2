/*
 * Shows a person's details, four external-link buttons and a list of profile images, all for the
 * id passed to newInstance. Each view creation starts a Refresh task that fetches the person, the
 * profile images and the external ids in the background. Back on the UI thread, the task appends
 * the images to mImages, fills the text views and tells the adapter. ProfileRecyclerViewAdapter
 * reads mImages and the mTMDb configuration the task created, so rows appear only after a load has
 * succeeded. Link clicks, image taps and the share item go to the host activity through
 * PersonOverviewCallbacks, which onAttach requires it to implement.
 */
package com.pelrarix.movieportal.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrarix.movieportal.PersonActivity;
import com.pelrarix.movieportal.R;
import com.pelrarix.movieportal.core.AbstractAsyncTask;
import com.pelrarix.movieportal.core.BaseFragment;
import com.pelrarix.tmdbapi.TMDb;
import com.pelrarix.tmdbapi.TMDbPeople;
import com.pelrarix.tmdbapi.model.ExternalIds;
import com.pelrarix.tmdbapi.model.Person;
import com.pelrarix.tmdbapi.model.image.Image;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PersonOverviewFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the person id and onCreate reads it back.
     */
    private static final String PERSON_ID = "person_id";
    /**
     * Host activity, set in onAttach and set to null in onDetach; the menu, link and image
     * handlers call it directly.
     */
    private PersonOverviewCallbacks mListener;
    /**
     * Stays 0 if the fragment was created without arguments.
     */
    private int mPersonId;
    /**
     * Created lazily by the first Refresh and kept, because the instance is retained; the adapter
     * also reads its configuration to build image URLs.
     */
    private TMDb mTMDb;
    private TMDbPeople mTMDbPeople;
    /**
     * Written by the background task and passed unchanged to the link callbacks; like mPerson it
     * is null until the first load has run.
     */
    private ExternalIds mExternalIds;
    /**
     * Backing list for the adapter; only Refresh.onPostTaskSuccess fills it, and it is emptied
     * before each new load.
     */
    private ArrayList<Image> mImages = new ArrayList<>();

    //Views
    private ScrollView mScroll;

    private TextView name;
    private TextView aka;
    private TextView dateOfBirth;
    private TextView placeOfBirth;
    private TextView homepage;
    private TextView biography;
    private ImageView googleSearch;
    private ImageView youtube;
    private ImageView imdb;
    private ImageView wiki;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipe;
    private Person mPerson;
    /**
     * The load in flight or last run, kept so that a new load can cancel it first.
     */
    private Refresh mTask;

    /**
     * Factory to use instead of the constructor, so the id travels in the arguments Bundle and
     * comes back when the fragment is restored.
     */
    public static PersonOverviewFragment newInstance(int personId) {
        PersonOverviewFragment fragment = new PersonOverviewFragment();
        Bundle args = new Bundle();
        args.putInt(PERSON_ID, personId);
        fragment.setArguments(args);
        return fragment;
    }

    //Constructor
    public PersonOverviewFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps mTMDb, mTMDbPeople and the loaded data across configuration changes,
        // while the views are still rebuilt in onCreateView.
        setRetainInstance(true);
        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mPersonId = getArguments().getInt(PERSON_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        //Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_person_overview, container, false);

        //Set views
        name = (TextView) view.findViewById(R.id.name);
        aka = (TextView) view.findViewById(R.id.aka);
        dateOfBirth = (TextView) view.findViewById(R.id.date_of_birth);
        placeOfBirth = (TextView) view.findViewById(R.id.place_of_birth);
        homepage = (TextView) view.findViewById(R.id.homepage);
        biography = (TextView) view.findViewById(R.id.biography);

        googleSearch = (ImageView) view.findViewById(R.id.google_search);
        // All four buttons share one listener, which tells them apart by view id.
        googleSearch.setOnClickListener(OnExternalClickListener);

        youtube = (ImageView) view.findViewById(R.id.youtube);
        youtube.setOnClickListener(OnExternalClickListener);

        imdb = (ImageView) view.findViewById(R.id.imdb);
        imdb.setOnClickListener(OnExternalClickListener);

        wiki = (ImageView) view.findViewById(R.id.wiki);
        wiki.setOnClickListener(OnExternalClickListener);


        //Set Scroll
        mScroll = (ScrollView) view.findViewById(R.id.scroll);
        // Hidden until a successful load has filled the text views.
        mScroll.setVisibility(View.INVISIBLE);

        //Set list
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        // The adapter holds no data of its own; it reads mImages directly.
        mRecyclerView.setAdapter(new ProfileRecyclerViewAdapter());

        //Set swipe layout
        mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first, and cancelling a task still running, keeps a pull-to-refresh from
                // listing every image twice; the adapter is told of the empty list at once.
                mImages.clear();
                mRecyclerView.getAdapter().notifyDataSetChanged();
                mTask.cancel(true);
                mTask = new Refresh();
                mTask.execute();
            }
        });

        // Runs on every view creation, so a view rebuilt on the retained instance is filled too;
        // a task still running is cancelled and the list cleared, so no profile is added twice.
        if (mTask != null) {
            mTask.cancel(true);
        }
        mImages.clear();
        mTask = new Refresh();
        mTask.execute();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the callbacks; any other context fails here at attach time
        // rather than at the first click.
        if (context instanceof PersonOverviewCallbacks) {
            mListener = (PersonOverviewCallbacks) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement PersonOverviewCallbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Reuses the account menu, hiding its favorites and watchlist items and leaving the rest,
        // such as share, visible.
        inflater.inflate(R.menu.account, menu);
        menu.findItem(R.id.action_favorites).setVisible(false);
        menu.findItem(R.id.action_watchlist).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share is handed to the host, but the result of super is returned either way, so the item
        // is not reported as consumed here.
        if(item.getItemId() == R.id.action_share){
            mListener.onShare();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the link type together with the loaded person and external ids; before a load
     * finishes, both of those fields may still be null.
     */
    private View.OnClickListener OnExternalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.google_search:
                    mListener.onExternalClicked(PersonActivity.ExternalType.GOOGLE_SEARCH, mPerson, mExternalIds);
                    break;
                case R.id.youtube:
                    mListener.onExternalClicked(PersonActivity.ExternalType.YOUTUBE, mPerson, mExternalIds);
                    break;
                case R.id.imdb:
                    mListener.onExternalClicked(PersonActivity.ExternalType.IMDB, mPerson, mExternalIds);
                    break;
                case R.id.wiki:
                    mListener.onExternalClicked(PersonActivity.ExternalType.WIKI, mPerson, mExternalIds);
                    break;
            }
        }
    };

    /*
    *
    * Inner class
    * AsyncTask refresh
    *
    * */
    private class Refresh extends AbstractAsyncTask{
        // Fetched off the UI thread; added to the adapter's list on the UI thread.
        private List<Image> mResult;

        public Refresh(){
            super(getContext());
        }

        @Override
        public void onPreTask() {
            setRefreshing(true);
        }

        @Override
        public void doTaskInBackground() throws Exception {
            // Created once and then reused on every later refresh, since the retained instance
            // keeps both clients.
            if(mTMDb == null) {
                mTMDb = new TMDb("YOUR_TMDB_API_KEY");
            }

            if (mTMDbPeople == null){
                mTMDbPeople = mTMDb.getPeople();
            }

            // Assigned straight to the fragment's field, which onPostTaskSuccess and the link
            // listener read.
            mPerson = mTMDbPeople.getPerson(mPersonId);
            // Appended on success, so the caller decides whether the list is cleared first.
            mResult = mTMDbPeople.getImages(mPersonId, "").getProfiles();
            mExternalIds = mTMDbPeople.getExternalIds(mPersonId, getLanguage());
        }

        @Override
        public void onPostTaskSuccess() {
            // Appended before the isAdded check, so the images are kept even while detached; the
            // widgets are only touched while attached.
            mImages.addAll(mResult);
            if(isAdded()) {
                getActivity().setTitle(mPerson.getName());
                mScroll.setVisibility(View.VISIBLE);
                name.setText(mPerson.getName());
                dateOfBirth.setText(mPerson.getBirthday());
                placeOfBirth.setText(mPerson.getPlaceOfBirth());

                // Each alias is appended with a trailing separator, and the trailing commas and
                // spaces are then stripped: ["A", "B"] gives "A, B, " and then "A, B". An empty
                // list leaves the field empty.
                aka.setText("");
                for (int i = 0; i < mPerson.getAlsoKnownAs().size(); i++){
                    aka.append(mPerson.getAlsoKnownAs().get(i)+ ", ");
                }
                aka.setText(StringUtils.stripEnd(aka.getText().toString(), ", "));

                homepage.setText(mPerson.getHomepage());
                biography.setText(mPerson.getBiography());

                // Each link button gets its icon from a fixed address, scaled by fit() to the
                // button's size.
                Picasso.with(getActivity())
                        .load("https://lh3.googleusercontent.com/DKoidc0T3T1KvYC2stChcX9zwmjKj1pgmg3hXzGBDQXM8RG_7JjgiuS0CLOh8DUa7as=w300-rw")
                        .fit().into(googleSearch);

                Picasso.with(getActivity())
                        .load("https://lh6.ggpht.com/BFD_zfFU4xN17xVdmkpqs05oyU2o0JT0gBZhyQD4xBAs0AaXbpZQBJIun95GHhwgC6U=w300-rw")
                        .fit().into(imdb);

                Picasso.with(getActivity())
                        .load("https://lh5.ggpht.com/jZ8XCjpCQWWZ5GLhbjRAufsw3JXePHUJVfEvMH3D055ghq0dyiSP3YxfSc_czPhtCLSO=w300-rw")
                        .fit().into(youtube);

                Picasso.with(getActivity())
                        .load("https://lh5.ggpht.com/1Erjb8gyF0RCc9uhnlfUdbU603IgMm-G-Y3aJuFcfQpno0N4HQIVkTZERCTo65Iz2II=w300-rw")
                        .fit().into(wiki);

                //Update list
                mRecyclerView.getAdapter().notifyDataSetChanged();

                // The indicator is reset only inside the isAdded branch.
                setRefreshing(false);
            }
        }

        @Override
        public void onPostTaskFailure(Exception e) {
            // Only the indicator is reset; the text views keep whatever they showed before.
            if(isAdded()) {
                setRefreshing(false);
            }
        }
    }

    /*
    *
    * Inner class
    * RecyclerViewAdapter
    *
    * */
    private class ProfileRecyclerViewAdapter extends RecyclerView.Adapter<ProfileRecyclerViewAdapter.ViewHolder> {

        public ProfileRecyclerViewAdapter() {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_poster_profile, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            //Set profile size
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            getResources().getDimensionPixelSize(R.dimen.poster_width),
                            getResources().getDimensionPixelSize(R.dimen.poster_height));
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            lp.setMargins(4,4,4,4);

            // position indexes mImages, whose full size getItemCount reports; the holder keeps the
            // image it was last bound to.
            holder.mImage = mImages.get(position);

            holder.mProfileView.setLayoutParams(lp);
            final ProgressBar progressBar = holder.mProgressBar;

            //Load profile image
            Picasso.with(holder.mView.getContext())
                    .load(mTMDb.getConfiguration().getBaseUrl()
                            +mTMDb.getConfiguration().getProfileSizes().get(1)
                            +holder.mImage.getFilePath())
                    .fit()
                    .into(holder.mProfileView, new Callback() {
                        @Override
                        public void onSuccess() {
                            // The spinner is hidden on error as well as on success, so a failed
                            // image does not leave it spinning.
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Gives the host every image together with the position captured when this row
                    // was bound.
                    mListener.onProfileSelected(mImages, position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mImages.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mProfileView;
            public final ProgressBar mProgressBar;
            /**
             * Set on each bind; because rows are reused, it holds the image most recently bound to
             * this holder.
             */
            public Image mImage;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mProfileView = (ImageView) view.findViewById(R.id.poster_profile);
                mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
            }

        }
    }

    /**
     * Posting queues the change on the swipe layout's UI-thread message queue, so it runs there
     * once the view is attached, even when called earlier.
     */
    private void setRefreshing(final boolean refreshing){
        mSwipe.post(new Runnable() {
            @Override
            public void run() {
                mSwipe.setRefreshing(refreshing);
            }
        });
    }

    /**
     * Implemented by the host activity; onAttach throws if it is not.
     */
    public interface PersonOverviewCallbacks {
        void onExternalClicked(PersonActivity.ExternalType type, Person person, ExternalIds externalIds);
        void onProfileSelected(ArrayList<Image> images, int index);
        void onShare();
    }

}
