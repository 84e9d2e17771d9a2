/*
 * Lists the episodes of one season of a TV series in a grid that can be pulled to refresh, and
 * reports a tapped episode to the host activity. The series id and season number travel in the
 * fragment arguments and are read in onCreate. The Refresh task uses them to fetch the series and
 * then the season in the background. On success it appends the season's episodes to the list the
 * adapter reads and notifies it. Rows therefore appear only after a load has also set the API
 * client the adapter uses for image addresses. The host must implement TvEpisodesCallback, or
 * attaching fails.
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
import com.squareup.picasso.Picasso;

import info.movito.themoviedbapi.TmdbApi;
import info.movito.themoviedbapi.TmdbTV;
import info.movito.themoviedbapi.TmdbTvSeasons;
import info.movito.themoviedbapi.model.tv.TvEpisode;
import info.movito.themoviedbapi.model.tv.TvSeason;
import info.movito.themoviedbapi.model.tv.TvSeries;

import java.util.ArrayList;
import java.util.List;

public class TvEpisodesFragment extends BaseFragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    public static final String TV_ID = "tv_id";
    public static final String TV_SEASON_NUMBER = "tv_season_number";

    private SwipeRefreshLayout mSwipe;
    private RecyclerView mRecyclerView;

    /**
     * The last load started. It is null only before the first onCreateView, which is what the
     * reload check there tests, and the refresh handler cancels it before starting another.
     */
    private Refresh mTask;

    private TvEpisodesCallback mListener;
    /**
     * Shared with the adapter, which reads it by position. Loads only append, so every place that
     * starts a fresh load clears it first.
     */
    private List<TvEpisode> mTvEpisodeList = new ArrayList<>();

    /**
     * Written on the background thread by each load and read on the UI thread: the adapter takes
     * image sizes from this client's configuration, and a tap passes the series and season on.
     */
    private TmdbApi mTmdbApi;
    private TvSeries mTvSeries;
    private TvSeason mTvSeason;

    private int mTvId;
    private int mTvSeasonNumber;

    /**
     * Reset to 1 before every load. mLoading is true from onPreTask until the task ends while the
     * fragment is still added.
     */
    private int mPage = 1;
    private boolean mLoading = false;

    public TvEpisodesFragment() {
    }

    /**
     * Packs both ids into arguments, which the framework keeps when it recreates the fragment,
     * unlike fields set on a new instance.
     */
    public static TvEpisodesFragment newInstance(int tvId, int tvSeasonNumber) {
        TvEpisodesFragment fragment = new TvEpisodesFragment();
        Bundle args = new Bundle();
        args.putInt(TV_ID, tvId);
        args.putInt(TV_SEASON_NUMBER, tvSeasonNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance, with its list, clients and task, survives configuration changes, and only
        // the view is rebuilt over data already loaded.
        setRetainInstance(true);

        // Without arguments both ids keep their default of 0.
        if (getArguments() != null) {
            mTvId = getArguments().getInt(TV_ID);
            mTvSeasonNumber = getArguments().getInt(TV_SEASON_NUMBER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_grid, container, false);

        // Set the adapter
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        // A new adapter is made each time the view is built. It holds no data of its own, so it
        // shows whatever the retained list already contains.
        mRecyclerView.setAdapter(new TvSeasonsRecyclerViewAdapter());

        mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        mSwipe.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary,
                R.color.colorPrimaryDark);
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first keeps a pull to refresh from appending a second copy of the
                // season's episodes, because each load appends; the adapter is told at once, and
                // the running task is cancelled.
                mTvEpisodeList.clear();
                mRecyclerView.getAdapter().notifyDataSetChanged();
                mTask.cancel(true);
                mPage = 1;
                mTask = new Refresh();
                mTask.execute();
            }
        });

        // A saved state with an earlier load means a retained instance that already holds its
        // data, so only the first creation, or a restore after the process was killed, starts a
        // load.
        if (savedInstanceState == null || mTask == null) {
            mTvEpisodeList.clear();
            mPage = 1;
            mTask = new Refresh();
            mTask.execute();
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (!(context instanceof TvEpisodesCallback)) {
            throw new RuntimeException(context.toString() + " must implement TvEpisodesCallback");
        }
        mListener = (TvEpisodesCallback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Queues the change on the swipe layout's UI thread rather than applying it at once, both when
     * starting and when stopping the indicator.
     */
    private void setRefreshing(final boolean refreshing){
        mSwipe.post(new Runnable() {
            @Override
            public void run() {
                mSwipe.setRefreshing(refreshing);
            }
        });
    }

    private class TvSeasonsRecyclerViewAdapter extends RecyclerView.Adapter<TvSeasonsRecyclerViewAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_tv_episode, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Kept on the holder so the click handler reports the episode bound to this row, even
            // after the holder is reused and rebound.
            holder.mTvEpisode = mTvEpisodeList.get(position);

            // The address is the configuration's base URL, then the size at index 1 of its
            // backdrop sizes, then the episode's still path. The placeholder shows while the image
            // loads.
            Picasso.with(holder.mView.getContext())
                    .load(mTmdbApi.getConfiguration().getBaseUrl() +
                            mTmdbApi.getConfiguration().getBackdropSizes().get(1) + holder.mTvEpisode.getStillPath())
                    .placeholder(R.drawable.no_poster_profile)
                    .into(holder.mImageView);
            holder.mEpisodeNumberView.setText(String.format("Episode: %d", holder.mTvEpisode.getEpisodeNumber()));
            holder.mAirDateView.setText(String.format("Aired: %s", holder.mTvEpisode.getAirDate()));

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The series and season are the fragment's fields, so they come from the most
                    // recent load.
                    mListener.onTvEpisodeSelected(mTvSeries, mTvSeason, holder.mTvEpisode);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mTvEpisodeList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mImageView;
            public final TextView mEpisodeNumberView;
            public final TextView mAirDateView;
            public TvEpisode mTvEpisode;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mImageView = (ImageView) view.findViewById(R.id.poster);
                mEpisodeNumberView = (TextView) view.findViewById(R.id.episode_number);
                mAirDateView = (TextView) view.findViewById(R.id.air_date);
            }
        }
    }

    private class Refresh extends AbstractAsyncTask {
        // Fetched off the UI thread; added to the adapter's list on the UI thread.
        private List<TvEpisode> mResult;

        public Refresh() {
            super(getContext());
        }

        @Override
        public void onPreTask() {
            // Shows the indicator and marks a load in progress before the background work starts.
            setRefreshing(true);
            mLoading = true;
        }

        @Override
        public void doTaskInBackground() throws Exception {
            // Replaces the shared client on every load, so the adapter's image addresses come from
            // the newest client's configuration.
            mTmdbApi = new TmdbApi("YOUR_TMDB_API_KEY");
            TmdbTvSeasons tmdbTvSeasons = mTmdbApi.getTvSeasons();
            TmdbTV tmdbTV = mTmdbApi.getTvSeries();

            // Two requests, the series and then the season, both in the language from getLanguage.
            mTvSeries = tmdbTV.getSeries(mTvId, getLanguage());

            mTvSeason = tmdbTvSeasons.getSeason(mTvId, mTvSeasonNumber, getLanguage());
            // The episodes are appended to the list shared with the adapter in onPostTaskSuccess,
            // on the UI thread, where the adapter is told about the change.
            mResult = mTvSeason.getEpisodes();
        }

        @Override
        public void onPostTaskSuccess() {
            // Appended even when the fragment is not added, so a retained instance that lost its
            // view still shows the episodes when onCreateView builds the next adapter.
            mTvEpisodeList.addAll(mResult);
            // The view and the indicator are touched only while the fragment is added.
            if (isAdded()) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
                mLoading = false;
                setRefreshing(false);
            }
        }

        @Override
        public void onPostTaskFailure(Exception e) {
            // On failure the list keeps whatever it held, which after a pull to refresh is empty.
            // Only the loading flag and the indicator are reset.
            if (isAdded()) {
                mLoading = false;
                setRefreshing(false);
            }
        }
    }

    /**
     * Implemented by the host activity, as onAttach enforces.
     */
    public interface TvEpisodesCallback {
        void onTvEpisodeSelected(TvSeries tvSeries, TvSeason tvSeason, TvEpisode tvEpisode);
    }
}
