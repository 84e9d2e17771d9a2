/*
 * Lists the seasons of one TV show, chosen by the id in the arguments. Refresh lazily builds the
 * TMDb client, configuration, TV service and show, keeping each in retained fields so later runs
 * reuse them. It then reads the show's seasons, and its success step appends them to mTvSeasons
 * and notifies the adapter. The adapter binds each season's poster, number and air date. A tap
 * passes the show and the season to the host, which must implement TvSeasonsCallback.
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
import com.pelrarix.tmdbapi.TMDbConfiguration;
import com.pelrarix.tmdbapi.TMDbTv;
import com.pelrarix.tmdbapi.model.Tv;
import com.pelrarix.tmdbapi.model.TvSeason;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class TvSeasonsFragment extends BaseFragment {
    /**
     * Argument key for the show id, written by newInstance and read in onCreate.
     */
    public static final String TV_ID = "tv_id";

    private TMDb mTMDb;
    private TMDbTv mTMDbTv;
    /**
     * onBindViewHolder reads this for image URLs. That holds up because seasons are only added
     * after a run has fetched it.
     */
    private TMDbConfiguration mTMDbConfiguration;

    private int mTvId;
    private Tv mTv;
    /**
     * Grows only in onPostTaskSuccess; each start path in onCreateView clears it first.
     */
    private List<TvSeason> mTvSeasons = new ArrayList<>();

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipe;
    private Refresh mTask;

    private TvSeasonsCallback mListener;

    public static TvSeasonsFragment newInstance(int tvId) {
        TvSeasonsFragment fragment = new TvSeasonsFragment();
        Bundle args = new Bundle();
        args.putInt(TvSeasonsFragment.TV_ID, tvId);
        fragment.setArguments(args);
        return fragment;
    }

    public TvSeasonsFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps mTask, mTv, the TMDb objects and mTvSeasons across configuration
        // changes, which the savedInstanceState check in onCreateView relies on.
        setRetainInstance(true);
        if (getArguments() != null) {
            mTvId = getArguments().getInt(TvSeasonsFragment.TV_ID);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_grid, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mRecyclerView.setAdapter(new TvSeasonsRecyclerViewAdapter());
        mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        // The refresh spinner cycles through these three colors.
        mSwipe.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is emptied, the adapter told and the running task cancelled before
                // reloading, because the task appends to it. Without
                // this, each refresh would duplicate every season.
                mTvSeasons.clear();
                mRecyclerView.getAdapter().notifyDataSetChanged();
                mTask.cancel(true);
                mTask = new Refresh();
                mTask.execute();
            }
        });
        // A load starts on a fresh start, or on a restore whose new instance never loaded (the
        // process was killed). After a recreation the retained list is still filled, and the new
        // adapter reads it directly.
        if (savedInstanceState == null || mTask == null) {
            mTvSeasons.clear();
            mTask = new Refresh();
            mTask.execute();
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails at attach time, so the click listener can call mListener without a type check;
        // onDetach clears it.
        if (context instanceof TvSeasonsCallback) {
            mListener = (TvSeasonsCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement TvSeasonsCallback");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The change is queued on mSwipe, so it runs on the UI thread after any work already pending
     * for that view.
     */
    private void setRefreshing(final boolean refreshing) {
        mSwipe.post(new Runnable() {
            @Override
            public void run() {
                mSwipe.setRefreshing(refreshing);
            }
        });
    }


    public interface TvSeasonsCallback {
        /**
         * Receives the cached show together with the tapped season.
         */
        void onTvSeasonSelected(Tv Tv, TvSeason tvSeason);
    }

    private class TvSeasonsRecyclerViewAdapter extends RecyclerView.Adapter<TvSeasonsRecyclerViewAdapter.ViewHolder> {
        public TvSeasonsRecyclerViewAdapter() {}

        @Override
        public TvSeasonsRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TvSeasonsRecyclerViewAdapter.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_tv_season, parent, false));
        }

        @Override
        public void onBindViewHolder(final TvSeasonsRecyclerViewAdapter.ViewHolder holder, int position) {
            // The holder keeps the season, so the click listener reads whatever season the
            // recycled holder currently shows rather than a captured position.
            holder.mTvSeason = mTvSeasons.get(position);

            Picasso.with(holder.mView.getContext())
                    .load(mTMDbConfiguration.getBaseUrl() + mTMDbConfiguration.getPosterSizes().get(1) + holder.mTvSeason.getPosterPath())
                    .placeholder(R.drawable.no_poster_profile)
                    .fit()
                    .into(holder.mImageView);

            // A season numbered 2 is shown as "Season: 2".
            holder.mSeasonNumberView.setText(String.format("Season: %d", holder.mTvSeason.getSeasonNumber()));
            holder.mAirDateView.setText(String.format("Aired: %s", holder.mTvSeason.getAirDate()));

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onTvSeasonSelected(mTv, holder.mTvSeason);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mTvSeasons.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mImageView;
            public final TextView mSeasonNumberView;
            public final TextView mAirDateView;
            public TvSeason mTvSeason;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mImageView = (ImageView) view.findViewById(R.id.poster);
                mSeasonNumberView = (TextView) view.findViewById(R.id.season_number);
                mAirDateView = (TextView) view.findViewById(R.id.air_date);
            }
        }
    }

    private class Refresh extends AbstractAsyncTask {
        // Fetched off the UI thread; added to the adapter's list on the UI thread.
        private List<TvSeason> mResult;
        public Refresh() {
            super(getContext());
        }
        @Override
        public void onPreTask() {
            setRefreshing(true);
        }

        @Override
        public void doTaskInBackground() throws Exception{
            // Each of the four steps runs only while its field is null. A failure part way keeps
            // the earlier results, and the next run resumes at the first missing one.
            if (mTMDb == null) {
                mTMDb = new TMDb("YOUR_TMDB_API_KEY");
            }

            if (mTMDbConfiguration == null) {
                mTMDbConfiguration = mTMDb.getConfiguration();
            }

            if (mTMDbTv == null) {
                mTMDbTv = mTMDb.getTvs();
            }

            // The show is fetched once, in the language from getLanguage(); refreshes reuse this
            // same object, so they return the same seasons.
            if (mTv == null) {
                mTv = mTMDbTv.getTv(mTvId, getLanguage());
            }

            // The seasons are appended on success, so callers must clear mTvSeasons first. Both
            // start paths in onCreateView do.
            mResult = mTv.getSeasons();
        }

        @Override
        public void onPostTaskSuccess() {
            // Appended before the isAdded check, so the retained list is complete even with no
            // view attached, and the next view's adapter reads it.
            mTvSeasons.addAll(mResult);
            if (isAdded()) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
                setRefreshing(false);
            }
        }

        @Override
        public void onPostTaskFailure(Exception e) {
            // Only the spinner stops; after a pull, the list stays as the refresh left it,
            // cleared.
            if (isAdded()) {
                setRefreshing(false);
            }
        }
    }
}
