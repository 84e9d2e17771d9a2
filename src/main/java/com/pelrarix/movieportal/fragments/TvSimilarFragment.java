/*
 * Shows TV series similar to the one whose id arrives in the arguments, as a poster grid filled
 * page by page from TMDb by Refresh tasks. The first load chains pages 1 to 3 back to back. After
 * that, each downward scroll that reaches the last row fetches one more page, and a swipe empties
 * the grid and restarts from page 1. The scroll listener, the swipe listener and the task
 * callbacks share mTvList, mPage, mLoading and mTask, and mLoading stops a scroll from starting a
 * load while one is running. Tapping a poster hands its Tv to the host through TvSimilarCallback.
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
import com.pelrarix.tmdbapi.TMDbTv;
import com.pelrarix.tmdbapi.model.Tv;
import com.pelrarix.tmdbapi.model.TvResult;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class TvSimilarFragment extends BaseFragment {

    /**
     * Argument key for the series id; newInstance writes it and onCreate reads it back.
     */
    public static final String TV_ID = "tv_id";

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipe;

    private TvSimilarCallback mListener;

    /**
     * Stays zero if the fragment was created without arguments, because onCreate then leaves it
     * unset.
     */
    private int mTvId;

    /**
     * Assigned by every Refresh in the background. The adapter reads its configuration for poster
     * URLs, and rows only exist after a successful load has set it.
     */
    private TMDb mTMDb;

    private List<Tv> mTvList = new ArrayList<>();
    /**
     * Page of the latest request; a failure steps it back to the last page that loaded.
     */
    private int mPage = 1;
    /**
     * True from a task's onPreTask until its chain ends, by success past page 2 or by failure.
     */
    private boolean mLoading = false;

    /**
     * The latest task. It is never null once onCreateView returns, which the swipe listener relies
     * on when it cancels it.
     */
    private Refresh mTask;

    /**
     * The id travels in the arguments, which the framework restores along with the fragment.
     */
    public static TvSimilarFragment newInstance(int tvId) {
        TvSimilarFragment fragment = new TvSimilarFragment();

        Bundle arguments = new Bundle();
        arguments.putInt(TV_ID, tvId);
        fragment.setArguments(arguments);

        return fragment;
    }

    public TvSimilarFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so the list, page and mTMDb survive.
        // onCreateView then skips the initial load when there is saved state and an earlier load.
        setRetainInstance(true);
        if (getArguments() != null) {
            mTvId = getArguments().getInt(TV_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.fragment_grid, container, false);

        // Set the adapter
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);

        mRecyclerView.setAdapter(new MoviesRecyclerViewAdapter());
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls can load a page; upward movement and calls with a dy of
                // zero are ignored.
                if (dy > 0) {
                    int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                    int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                    // The list's layout manager must be a GridLayoutManager, or this cast throws.
                    int firstVisibleItemPosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    if (!mLoading) {
                        // With 60 items, first visible position 52 and 8 children on screen, 52 +
                        // 8 = 60 reaches the total, so mPage goes from 3 to 4 and only that page
                        // is fetched.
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
                // The grid is emptied first. The running task is then cancelled and the chain
                // restarts at page 1, which reloads pages 1 to 3.
                mTvList.clear();
                mRecyclerView.getAdapter().notifyDataSetChanged();
                mTask.cancel(true);
                mPage = 1;
                mTask = new Refresh();
                mTask.execute();
            }
        });

        // Only a first creation, or a restore whose new instance never loaded (the process was
        // killed), starts a load. After a recreation, the retained mTvList is shown as it is.
        if (savedInstanceState == null || mTask == null) {
            mTvList.clear();
            mPage = 1;
            mTask = new Refresh();
            mTask.execute();
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TvSimilarCallback) {
            mListener = (TvSimilarCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement TvSimilarCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Posted through the view, so the change runs on the UI thread after the view is attached,
     * even when called from onCreateView.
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
     * Binds rows straight from mTvList, so every change to that list has to be followed by
     * notifyDataSetChanged.
     */
    private class MoviesRecyclerViewAdapter extends RecyclerView.Adapter<MoviesRecyclerViewAdapter.ViewHolder> {

        public MoviesRecyclerViewAdapter() {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_tv, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // The bound Tv is kept on the holder so the click listener reports whatever this
            // recycled row shows at click time.
            holder.mTv = mTvList.get(position);
            // The URL joins the configured base URL, the second configured poster size and the
            // show's poster path; the placeholder shows while it loads.
            Picasso.with(holder.mView.getContext())
                    .load(mTMDb.getConfiguration().getBaseUrl() + mTMDb.getConfiguration().getPosterSizes().get(1) + holder.mTv.getPosterPath())
                    .placeholder(R.drawable.no_poster_profile)
                    .fit()
                    .into(holder.mImageView);
            holder.mTitleView.setText(holder.mTv.getName());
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
            return mTvList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mImageView;
            public final TextView mTitleView;
            public final TextView mVoteAverageView;

            public Tv mTv;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mImageView = (ImageView) view.findViewById(R.id.poster);
                mTitleView = (TextView) view.findViewById(R.id.name);
                mVoteAverageView = (TextView) view.findViewById(R.id.vote_average);
            }
        }
    }

    /**
     * Fetches one page for mTvId and mPage, and on success may start the next task itself, which
     * forms the chain.
     */
    private class Refresh extends AbstractAsyncTask {
        // Fetched off the UI thread; added to the adapter's list on the UI thread.
        private List<Tv> mResult;

        public Refresh() {
            super(getContext());
        }

        @Override
        public void onPreTask() {
            // mLoading is raised before the background work starts, so no scroll event can start a
            // second task in between.
            setRefreshing(true);
            mLoading = true;
        }

        @Override
        public void doTaskInBackground() throws Exception {
            mTMDb = new TMDb("YOUR_TMDB_API_KEY");
            TMDbTv tmDbTv = mTMDb.getTvs();
            // The language comes from BaseFragment; mPage is read when the request is made.
            TvResult tvResult = tmDbTv.getSimilar(mTvId, getLanguage(), mPage);

            mResult = tvResult.getResults();
        }

        @Override
        public void onPostTaskSuccess() {
            // Results are appended even when the fragment is detached, but the view is only
            // updated, and the chain only goes on, while it is added.
            mTvList.addAll(mResult);
            if (isAdded()) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
                // From a fresh load, page 1 succeeds and 1 <= 2 starts page 2, page 2 starts page
                // 3, and page 3 ends the chain. A scroll-started page 4 ends at once, so each
                // later scroll adds exactly one page.
                if (mPage <= 2) {
                    mPage++;
                    mTask = new Refresh();
                    mTask.execute();
                } else {
                    mLoading = false;
                    setRefreshing(false);
                }
            }
        }

        @Override
        public void onPostTaskFailure(Exception e) {
            // The chain ends, and the next scroll asks for the page that failed.
            if (isAdded()) {
                mLoading = false;
                mPage--;
                setRefreshing(false);
            }
        }
    }

    /**
     * onAttach requires the host to implement this; it receives the tapped show.
     */
    public interface TvSimilarCallback {
        void onTvSelected(Tv tv);
    }
}
