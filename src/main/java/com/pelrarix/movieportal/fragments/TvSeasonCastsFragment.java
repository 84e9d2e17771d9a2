/*
 * Lists the cast of one season of a TV series in a grid that can be pulled to refresh, and reports
 * a tapped cast member to the host activity. The series id and season number come from the
 * fragment arguments. The Refresh task asks for that season together with its credits in one
 * request, then appends the cast on the UI thread to the list the adapter reads. The adapter
 * builds profile image addresses from the client the task created, which is set before any cast is
 * appended. The host must implement TvSeasonCastsCallback.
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

public class TvSeasonCastsFragment extends BaseFragment {
    public static final String TV_ID = "tv_id";
    public static final String TV_SEASON_NUMBER = "tv_season_number";

    private SwipeRefreshLayout mSwipe;
    private RecyclerView mRecyclerView;

    /**
     * The last load started. It is null only until the first onCreateView starts one, and that is
     * what decides whether a saved state still needs a load.
     */
    private Refresh mTask;
    private TvSeasonCastsCallback mListener;
    /**
     * Read by the adapter by position. Each load appends to it, so it is cleared before every new
     * load.
     */
    private List<PersonCast> mPersonCastList = new ArrayList<>();

    /**
     * Set by every load on the background thread and read by the adapter for the image base URL
     * and profile sizes.
     */
    private TmdbApi tmdbApi;
    private int mTvId;
    private int mTvSeasonNumber;

    public TvSeasonCastsFragment() {
    }

    /**
     * The ids go into arguments so they are still there when the framework recreates the fragment.
     */
    public static TvSeasonCastsFragment newInstance(int tvId, int tvSeasonNumber) {
        TvSeasonCastsFragment fragment = new TvSeasonCastsFragment();
        Bundle args = new Bundle();
        args.putInt(TV_ID, tvId);
        args.putInt(TV_SEASON_NUMBER, tvSeasonNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps the cast list across configuration changes, which is why a
        // saved state skips the reload below unless the instance never loaded.
        setRetainInstance(true);

        // Missing arguments leave both ids at 0.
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
        // The adapter reads the retained list directly, so a rebuilt view shows cast already
        // loaded without a new request.
        mRecyclerView.setAdapter(new TvSeasonCastsRecyclerViewAdapter());

        mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each load appends, so the list is cleared first, the adapter told and the running
                // task cancelled, to stop a refresh from duplicating the cast.
                mPersonCastList.clear();
                mRecyclerView.getAdapter().notifyDataSetChanged();
                mTask.cancel(true);
                mTask = new Refresh();
                mTask.execute();
            }
        });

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

        // Checked at attach, so a host without the callback fails at once instead of on the first
        // tap.
        if (!(context instanceof TvSeasonCastsCallback)) {
            throw new RuntimeException(context.toString() + " must implement TvSeasonCastsCallback");
        }
        mListener = (TvSeasonCastsCallback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Queued on the swipe layout's UI thread rather than applied at once, both when starting and
     * when stopping the indicator.
     */
    private void setRefreshing(final boolean refreshing){
        mSwipe.post(new Runnable() {
            @Override
            public void run() {
                mSwipe.setRefreshing(refreshing);
            }
        });
    }

    public  class TvSeasonCastsRecyclerViewAdapter
            extends RecyclerView.Adapter<TvSeasonCastsRecyclerViewAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_tv_cast, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Stored on the holder so the click reports the member bound to this row, even after
            // the holder is reused and rebound.
            holder.mPersonCast = mPersonCastList.get(position);

            // The address joins the configuration's base URL, the size at index 1 of its profile
            // sizes and the member's profile path. Fit waits for the view to be measured and
            // resizes the image to it.
            Picasso.with(holder.mView.getContext())
                    .load(tmdbApi.getConfiguration().getBaseUrl() +
                            tmdbApi.getConfiguration().getProfileSizes().get(1) + holder.mPersonCast.getProfilePath())
                    .fit()
                    .placeholder(R.drawable.no_poster_profile)
                    .into(holder.mProfileView);
            holder.mNameView.setText(holder.mPersonCast.getName());
            holder.mCharacterView.setText(holder.mPersonCast.getCharacter());

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host is cleared in onDetach, so a tap while detached is ignored.
                    if (mListener != null) {
                        mListener.onTvSeasonCastSelected(holder.mPersonCast);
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

    private class Refresh extends AbstractAsyncTask {
        // Fetched off the UI thread; added to the adapter's list on the UI thread.
        private List<PersonCast> mResult;

        public Refresh() {
            super(getContext());
        }

        @Override
        public void onPreTask() {
            setRefreshing(true);
        }

        @Override
        public void doTaskInBackground() throws Exception {
            tmdbApi = new TmdbApi("YOUR_TMDB_API_KEY");
            TmdbTvSeasons tmdbTvSeasons = tmdbApi.getTvSeasons();

            // Asking with the credits method adds the credits to the season in the same request,
            // which is what getCredits reads next.
            TvSeason tvSeason = tmdbTvSeasons.getSeason(mTvId, mTvSeasonNumber, getLanguage(), TmdbTvSeasons.SeasonMethod.credits);
            mResult = tvSeason.getCredits().getCast();
        }

        @Override
        public void onPostTaskSuccess() {
            // Appended before the isAdded check, so a retained instance whose view is gone still
            // keeps the cast for the next view.
            mPersonCastList.addAll(mResult);
            // Only an added fragment has a view whose adapter and indicator can be updated.
            if (isAdded()) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
                setRefreshing(false);
            }
        }

        @Override
        public void onPostTaskFailure(Exception e) {
            // A failed load leaves the list as it was, which is empty after a refresh, and just
            // stops the indicator.
            if (isAdded()) {
                setRefreshing(false);
            }
        }
    }

    /**
     * Implemented by the host activity, as onAttach checks. It receives the tapped cast entry.
     */
    public interface TvSeasonCastsCallback {
        void onTvSeasonCastSelected(PersonCast cast);
    }
}
