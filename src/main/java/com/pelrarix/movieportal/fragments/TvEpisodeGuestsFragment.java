/*
 * Shows the guest stars of one TV episode as a list that loads from TMDb and can be reloaded with
 * a swipe. newInstance puts the show id, season and episode into the arguments, and onCreate reads
 * them back. onCreateView builds the list and swipe views and starts a Refresh task. In the
 * background the task fetches the episode's credits and stores the TmdbApi client, which the
 * adapter later reads to build profile image URLs. On success it appends the guests to the shared
 * list and tells the adapter, and a tap on a row is passed to the host activity through
 * TvEpisodeGuestsCallback.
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
import info.movito.themoviedbapi.TmdbTvEpisodes;
import info.movito.themoviedbapi.model.people.PersonCast;
import info.movito.themoviedbapi.model.tv.TvEpisode;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance shows a single episode, identified by the three ints read from its arguments in
 * onCreate.
 */
public class TvEpisodeGuestsFragment extends BaseFragment {

    /**
     * These keys are read back in onCreate; if the two sides differ, getInt returns the Bundle
     * default of 0 for that field.
     */
    public static final String TV_ID = "tv_id";
    public static final String TV_SEASON_NUMBER = "tv_season_number";
    public static final String TV_EPISODE_NUMBER = "tv_episode_number";

    private int mTvId;
    private int mTvSeasonNumber;
    private int mTvEpisodeNumber;

    private TvEpisodeGuestsCallback mListener;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipe;

    /**
     * Holds the task that is loading now; it stays null until the first onCreateView, and the load
     * check there tests that.
     */
    private Refresh mTask;

    /**
     * Each Refresh sets this in the background, and the adapter reads it to build image URLs; rows
     * are bound only after a successful task has filled the list, so it is set by then.
     */
    private TmdbApi mTmdbApi;
    /**
     * Read by the adapter and changed by the tasks; it is cleared in onCreateView and onRefresh
     * and appended in onPostTaskSuccess.
     */
    private List<PersonCast> mPersonCastList = new ArrayList<>();

    /**
     * The ids go into the arguments Bundle rather than a constructor so the framework can recreate
     * the fragment with the same values.
     */
    public static TvEpisodeGuestsFragment newInstance(int id, int season_number, int episode_number) {
        TvEpisodeGuestsFragment fragment = new TvEpisodeGuestsFragment();
        Bundle args = new Bundle();
        args.putInt(TV_ID, id);
        args.putInt(TV_SEASON_NUMBER, season_number);
        args.putInt(TV_EPISODE_NUMBER, episode_number);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps mPersonCastList and mTmdbApi across configuration changes,
        // which is why onCreateView only loads when there is no saved state or no earlier load.
        setRetainInstance(true);

        // With no arguments all three ids keep their default of 0, and the task asks for episode 0
        // of season 0 of show 0.
        if (getArguments() != null) {
            mTvId = getArguments().getInt(TV_ID);
            mTvSeasonNumber = getArguments().getInt(TV_SEASON_NUMBER);
            mTvEpisodeNumber = getArguments().getInt(TV_EPISODE_NUMBER);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout must hold a RecyclerView with id list and a SwipeRefreshLayout with id swipe,
        // since both are used straight away below.
        View view = inflater.inflate(R.layout.fragment_grid, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        // The adapter reads mPersonCastList from the fragment directly, so nothing is passed to it
        // here.
        mRecyclerView.setAdapter(new TvEpisodeGuestsRecyclerViewAdapter());

        mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing before the new task runs keeps the list from holding two copies of the
                // guests, since the task appends rather than replaces; the adapter is told at once,
                // and the running task is cancelled.
                mPersonCastList.clear();
                mRecyclerView.getAdapter().notifyDataSetChanged();
                mTask.cancel(true);

                mTask = new Refresh();
                mTask.execute();
            }
        });

        // After a configuration change the retained list is reused instead of fetched again; a
        // fresh fragment, or one restored after the process was killed, starts one load.
        if (savedInstanceState == null || mTask == null) {
            mPersonCastList.clear();

            mTask = new Refresh();
            mTask.execute();
        }

