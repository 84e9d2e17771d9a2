/*
 * Shows the cast of one TV show, given by its id, as a swipe-to-refresh grid in which each row has
 * a photo, a name and a character, and passes a tapped row's entry to the host activity. The
 * adapter reads a list held by the fragment, and the Refresh task fills it: in the background it
 * fetches the configuration and the credits, and on success it appends the cast. The instance is
 * retained, so the list, the latest task and the cached API objects outlive view recreation.
 * onCreateView starts a load only when there is no saved state or no task yet.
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
import com.pelrarix.tmdbapi.model.tv.Cast;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * A cast fragment representing a list of Items.
 */
public class TvCastsFragment extends BaseFragment {
    /**
     * Argument key under which newInstance stores the show id and onCreate reads it back.
     */
    public static final String TV_ID = "tv_id";

    private TvCastsCallback mListener;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipe;
    private int mTvId;

    private TMDb mTMDb;
    private TMDbConfiguration mTMDbConfiguration;
    private TMDbTv mTMDbTv;

    /**
     * The adapter reads this list on bind and Refresh appends to it. It is created once per
     * instance, so with the retained instance it survives view recreation.
     */
    private List<Cast> mCasts = new ArrayList<>();

    /**
     * Latest started load. It is null only before the first onCreateView, and the start-up check
     * relies on that.
     */
    private Refresh mTask;

    /**
     * Use this rather than the constructor, so the id travels in the arguments bundle that the
     * platform restores when it recreates the fragment.
     */
    public static TvCastsFragment newInstance(int tvId) {
        TvCastsFragment fragment = new TvCastsFragment();
        Bundle args = new Bundle();
        args.putInt(TV_ID, tvId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public TvCastsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this object across configuration changes, so the fields keep their values while
        // only the view is rebuilt.
        setRetainInstance(true);
        // Without arguments mTvId stays 0, and the task then requests credits for id 0.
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
        // A new adapter over the same list each time the view is built, so a rebuilt view shows
        // the retained entries at once.
        mRecyclerView.setAdapter(new TvCastsRecyclerViewAdapter());

        mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cleared, with the adapter told, and the running task cancelled before the new
                // task starts, because a task appends; otherwise a pull-to-refresh would duplicate
                // every cast entry.
                mCasts.clear();
                mRecyclerView.getAdapter().notifyDataSetChanged();
                mTask.cancel(true);
                mTask = new Refresh();
                mTask.execute();
            }
        });

        // A fresh start, or a restore whose new instance never loaded (the process was killed),
        // loads data; on recreation the retained fragment still holds the list, so the adapter
        // shows it without a new request.
        if (savedInstanceState == null || mTask == null){
            mCasts.clear();
            mTask = new Refresh();
            mTask.execute();
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, so item clicks can later call the listener without a type check.
        if (context instanceof TvCastsCallback) {
            mListener = (TvCastsCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement MovieCastsCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that clicks after detach do nothing instead of reaching the old activity.
        mListener = null;
    }

    public class TvCastsRecyclerViewAdapter extends RecyclerView.Adapter<TvCastsRecyclerViewAdapter.ViewHolder> {


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_tv_cast, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Stored on the holder on every bind, so the click listener reports whatever entry the
            // recycled holder shows now.
            holder.mCast = mCasts.get(position);
            // The URL is base URL + second profile size + profile path; for example, base B, sizes
            // [S0, S1] and path P give B+S1+P. mTMDbConfiguration is set before any entry is
            // appended and is never cleared, so it is non-null whenever a row binds.
            Picasso.with(holder.mView.getContext())
                    .load(mTMDbConfiguration.getBaseUrl() + mTMDbConfiguration.getProfileSizes()
                            .get(1) + holder.mCast.getProfilePath())
                    .fit()
                    .placeholder(R.drawable.no_poster_profile)
                    .into(holder.mProfileView);
            holder.mNameView.setText(holder.mCast.getName());
            holder.mCharacterView.setText(holder.mCast.getCharacter());

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // Notify the active callbacks interface (the activity, if the
                        // fragment is attached to one) that an item has been selected.
                        mListener.onTvCastSelected(holder.mCast);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Stays zero until the first load succeeds, so no row binds before the configuration
            // exists.
            return mCasts.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mProfileView;
            public final TextView mNameView;
            public final TextView mCharacterView;
            /**
             * Not final, because the same holder is rebound to other entries as it is recycled.
             */
            public Cast mCast;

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
        private List<Cast> mResult;

        public Refresh() {
            super(TvCastsFragment.this.getContext());
        }

        @Override
        public void onPreTask() {
            // Shows the spinner for both the first load and a pull-to-refresh.
            setRefreshing(true);
        }

        @Override
        public void doTaskInBackground() throws Exception {
            // The client, the configuration and the TV service are created on the first run and
            // reused by later refreshes because they live on the retained fragment. Only the
            // credits are fetched every time.
            if (mTMDb == null) {
                mTMDb = new TMDb("YOUR_TMDB_API_KEY");
            }

            if (mTMDbConfiguration == null) {
                mTMDbConfiguration = mTMDb.getConfiguration();
            }

            if(mTMDbTv == null) {
                mTMDbTv = mTMDb.getTvs();
            }

            // Requests credits for mTvId in the language from the base class and keeps only the
            // cast part.
            mResult = mTMDbTv.getCredits(mTvId, getLanguage()).getCast();
        }

        @Override
        public void onPostTaskSuccess() {
            // Appended even while detached, so the retained instance shows the data once a new
            // view is built. The adapter and the spinner are touched only while the fragment is
            // added.
            mCasts.addAll(mResult);
            if (isAdded()) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
                setRefreshing(false);
            }
        }

        @Override
        public void onPostTaskFailure(Exception e) {
            // Only stops the spinner. The list keeps what it held, which is empty after a refresh
            // has cleared it.
            if (isAdded()) {
                setRefreshing(false);
            }
        }
    }

    /**
     * Posted to the view's queue instead of being called directly, so the change runs on the UI
     * thread after pending view work such as the first layout.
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
     * Implemented by the host activity, which receives the cast entry of a tapped row.
     */
    public interface TvCastsCallback {
        void onTvCastSelected(Cast cast);
    }
}
