/*
 * Shows cast entries in a swipe-to-refresh grid in which each row has a photo, a name and a
 * character, and hands a tapped row's entry to the host activity. It is created with a show id, a
 * season number and an episode number, all three stored as arguments. The Refresh task requests
 * the season, given by show id and season number, with its credits, and appends the cast to a list
 * the adapter reads. The fragment is retained, so that list and the last task outlive view
 * recreation. A load starts on a fresh start or when no task exists, and a pull-to-refresh clears
 * the list and starts over.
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
import info.movito.themoviedbapi.TmdbTvSeasons;
import info.movito.themoviedbapi.model.people.PersonCast;
import info.movito.themoviedbapi.model.tv.TvSeason;

import java.util.ArrayList;
import java.util.List;

public class TvEpisodeCastsFragment extends BaseFragment {
    /**
     * Argument keys written by newInstance and read in onCreate.
     */
    public static final String TV_ID = "tv_id";
    public static final String TV_SEASON_NUMBER= "tv_season_number";
    public static final String TV_EPISODE_NUMBER = "tv_episode_number";

    private TvEpisodeCastsCallback mListener;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipe;
    private int mTvId;
    private int mTvSeasonNumber;
    private int mTvEpisodeNumber;

    /**
     * Read by the adapter on bind and appended to by Refresh; it lives as long as the retained
     * instance.
     */
    private List<PersonCast> mPersonCastList = new ArrayList<>();

    /**
     * Null only before the first onCreateView, which the start-up check uses to tell that nothing
     * has loaded yet.
     */
    private Refresh mTask;

    /**
     * Replaced by every background run. It is set before any entry is appended, so it exists
     * whenever a row binds.
     */
    private TmdbApi mTmdbApi;

    /**
     * Puts all three numbers into the arguments bundle, which the platform restores when it
     * recreates the fragment.
     */
    public static TvEpisodeCastsFragment newInstance(int tvId, int tvSeasonNumber, int tvEpisodeNumber) {
        TvEpisodeCastsFragment fragment = new TvEpisodeCastsFragment();
        Bundle args = new Bundle();
        args.putInt(TV_ID, tvId);
        args.putInt(TV_SEASON_NUMBER, tvSeasonNumber);
        args.putInt(TV_EPISODE_NUMBER, tvEpisodeNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public TvEpisodeCastsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the list, the task and the client through configuration
        // changes; only the view is rebuilt.
        setRetainInstance(true);
        // Without arguments all three numbers stay 0.
        if (getArguments() != null) {
            mTvId = getArguments().getInt(TV_ID);
            mTvSeasonNumber = getArguments().getInt(TV_SEASON_NUMBER);
            mTvEpisodeNumber = getArguments().getInt(TV_EPISODE_NUMBER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_grid, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        // Each rebuilt view gets a new adapter over the retained list, so earlier entries appear
        // at once.
        mRecyclerView.setAdapter(new TvSeasonCastsRecyclerViewAdapter());

        mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cleared, with the adapter told, and the running task cancelled before the new
                // task starts because a task appends; without it a refresh would duplicate every
                // entry.
                mPersonCastList.clear();
                mRecyclerView.getAdapter().notifyDataSetChanged();
                mTask.cancel(true);
                mTask = new Refresh();
                mTask.execute();
            }
        });

        // A fresh start, or a restore whose new instance never loaded (the process was killed),
        // loads data; on recreation the retained list is shown as is.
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
        // A host without the callback fails here instead of on the first click.
        if (context instanceof TvEpisodeCastsCallback) {
            mListener = (TvEpisodeCastsCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement TvEpisodeCastsCallback ");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the host reference, so clicks after detach are dropped.
        mListener = null;
    }

    public class TvSeasonCastsRecyclerViewAdapter extends RecyclerView.Adapter<TvSeasonCastsRecyclerViewAdapter.ViewHolder> {


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_tv_cast, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Set on every bind, so the click listener reports the entry the recycled holder shows
            // now.
            holder.mPersonCast = mPersonCastList.get(position);
            // The URL joins the base URL, the second profile size and the entry's profile path;
            // base B, sizes [S0, S1] and path P give B+S1+P. The placeholder shows until the image
            // loads.
            Picasso.with(holder.mView.getContext())
                    .load(mTmdbApi.getConfiguration().getBaseUrl() + mTmdbApi.getConfiguration().getProfileSizes()
                            .get(1) + holder.mPersonCast.getProfilePath())
                    .fit()
                    .placeholder(R.drawable.no_poster_profile)
                    .into(holder.mProfileView);
            holder.mNameView.setText(holder.mPersonCast.getName());
            holder.mCharacterView.setText(holder.mPersonCast.getCharacter());

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // Notify the active callbacks interface (the activity, if the
                        // fragment is attached to one) that an item has been selected.
                        mListener.onTvEpisodeCastSelected(holder.mPersonCast);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero until a load succeeds, so binding never runs without a client.
            return mPersonCastList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mProfileView;
            public final TextView mNameView;
            public final TextView mCharacterView;
            /**
             * Not final, because recycling rebinds the holder to other entries.
             */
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

    private class Refresh extends AbstractAsyncTask {
        // Fetched off the UI thread; added to the adapter's list on the UI thread.
        private List<PersonCast> mResult;

        public Refresh() {
            super(TvEpisodeCastsFragment.this.getContext());
        }

        @Override
        public void onPreTask() {
            // Turns the spinner on for the first load and for each refresh.
            setRefreshing(true);
        }

        @Override
        public void doTaskInBackground() throws Exception {
            // A new client for each run. The adapter later reads the image configuration from
            // whichever client the latest run created.
            mTmdbApi = new TmdbApi("YOUR_TMDB_API_KEY");

            TmdbTvSeasons tmdbTvSeasons = mTmdbApi.getTvSeasons();
            // Requests the season given by show id and season number in the base class's language,
            // with credits in the same response, and keeps only the cast part.
            TvSeason tvSeason = tmdbTvSeasons.getSeason(mTvId, mTvSeasonNumber, getLanguage(), TmdbTvSeasons.SeasonMethod.credits);
            mResult = tvSeason.getCredits().getCast();
        }

        @Override
        public void onPostTaskSuccess() {
            // Appended even when detached, so the retained list is current for the next view. The
            // adapter and the spinner are touched only while the fragment is added.
            mPersonCastList.addAll(mResult);
            if (isAdded()) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
                setRefreshing(false);
            }
        }

        @Override
        public void onPostTaskFailure(Exception e) {
            // A failed load only stops the spinner, and the list keeps its entries, which are none
            // after a refresh cleared it.
            if (isAdded()) {
                setRefreshing(false);
            }
        }
    }

    /**
     * Goes through the view's queue, so the spinner change runs on the UI thread after queued view
     * work such as the first layout.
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
     * Implemented by the host activity to receive a tapped cast entry.
     */
    public interface TvEpisodeCastsCallback {
        void onTvEpisodeCastSelected(PersonCast cast);
    }
}
