/*
 * Shows one named list of TV series as a poster grid. The name passed in the arguments picks which
 * TMDb list every Refresh task fetches, and it also becomes the activity title. The four public
 * constants pick the popular, on-the-air, top-rated and airing-today lists, and the names
 * Favorites, Watchlist and Ratings pick the signed-in account's lists. The first load chains pages
 * 1 to 3, each downward scroll to the last row adds one page, and a swipe clears the grid and
 * starts again from page 1. The scroll listener, the swipe listener and the task callbacks share
 * mTvs, mPage, mLoading and mTask, and mLoading blocks scroll loads while a task runs.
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
import android.widget.TextView;

import com.pelrarix.movieportal.R;
import com.pelrarix.movieportal.core.AbstractAsyncTask;
import com.pelrarix.movieportal.core.BaseFragment;
import com.pelrarix.tmdbapi.TMDb;
import com.pelrarix.tmdbapi.TMDbAccount;
import com.pelrarix.tmdbapi.TMDbTv;
import com.pelrarix.tmdbapi.model.Tv;
import com.pelrarix.tmdbapi.model.TvResult;
import com.squareup.picasso.Picasso;

import info.movito.themoviedbapi.tools.MovieDbException;

import java.util.ArrayList;
import java.util.List;

public class TvsFragment extends BaseFragment {

    /**
     * Argument key for the list name; only newInstance writes it.
     */
    private static final String NAME = "name";

    /**
     * Each value is both the selector matched in doTaskInBackground and the text shown as the
     * activity title, so changing the text changes which name selects the list.
     */
    public static final String POPULAR = "Popular TV Shows";
    public static final String ON_THE_AIR = "On The Air TV Shows";
    public static final String TOP_RATED = "Top Rated TV Shows";
    public static final String AIRING_TODAY = "Airing Today TV Shows";

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipe;

    private TvsCallback mListener;

    /**
     * Matched with equals in doTaskInBackground; a null name, when no arguments were given, makes
     * that first comparison throw.
     */
    private String mName;

    /**
     * Set by every Refresh in the background. The adapter builds poster URLs from its
     * configuration, and rows only exist after a successful load has set it.
     */
    private TMDb mTMDb;

    private List<Tv> mTvs = new ArrayList<>();
    /**
     * Page of the latest request; the failure handler steps it back to the last page that loaded.
     */
    private int mPage = 1;
    /**
     * Raised in onPreTask and cleared only when a chain ends. While it is true, scrolling starts
     * nothing.
     */
    private boolean mLoading = false;

    /**
     * Never null once onCreateView returns, which the swipe listener needs when it cancels it.
     */
    private Refresh mTask;

    public static TvsFragment newInstance(String name) {
        TvsFragment fragment = new TvsFragment();

        Bundle arguments = new Bundle();
        arguments.putString(NAME, name);
        fragment.setArguments(arguments);

        return fragment;
    }

    public TvsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained so that mTvs, mPage and mName survive recreation. Only a first
        // creation, or a restore after the process was killed, triggers the initial load.
        setRetainInstance(true);
        if (getArguments() != null) {
            mName = getArguments().getString(NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.fragment_grid, container, false);

        // Set the adapter
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);

        mRecyclerView.setAdapter(new TvsRecyclerViewAdapter());
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls can load; calls with a dy of zero or less are ignored.
                if (dy > 0) {
                    int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                    int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                    // This cast requires the grid's layout manager to be a GridLayoutManager.
                    int firstVisibleItemPosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    if (!mLoading) {
                        // With 40 items, first visible position 34 and 6 children shown, 34 + 6 =
                        // 40 reaches the total, so mPage goes from 3 to 4 and one page is
                        // requested.
                        if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {
                            mPage++;
                            mTask = new Refresh();
                            mTask.execute();
                        }
                    }
                }
            }
        });

        mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        mSwipe.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The grid empties at once; the current task is then cancelled and a new chain
                // starts from page 1, which refills pages 1 to 3.
                mTvs.clear();
                mRecyclerView.getAdapter().notifyDataSetChanged();
                mTask.cancel(true);
                mPage = 1;
                mTask = new Refresh();
                mTask.execute();
            }
        });

        if (savedInstanceState == null || mTask == null) {
            mTvs.clear();
            mPage = 1;
            mTask = new Refresh();
            mTask.execute();
        }

        // Runs on every view creation, so the title comes back after a recreation; mName survives
        // because the instance is retained.
        getActivity().setTitle(mName);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement TvsCallback; any other context fails attachment with a
        // RuntimeException.
        if (context instanceof TvsCallback) {
            mListener = (TvsCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement TvsCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void setRefreshing(final boolean refreshing) {
        // Posting defers the change to the UI thread's queue, so it takes effect after the view is
        // attached, even when called during onCreateView.
        mSwipe.post(new Runnable() {
            @Override
            public void run() {
                mSwipe.setRefreshing(refreshing);
            }
        });
    }

    private class TvsRecyclerViewAdapter extends RecyclerView.Adapter<TvsRecyclerViewAdapter.ViewHolder> {

        public TvsRecyclerViewAdapter() {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_tv, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // The holder keeps the bound Tv so the click listener reports the item this recycled
            // row shows at click time.
            holder.mTv = mTvs.get(position);
            // The poster URL joins the base URL, the second configured poster size and the show's
            // poster path; the placeholder shows while the image loads.
            Picasso.with(holder.mView.getContext())
                    .load(mTMDb.getConfiguration().getBaseUrl() + mTMDb.getConfiguration().getPosterSizes().get(1) + holder.mTv.getPosterPath())
                    .placeholder(R.drawable.no_poster_profile)
                    .fit()
                    .into(holder.mImageView);
            holder.mNameView.setText(holder.mTv.getName());
            holder.mVoteAverageView.setText(String.valueOf(holder.mTv.getVoteAverage()));

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onTvSelected(holder.mTv);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mTvs.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mImageView;
            public final TextView mNameView;
            public final TextView mVoteAverageView;

            public Tv mTv;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mImageView = (ImageView) view.findViewById(R.id.poster);
                mNameView = (TextView) view.findViewById(R.id.name);
                mVoteAverageView = (TextView) view.findViewById(R.id.vote_average);
            }
        }
    }

    /**
     * Fetches one page of the list picked by mName at mPage, and on success starts the next page
     * itself while the chain lasts.
     */
    private class Refresh extends AbstractAsyncTask {
        // Fetched off the UI thread; added to the adapter's list on the UI thread.
        private List<Tv> mResult = new ArrayList<>();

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
                mTMDb = new TMDb("YOUR_TMDB_API_KEY");
                TMDbTv tvs = mTMDb.getTvs();
                TvResult tvResult = null;
                // A case-sensitive exact match picks the endpoint. A name that matches nothing
                // leaves tvResult null, so mResult keeps its empty list and the task succeeds with
                // nothing added.
                if (mName.equals(POPULAR)) {
                    tvResult = tvs.getPopular(getLanguage(), mPage);
                } else if (mName.equals(ON_THE_AIR)) {
                    tvResult = tvs.getOnTheAir(getLanguage(), mPage);
                } else if (mName.equals(TOP_RATED)) {
                    tvResult = tvs.getTopRated(getLanguage(), mPage);
                } else if (mName.equals(AIRING_TODAY)) {
                    tvResult = tvs.getAiringToday(getLanguage(), mPage);
                } else if (mName.equals("Favorites")) {
                    // The three account lists need a session from BaseFragment. Without one, a
                    // MovieDbException is thrown out of the task before any request is made.
                    TMDbAccount account = mTMDb.getAccount();

                    if (getSession() == null) {
                        throw new MovieDbException("Not authenticated");
                    }

                    // Passes the account id, the session id and the page; the watchlist and
                    // ratings calls use the same argument order.
                    tvResult = account.getFavoriteTvs(getAccount().getId(), getSession().getSessionId(), mPage, null, getLanguage());
                } else if (mName.equals("Watchlist")) {
                    TMDbAccount account = mTMDb.getAccount();

                    if (getSession() == null) {
                        throw new MovieDbException("Not authenticated");
                    }

                    tvResult = account.getWatchlistTvs(getAccount().getId(), getSession().getSessionId(), mPage, null, getLanguage());
                } else if (mName.equals("Ratings")) {
                    TMDbAccount account = mTMDb.getAccount();

                    if (getSession() == null) {
                        throw new MovieDbException("Not authenticated");
                    }

                    tvResult = account.getRatedTvs(getAccount().getId(), getSession().getSessionId(), mPage, null, getLanguage());
                }

                if (tvResult != null) {
                    mResult = tvResult.getResults();
                }
            } catch (Exception e) {
                throw e;
            }
        }

        @Override
        public void onPostTaskSuccess() {
            // The page is appended and the grid refreshed before the chain decides whether to go
            // on.
            mTvs.addAll(mResult);
            mRecyclerView.getAdapter().notifyDataSetChanged();
            // Trace from a fresh load: page 1 starts page 2, page 2 starts page 3, and page 3 > 2
            // clears mLoading and the spinner. Any page started by a scroll ends the chain right
            // away.
            if (mPage <= 2) {
                mPage++;
                mTask = new Refresh();
                mTask.execute();
            } else {
                mLoading = false;
                setRefreshing(false);
            }
        }

        @Override
        public void onPostTaskFailure(Exception e) {
            // Clearing mLoading and stepping mPage back lets the next downward scroll try the
            // failed page again.
            mLoading = false;
            // If page 2 fails during the first chain, mPage drops back to 1, so the next scroll
            // asks for page 2 again.
            mPage--;
            setRefreshing(false);
        }
    }

    /**
     * The host activity implements this to receive the tapped show.
     */
    public interface TvsCallback {
        void onTvSelected(Tv tv);
    }
}
