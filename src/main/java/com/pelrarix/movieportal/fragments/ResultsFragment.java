/*
 * Shows a grid of mixed search results (movies, TV series and people) for the query passed to
 * newInstance and hands a tapped item to the matching ResultsCallback method. Each Refresh fetches
 * the page numbered mPage of the TMDB multi search and appends it to mMultiList, which the adapter
 * reads directly. The adapter fills each row according to the item's media type. A fresh load
 * chains runs until page 3 is in, and after that each downward scroll to the end of the grid adds
 * one page. mLoading blocks scroll loads while a chain runs, and the retained instance keeps list,
 * page and task across configuration changes.
 */
package com.pelrarix.movieportal.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrarix.movieportal.R;
import com.pelrarix.movieportal.core.AbstractAsyncTask;
import com.pelrarix.movieportal.core.BaseFragment;
import com.squareup.picasso.Picasso;

import info.movito.themoviedbapi.TmdbApi;
import info.movito.themoviedbapi.TmdbSearch;
import info.movito.themoviedbapi.model.MovieDb;
import info.movito.themoviedbapi.model.Multi;
import info.movito.themoviedbapi.model.people.Person;
import info.movito.themoviedbapi.model.tv.TvSeries;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ResultsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ResultsFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the query and onCreate reads it back.
     */
    private static final String QUERY = "query";

    /**
     * Replaced by every Refresh run and read by the adapter for the image base URL and sizes; rows
     * exist only after a fetch has assigned it.
     */
    private TmdbApi tmdbApi;
    private String mQuery;
    private List<Multi> mMultiList = new ArrayList<>();
    /**
     * Number of the page the next or running search asks for; reset to 1 whenever the list is
     * cleared.
     */
    private int mPage = 1;
    /**
     * True from onPreTask until a chain ends or fails; while it is set, scrolling to the end
     * starts no new fetch.
     */
    private boolean mLoading = false;

    private ResultsCallback mListener;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipe;
    /**
     * The last task started; swipe-to-refresh cancels it, and after a configuration change its
     * retained value stops onCreateView from reloading.
     */
    private Refresh mTask;

    public ResultsFragment() {
        // Required empty public constructor
    }

    public static ResultsFragment newInstance(String query) {
        ResultsFragment fragment = new ResultsFragment();
        Bundle args = new Bundle();
        args.putString(QUERY, query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps mMultiList, mPage and mTask when the activity is recreated;
        // only the view and adapter are rebuilt.
        setRetainInstance(true);
        if (getArguments() != null) {
            mQuery = getArguments().getString(QUERY);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_grid, container, false);

        // Set up recycler view
        mRecyclerView = view.findViewById(R.id.list);
        mRecyclerView.setAdapter(new ResultsRecyclerViewAdapter());
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Detect when scrolled to bottom
                if(dy > 0) {
                    // Example: 6 children on screen, first visible position 14 and 20 items in
                    // total give 6 + 14 >= 20, which counts as the end of the grid.
                    int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                    int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                    // The cast requires the grid's layout manager to be a GridLayoutManager; any
                    // other type throws ClassCastException here.
                    int pastVisibleItems = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                    if(!mLoading && ((visibleItemCount + pastVisibleItems) >= totalItemCount)) {
                        // Raised before the task starts because the task reads mPage to choose the
                        // page to request.
                        mPage++;
                        mTask = new ResultsFragment.Refresh();
                        mTask.execute();
                    }
                }
            }
        });

        // Set up swipe to refresh
        mSwipe = view.findViewById(R.id.swipe);
        mSwipe.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh
                mMultiList.clear();
                // The adapter is told at once so it never binds a position that the cleared list
                // no longer has.
                mRecyclerView.getAdapter().notifyDataSetChanged();
                // The running task is stopped before page 1 is requested again.
                mTask.cancel(true);
                mPage = 1;
                mTask = new ResultsFragment.Refresh();
                mTask.execute();
            }
        });

        // Refresh data
        if (savedInstanceState == null || mTask == null) {
            mMultiList.clear();
            mPage = 1;
            mTask = new ResultsFragment.Refresh();
            mTask.execute();
        }
        // The activity title shows the query, e.g. "Search: alien" for the query alien.
        getActivity().setTitle("Search: " + mQuery);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ResultsCallback; attaching to any other context throws
        // at once.
        if (context instanceof ResultsCallback) {
            mListener = (ResultsCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ResultsCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; the row click handlers call it, so they need an attached host.
        mListener = null;
    }

    /**
     * Uses View.post so the indicator is changed on the UI thread, even when this is called from a
     * task callback.
     */
    private void setRefreshing(final boolean refreshing) {
        mSwipe.post(new Runnable() {
            @Override
            public void run() {
                mSwipe.setRefreshing(refreshing);
            }
        });
    }

    /**
     * One row layout serves all three media types; the bind step fills it per type.
     */
    private class ResultsRecyclerViewAdapter extends RecyclerView.Adapter<ResultsRecyclerViewAdapter.ViewHolder> {
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mImageView;
            public final TextView mTitleView;
            public final TextView mVoteAverageView;

            /**
             * Row holding the vote average; shown for movies and TV series, hidden for people.
             */
            public final LinearLayout mStarView;
            public Multi mMulti;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mImageView = view.findViewById(R.id.poster);
                mTitleView = view.findViewById(R.id.title);
                mVoteAverageView = view.findViewById(R.id.vote_average);
                mStarView = view.findViewById(R.id.linear_layout_star);
            }
        }

        public ResultsRecyclerViewAdapter() {}

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ResultsRecyclerViewAdapter.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_movie, parent, false));
        }
        @Override
        public void onBindViewHolder(final ResultsRecyclerViewAdapter.ViewHolder holder, int position) {
            // The media type reported by the item decides which cast is made and which callback a
            // tap calls.
            holder.mMulti = mMultiList.get(position);
            if(holder.mMulti.getMediaType() == Multi.MediaType.MOVIE) {
                final MovieDb movieDb = (MovieDb) holder.mMulti;
                holder.mTitleView.setText(movieDb.getTitle());
                // Visibility is set in every branch because a recycled holder may still be hidden
                // from a person row.
                holder.mStarView.setVisibility(View.VISIBLE);
                holder.mVoteAverageView.setText(String.valueOf(movieDb.getVoteAverage()));

                // URL = base URL + the second poster size (index 1) + the movie's poster path;
                // fit() scales the image to the view, and the placeholder shows until it loads.
                Picasso.with(holder.mView.getContext())
                        .load(tmdbApi.getConfiguration().getBaseUrl()
                                + tmdbApi.getConfiguration().getPosterSizes().get(1)
                                + movieDb.getPosterPath())
                        .placeholder(R.drawable.no_poster_profile)
                        .fit()
                        .into(holder.mImageView);

                // A new listener on every bind, capturing this row's movie, so a recycled holder
                // never reports the item it showed before.
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onMovieSelected(movieDb);
                    }
                });
            } else if(holder.mMulti.getMediaType() == Multi.MediaType.TV_SERIES) {
                final TvSeries tvSeries = (TvSeries) holder.mMulti;
                holder.mTitleView.setText(tvSeries.getName());
                holder.mStarView.setVisibility(View.VISIBLE);
                holder.mVoteAverageView.setText(String.valueOf(tvSeries.getVoteAverage()));

                Picasso.with(holder.mView.getContext())
                        .load(tmdbApi.getConfiguration().getBaseUrl()
                                + tmdbApi.getConfiguration().getPosterSizes().get(1)
                                + tvSeries.getPosterPath())
                        .placeholder(R.drawable.no_poster_profile)
                        .fit()
                        .into(holder.mImageView);

                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onTvSelected(tvSeries);
                    }
                });
            } else if(holder.mMulti.getMediaType() == Multi.MediaType.PERSON) {
                final Person person = (Person) holder.mMulti;
                holder.mTitleView.setText(person.getName());
                // People have no vote average, so the star row is removed from the layout rather
                // than left empty.
                holder.mStarView.setVisibility(View.GONE);

                // People use the profile size list, not the poster list, still at index 1.
                Picasso.with(holder.mView.getContext())
                        .load(tmdbApi.getConfiguration().getBaseUrl()
                                + tmdbApi.getConfiguration().getProfileSizes().get(1)
                                + person.getProfilePath())
                        .placeholder(R.drawable.no_poster_profile)
                        .fit()
                        .into(holder.mImageView);

                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onPersonSelected(person);
                    }
                });
            }
        }
        @Override
        public int getItemCount() {
            return mMultiList.size();
        }
    }
    private class Refresh extends AbstractAsyncTask {
        // Fetched off the UI thread; added to the adapter's list on the UI thread.
        private List<Multi> mResult;
        public Refresh() {
            super(getContext());
        }
        @Override
        public void onPreTask() {
            setRefreshing(true);
            mLoading = true;
        }
        @Override
        public void doTaskInBackground() throws Exception {
            try {
                // Init API
                tmdbApi = new TmdbApi("YOUR_TMDB_API_KEY");
                TmdbSearch tmdbSearch = tmdbApi.getSearch();

                // Get search results data
                TmdbSearch.MultiListResultsPage results = tmdbSearch.searchMulti(mQuery, getLanguage(), mPage);
                mResult = results.getResults();

            } catch(Exception e) {
                throw e;
            }
        }
        @Override
        public void onPostTaskSuccess() {
            // The new page is appended, so earlier pages stay in place and their positions do not
            // change.
            mMultiList.addAll(mResult);
            if (isAdded()) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
                // Trace: a fresh load runs with mPage 1, 2 and 3; after page 3, 3 > 2 ends the
                // chain and re-enables scroll loading. A scroll then raises mPage to 4, and that
                // run ends after one page.
                if(mPage <= 2) { // keep loading until the third page
                    mPage++;
                    mTask = new ResultsFragment.Refresh();
                    mTask.execute();
                } else {
                    mLoading = false;
                    setRefreshing(false);
                }
            }
        }
        @Override
        public void onPostTaskFailure(Exception e) {
            // On failure the chain stops and scroll loading is enabled again, from the page that
            // failed.
            if (isAdded()) {
                mLoading = false;
                mPage--;
                setRefreshing(false);
            }
        }
    }

    /**
     * Implemented by the host activity; each method receives the tapped item already cast to its
     * type.
     */
    public interface ResultsCallback {
        void onMovieSelected(MovieDb movie);
        void onTvSelected(TvSeries tvSeries);
        void onPersonSelected(Person person);
    }
}
