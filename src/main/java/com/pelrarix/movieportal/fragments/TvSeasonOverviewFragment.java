/*
 * Shows one TV season's name, air date, overview text and its posters, fetched from TMDb by the
 * show id and season number passed as arguments. onCreateView builds the views and starts a
 * Refresh task. The task's background step loads the season with its images once, and its success
 * step copies the posters into mArtworkList and fills the text views. The instance is retained, so
 * a recreated view reuses the stored season instead of fetching it again. Tapping a poster hands
 * the whole list and the tapped index to the hosting context, which must implement
 * TvSeasonOverviewCallbacks.
 */
package com.pelrarix.movieportal.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrarix.movieportal.R;
import com.pelrarix.movieportal.core.AbstractAsyncTask;
import com.pelrarix.movieportal.core.BaseFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import info.movito.themoviedbapi.TmdbApi;
import info.movito.themoviedbapi.TmdbTvSeasons;
import info.movito.themoviedbapi.model.Artwork;
import info.movito.themoviedbapi.model.tv.TvSeason;

import java.util.ArrayList;
import java.util.List;

public class TvSeasonOverviewFragment extends BaseFragment {
    /**
     * Argument keys that onCreate reads back; newInstance fills them.
     */
    public static final String TV_ID = "tv_id";
    public static final String SEASON_NUMBER = "season_number";

    private TmdbApi tmdbApi;
    private int mTvId;
    private int mTvSeasonNumber;
    private TvSeason mTvSeason;
    /**
     * Backs the poster adapter; it only grows, always on the UI thread in onPostTaskSuccess.
     */
    private ArrayList<Artwork> mArtworkList = new ArrayList<>();

    private TextView name, overview, airdate;
    private ImageView poster;
    private RecyclerView mRecyclerView;
    private NestedScrollView mScroll;
    private SwipeRefreshLayout mSwipe;
    private Refresh mTask;

    private TvSeasonOverviewCallbacks mListener;