        return view;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the callback makes the attach fail with a
        // RuntimeException.
        if (!(context instanceof TvEpisodeGuestsCallback )) {
            throw new RuntimeException(context.toString()
                    + " must implement TvEpisodeGuestsCallback  ");
        }
        mListener = (TvEpisodeGuestsCallback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, clicks find a null listener and are ignored by the check in the click
        // handler.
        mListener = null;
    }

    /**
     * The change is posted to the swipe view's message queue instead of being made at once, so it
     * runs on the UI thread after work already queued there.
     */
    private void setRefreshing(final boolean refreshing) {
        mSwipe.post(new Runnable() {
            @Override
            public void run() {
                mSwipe.setRefreshing(refreshing);
            }
        });
    }

    public class TvEpisodeGuestsRecyclerViewAdapter extends RecyclerView.Adapter<TvEpisodeGuestsRecyclerViewAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_tv_cast, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // The holder keeps its bound person, so the click handler reports whoever the row
            // shows at click time, even after the holder is rebound.
            holder.mPersonCast = mPersonCastList.get(position);

            // The URL is the configured base URL plus the second profile size plus the person's
            // profile path; fit() scales the image to the ImageView, and the placeholder shows
            // until it loads.
            Picasso.with(holder.mView.getContext())
                    .load(mTmdbApi.getConfiguration().getBaseUrl()
                            + mTmdbApi.getConfiguration().getProfileSizes().get(1)
                            + holder.mPersonCast.getProfilePath())
                    .fit()
                    .placeholder(R.drawable.no_poster_profile)
                    .into(holder.mProfileView);

            holder.mNameView.setText(holder.mPersonCast.getName());
            holder.mCharacterView.setText(holder.mPersonCast.getCharacter());

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onTvEpisodeGuestSelected(holder.mPersonCast);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return mPersonCastList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mProfileView;
            public final TextView mNameView;
            public final TextView mCharacterView;

            public PersonCast mPersonCast;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mProfileView = (ImageView) view.findViewById(R.id.profile);
                mNameView = (TextView) view.findViewById(R.id.name);
                mCharacterView = (TextView) view.findViewById(R.id.character);
            }
        }
    }

    /**
     * The host activity implements this to react when a guest row is tapped.
     */
    public interface TvEpisodeGuestsCallback {
        void onTvEpisodeGuestSelected(PersonCast guest);
    }

    /** Network Task **/
    private class Refresh extends AbstractAsyncTask {
        // Fetched off the UI thread; added to the adapter's list on the UI thread.
        private List<PersonCast> mResult;

        public Refresh() {
            super(getContext());
        }

        @Override
        public void onPreTask() {
            // Shows the spinner before the background work starts.
            setRefreshing(true);
        }

        @Override
        public void doTaskInBackground() throws Exception {
            // Every load makes a new client, replacing the one the adapter reads.
            mTmdbApi = new TmdbApi("YOUR_TMDB_API_KEY");

            TmdbTvEpisodes tvEpisodes = mTmdbApi.getTvEpisodes();
            // EpisodeMethod.credits asks for the episode's credits along with it, in the language
            // that getLanguage() returns.
            TvEpisode tvEpisode = tvEpisodes.getEpisode(mTvId,
                    mTvSeasonNumber,
                    mTvEpisodeNumber,
                    getLanguage(),
                    TmdbTvEpisodes.EpisodeMethod.credits);

            // Appended to the shared list on success, on the UI thread; the caller clears it first.
            mResult = tvEpisode.getCredits().getGuestStars();
        }

        @Override
        public void onPostTaskSuccess() {
            // The list is appended even if the fragment is detached, because the instance is
            // retained; only the view updates need the fragment to be added.
            mPersonCastList.addAll(mResult);
            if (isAdded()) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
                setRefreshing(false);
            }
        }

        @Override
        public void onPostTaskFailure(Exception ex) {
            // On failure the list stays as the caller cleared it, so a failed load or refresh
            // shows no guests.
            if (isAdded()) {
                setRefreshing(false);
            }
        }

    }

}
