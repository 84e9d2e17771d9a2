/*
 * Lists one person's TV roles, each row showing a poster, a title and a character name taken from
 * the person's TV credits. A Refresh task fetches the cast list in the background, appends it to
 * mCasts on the UI thread and then tells the adapter to redraw. The adapter reads both mCasts and
 * the mTMDb configuration directly. Pull-to-refresh clears the list and reloads, while the
 * retained instance keeps the list across configuration changes. A tapped row is passed to the
 * host through PersonTvCastsCallback.
 */
package com.pelrarix.movieportal.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrarix.movieportal.R;
import com.pelrarix.movieportal.core.AbstractAsyncTask;
import com.pelrarix.movieportal.core.BaseFragment;
import com.pelrarix.tmdbapi.TMDb;
import com.pelrarix.tmdbapi.TMDbPeople;
import com.pelrarix.tmdbapi.model.person.TvCredits;
import com.pelrarix.tmdbapi.model.person.tv.Cast;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PersonTvCastsFragment extends BaseFragment {
    /**
     * Bundle key written by newInstance and read in onCreate.
     */
    public static final String PERSON_ID = "person_id";
    private PersonTvCastsCallback mListener;
    private int mPersonId;
    /**
     * Replaced by every Refresh; the adapter builds poster URLs from its configuration.
     */
    private TMDb mTMDb;
    /**
     * Refresh only ever appends to this list, and it is cleared before each new load, so one
     * load's entries appear once.
     */
    private List<Cast> mCasts = new ArrayList<>();
    private SwipeRefreshLayout mSwipe;
    /**
     * A null value after a restore is what tells onCreateView that no load has run in this
     * instance.
     */
    private Refresh mTask;
    private RecyclerView mRecyclerView;

    public static PersonTvCastsFragment newInstance(int personId) {
        PersonTvCastsFragment fragment = new PersonTvCastsFragment();
        Bundle args = new Bundle();
        args.putInt(PERSON_ID, personId);
        fragment.setArguments(args);
        return fragment;
    }

    public PersonTvCastsFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so mCasts and mTMDb survive rotation; that is why a recreated view skips the
        // initial load.
        setRetainInstance(true);
        if (getArguments() != null) {
            // Without arguments the id stays 0.
            mPersonId = getArguments().getInt(PERSON_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        //Inflate layout
        View view = inflater.inflate(R.layout.fragment_grid, container, false);

        //Set list
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        // The adapter keeps no list of its own; it reads mCasts.
        mRecyclerView.setAdapter(new PersonTvCastsRecyclerViewAdapter());

        //Set swipe layout
        mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cleared, with the adapter told, and the running task cancelled before refreshing,
                // because Refresh only appends.
                mCasts.clear();
                mRecyclerView.getAdapter().notifyDataSetChanged();
                mTask.cancel(true);
                mTask = new Refresh();
                mTask.execute();
            }
        });

        // Loads on a first creation, or on a restore whose new instance never loaded (the process
        // was killed); on recreation the retained list is shown as it stands.
        if (savedInstanceState == null || mTask == null) {
            mCasts.clear();
            mTask = new Refresh();
            mTask.execute();
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement PersonTvCastsCallback; any other context fails here at attach
        // time.
        if (context instanceof PersonTvCastsCallback) {
            mListener = (PersonTvCastsCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement PersonTvCastsCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /*
    *
    * Inner class
    * AsyncTask refresh
    *
    * */
    private class Refresh extends AbstractAsyncTask{
        // Fetched off the UI thread; added to the adapter's list on the UI thread.
        private List<Cast> mResult;

        public Refresh(){
            super(getContext());
        }

        @Override
        public void onPreTask() {
            setRefreshing(true);
        }

        @Override
        public void doTaskInBackground() throws Exception {
            //Get tv credits
            mTMDb = new TMDb("YOUR_TMDB_API_KEY");
            TMDbPeople tmDbPeople = mTMDb.getPeople();
            TvCredits credits = tmDbPeople.getTvCredits(mPersonId, getLanguage());
            mResult = credits.getCasts();
        }

        @Override
        public void onPostTaskSuccess() {
            // Appended whether or not the fragment is attached, so a view created later shows
            // these entries without a new request. mRecyclerView is reassigned in onCreateView, so
            // the notify reaches the current view.
            mCasts.addAll(mResult);
            if(isAdded()) {
                //refresh data in adapter
                mRecyclerView.getAdapter().notifyDataSetChanged();
                setRefreshing(false);
            }
        }

        @Override
        public void onPostTaskFailure(Exception e) {
            // Only the indicator is reset; mCasts keeps what it had, which after a pull-to-refresh
            // is empty.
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
    public class PersonTvCastsRecyclerViewAdapter extends RecyclerView.Adapter<PersonTvCastsRecyclerViewAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_person_tv_cast, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {

            // Stored on the holder so the click listener reads the cast most recently bound to
            // this reused row.
            holder.mCast = mCasts.get(position);
            holder.mTitleView.setText(holder.mCast.getName());
            holder.mCharacterView.setText(holder.mCast.getCharacter());

            //load poster
            Picasso.with(holder.mView.getContext())
                    .load(mTMDb.getConfiguration().getBaseUrl()
                            +mTMDb.getConfiguration().getPosterSizes().get(1)
                            +holder.mCast.getPosterPath())
                    .fit()
                    .placeholder(R.drawable.no_poster_profile)
                    .into(holder.mPosterView);

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mListener is null between onDetach and the next onAttach, so taps in that
                    // window are ignored.
                    if (null != mListener) {
                        mListener.onPersonTvCastSelected(holder.mCast);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mCasts.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mPosterView;
            public final TextView mTitleView;
            public final TextView mCharacterView;
            public Cast mCast;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mPosterView = (ImageView) view.findViewById(R.id.poster);
                mTitleView = (TextView) view.findViewById(R.id.title);
                mCharacterView = (TextView) view.findViewById(R.id.character);
            }
        }
    }

    /**
     * Posted so that the indicator change runs on the swipe layout's UI-thread queue once the view
     * is attached.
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
     * The host activity must implement this, or onAttach throws.
     */
    public interface PersonTvCastsCallback {
        void onPersonTvCastSelected(Cast cast);
    }
}