    /**
     * Both ids go into the argument bundle so they survive when the system recreates the fragment
     * through the empty constructor.
     */
    public static TvSeasonOverviewFragment newInstance(int tvId, int tvSeasonNumber) {
        TvSeasonOverviewFragment fragment = new TvSeasonOverviewFragment();
        Bundle args = new Bundle();
        args.putInt(TvSeasonOverviewFragment.TV_ID, tvId);
        args.putInt(TvSeasonOverviewFragment.SEASON_NUMBER, tvSeasonNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public TvSeasonOverviewFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps mTvSeason, tmdbApi and mArtworkList across configuration changes, so the
        // Refresh started by the next onCreateView skips the network call.
        setRetainInstance(true);
        // Without arguments both ids stay 0.
        if (getArguments() != null) {
            mTvId = getArguments().getInt(TvSeasonOverviewFragment.TV_ID);
            mTvSeasonNumber = getArguments().getInt(TvSeasonOverviewFragment.SEASON_NUMBER);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_tv_season_overview, container, false);

        name = (TextView) view.findViewById(R.id.name);
        overview = (TextView) view.findViewById(R.id.overview);
        airdate = (TextView) view.findViewById(R.id.air_date);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        mRecyclerView.setAdapter(new BackdropRecyclerViewAdapter());

        mScroll = (NestedScrollView) view.findViewById(R.id.scroll);
        // Stays hidden until the first successful load fills the texts, so an empty layout is
        // never shown.
        mScroll.setVisibility(View.INVISIBLE);
        mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);

        // A pull starts another Refresh. Once mTvSeason is set, that task fetches nothing and only
        // redraws the stored season and posters.
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mTask = new Refresh();
                mTask.execute();
            }
        });
        // Runs on every view creation, including after a configuration change, because the new
        // views must be filled from the retained data.
        mTask = new Refresh();
        mTask.execute();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails at attach time, so poster taps need no type check; onDetach clears mListener
        // again.
        if (context instanceof TvSeasonOverviewCallbacks) {
            mListener = (TvSeasonOverviewCallbacks) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement TvSeasonOverviewCallbacks");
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


    public interface TvSeasonOverviewCallbacks {
        /**
         * selectedIndex is the adapter position of the tapped poster within artworks.
         */
        void onPosterSelected(ArrayList<Artwork> artworks, int selectedIndex);
    }

    private class Refresh extends AbstractAsyncTask {
        // Fetched off the UI thread; added to the adapter's list on the UI thread.
        private List<Artwork> mResult = new ArrayList<>();
        public Refresh() {
            super(getContext());
        }
        @Override
        public void onPreTask() {
            setRefreshing(true);
        }

        @Override
        public void doTaskInBackground() throws Exception{
            // Only a run that finds no season contacts TMDb. If getSeason throws, mTvSeason stays
            // null and the next refresh retries. This is also the only place tmdbApi is set, and
            // the adapter needs it to build image URLs.
            if (mTvSeason == null) {
                tmdbApi = new TmdbApi("YOUR_TMDB_API_KEY");
                TmdbTvSeasons tvSeasons = tmdbApi.getTvSeasons();
                // SeasonMethod.images asks for the season's images along with its details, which
                // is what getImages() reads below.
                mTvSeason = tvSeasons.getSeason(mTvId, mTvSeasonNumber, getLanguage(),
                        TmdbTvSeasons.SeasonMethod.images);
                // Posters are appended on success and not replaced; this is reached only while
                // mTvSeason is null, so each poster is added once.
                mResult = mTvSeason.getImages().getPosters();
            }

        }

        @Override
        public void onPostTaskSuccess() {
            // Done before the isAdded check, so the retained list is complete even when the result
            // arrives with no view attached; the next view's adapter then reads it.
            mArtworkList.addAll(mResult);
            if (isAdded()) {
                mScroll.setVisibility(View.VISIBLE);
                name.setText(mTvSeason.getName());
                airdate.setText(mTvSeason.getAirDate());
                overview.setText(mTvSeason.getOverview());
                mRecyclerView.getAdapter().notifyDataSetChanged();

                // A season with zero posters sets the list to GONE so it takes no space; with
                // three posters it becomes visible.
                if (mArtworkList.size() > 0) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                }
                setRefreshing(false);
            }
        }

        @Override
        public void onPostTaskFailure(Exception e) {
            // Only the spinner stops; the scroll view keeps its state, so it stays invisible if
            // nothing has loaded yet.
            if (isAdded()) {
                setRefreshing(false);
            }
        }
    }

    private class BackdropRecyclerViewAdapter extends RecyclerView.Adapter<BackdropRecyclerViewAdapter.ViewHolder> {
        public BackdropRecyclerViewAdapter() {}

        @Override
        public BackdropRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BackdropRecyclerViewAdapter.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_poster_profile, parent, false));
        }

        @Override
        public void onBindViewHolder(final BackdropRecyclerViewAdapter.ViewHolder holder, final int position) {
            // Every cell gets the same fixed poster size from the dimension resources, plus a
            // 4-pixel margin on each side.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.poster_width),
                    getResources().getDimensionPixelSize(R.dimen.poster_height));
            params.setMargins(4, 4, 4, 4);

            holder.mArtwork = mArtworkList.get(position);
            holder.mArtworkView.setLayoutParams(params);
            final ProgressBar progressBar = holder.mProgressBar;

            // The URL joins the configured base URL, the third entry (index 2) of the configured
            // poster sizes and the artwork's file path.
            Picasso.with(holder.mView.getContext())
                    .load(tmdbApi.getConfiguration().getBaseUrl() + tmdbApi.getConfiguration().getPosterSizes().get(2) +
                            holder.mArtwork.getFilePath())
                    .fit()
                    .into(holder.mArtworkView, new Callback() {
                        @Override
                        public void onSuccess() {
                            // The progress bar is hidden on both outcomes, so a failed image
                            // leaves the cell empty instead of spinning forever.
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mListener is null after onDetach, so a tap between detach and view teardown
                    // is ignored.
                    if (mListener != null) {
                        // Notify the active callbacks interface (the activity, if the
                        // fragment is attached to one) that an item has been selected.
                        mListener.onPosterSelected(mArtworkList, position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mArtworkList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mArtworkView;
            public final ProgressBar mProgressBar;
            /**
             * Reassigned on each bind, because RecyclerView reuses holders for different
             * positions.
             */
            public Artwork mArtwork;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mArtworkView = (ImageView) view.findViewById(R.id.poster_profile);
                mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
            }
        }
    }
}
