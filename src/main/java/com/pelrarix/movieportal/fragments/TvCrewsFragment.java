/*
 * Lists the crew of one TV show, given by its id, in a swipe-to-refresh grid in which each row has
 * a photo, a name and a job, and hands a tapped row's entry to the host activity. Refresh fetches
 * the series with its credits in one background request and, on success, appends the crew to the
 * fragment's list, which the adapter reads. The fragment is retained, so the list and the last
 * task survive view recreation and a new load starts only on a fresh start or when no task exists.
 * The API client is replaced on every run, and the adapter reads the image configuration from it.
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
import info.movito.themoviedbapi.model.people.PersonCrew;
import info.movito.themoviedbapi.model.tv.TvSeries;

import java.util.ArrayList;
import java.util.List;

public class TvCrewsFragment extends BaseFragment {
    /**
     * Argument key shared by newInstance and onCreate for the show id.
     */
    public static final String TV_ID = "tv_id";

    private TvCrewsCallback mListener;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipe;
    private int mTvId;

    /**
     * Single source for the adapter. Refresh only appends to it, so every caller that starts a
     * task clears it first.
     */
    private List<PersonCrew> mPersonCrewList = new ArrayList<>();

    /**
     * Null until the first onCreateView, which is how the start-up check tells that no load has
     * happened in this instance.
     */
    private Refresh mTask;

    /**
     * Replaced at the start of every background run. It is set before any entry is appended, so
     * rows only bind once it exists.
     */
    private TmdbApi tmdbApi;

    /**
     * The id goes through the arguments bundle, which the platform restores with the fragment,
     * rather than through a constructor.
     */
    public static TvCrewsFragment newInstance(int tvId) {
        TvCrewsFragment fragment = new TvCrewsFragment();
        Bundle args = new Bundle();
        args.putInt(TV_ID, tvId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public TvCrewsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retention keeps the list, the task and the client across configuration changes; only the
        // view is rebuilt.
        setRetainInstance(true);
        if (getArguments() != null) {
            mTvId = getArguments().getInt(TV_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_grid, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        // A new adapter is built over the retained list, so existing entries show without a new
        // request.
        mRecyclerView.setAdapter(new TvCrewsRecyclerViewAdapter());

        mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cleared, with the adapter told, and the running task cancelled before the new
                // task starts because a task appends; without it a refresh would duplicate every
                // crew entry.
                mPersonCrewList.clear();
                mRecyclerView.getAdapter().notifyDataSetChanged();
                mTask.cancel(true);
                mTask = new Refresh();
                mTask.execute();
            }
        });

        // A fresh start, or a restore whose new instance never loaded (the process was killed),
        // loads data; on recreation the retained list is shown as is.
        if (savedInstanceState == null || mTask == null) {
            mPersonCrewList.clear();
            mTask = new Refresh();
            mTask.execute();
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the callback fails at attach time instead of on the first click.
        if (context instanceof TvCrewsCallback) {
            mListener = (TvCrewsCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement TvCrewsCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, clicks are ignored instead of reaching the old activity.
        mListener = null;
    }

    public class TvCrewsRecyclerViewAdapter extends RecyclerView.Adapter<TvCrewsRecyclerViewAdapter.ViewHolder> {


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_tv_crew, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Rebinding resets the stored entry, so a recycled holder's click always reports the
            // row it currently shows.
            holder.mPersonCrew = mPersonCrewList.get(position);
            // Image URL = configured base URL + second entry of the profile sizes + the entry's
            // profile path. With base B, sizes [S0, S1] and path P, Picasso loads B+S1+P and shows
            // the placeholder until it arrives.
            Picasso.with(holder.mView.getContext())
                    .load(tmdbApi.getConfiguration().getBaseUrl() + tmdbApi.getConfiguration().getProfileSizes()
                            .get(1) + holder.mPersonCrew.getProfilePath())
                    .fit()
                    .placeholder(R.drawable.no_poster_profile)
                    .into(holder.mProfileView);
            holder.mNameView.setText(holder.mPersonCrew.getName());
            holder.mJobView.setText(holder.mPersonCrew.getJob());

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // Notify the active callbacks interface (the activity, if the
                        // fragment is attached to one) that an item has been selected.
                        mListener.onTvCrewSelected(holder.mPersonCrew);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero before the first successful load, so binding never runs before tmdbApi is set.
            return mPersonCrewList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mProfileView;
            public final TextView mNameView;
            public final TextView mJobView;
            /**
             * Mutable, because bind overwrites it whenever the holder is reused.
             */
            public PersonCrew mPersonCrew;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mProfileView = (ImageView) view.findViewById(R.id.profile);
                mNameView = (TextView) view.findViewById(R.id.name);
                mJobView = (TextView) view.findViewById(R.id.job);
            }
        }
    }

    private class Refresh extends AbstractAsyncTask {
        // Fetched off the UI thread; added to the adapter's list on the UI thread.
        private List<PersonCrew> mResult;

        public Refresh() {
            super(TvCrewsFragment.this.getContext());
        }

        @Override
        public void onPreTask() {
            // Spinner on for the first load and for every pull-to-refresh.
            setRefreshing(true);
        }

        @Override
        public void doTaskInBackground() throws Exception {
            tmdbApi = new TmdbApi("YOUR_TMDB_API_KEY");

            TmdbTV tmdbTV = tmdbApi.getTvSeries();
            // Asks for the series in the base class's language with the credits method, so credits
            // come back in the same response, of which only the crew part is kept.
            TvSeries tvSeries = tmdbTV.getSeries(mTvId, getLanguage(), TmdbTV.TvMethod.credits);
            mResult = tvSeries.getCredits().getCrew();
        }

        @Override
        public void onPostTaskSuccess() {
            // Appended even when detached, so the retained list is up to date for the next view.
            // The UI is touched only while the fragment is added.
            mPersonCrewList.addAll(mResult);
            if (isAdded()) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
                setRefreshing(false);
            }
        }

        @Override
        public void onPostTaskFailure(Exception e) {
            // A failed load only hides the spinner and leaves the list as it was.
            if (isAdded()) {
                setRefreshing(false);
            }
        }
    }

    /**
     * Runs the spinner change through the view's queue on the UI thread, after already queued work
     * such as layout, from whichever thread calls it.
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
     * Host activities implement this to receive a tapped crew entry.
     */
    public interface TvCrewsCallback {
        void onTvCrewSelected(PersonCrew crew);
    }
}
