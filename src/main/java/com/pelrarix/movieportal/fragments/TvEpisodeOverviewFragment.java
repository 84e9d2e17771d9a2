/*
 * Shows one TV episode's name, air date and overview text above a list of its stills, loaded from
 * TMDb and reloadable with a swipe. The arguments carry the show, season and episode numbers.
 * Every onCreateView hides the content and starts a Refresh task. In the background the task
 * fetches the episode with its images and keeps both the episode and the TmdbApi client. On
 * success it appends the stills, fills in the text, shows the content, and hides the still list
 * when there are none. Tapping a still hands the whole list and the tapped position to the host
 * through TvEpisodeOverviewCallbacks.
 */
package com.pelrarix.movieportal.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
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
import info.movito.themoviedbapi.TmdbTvEpisodes;
import info.movito.themoviedbapi.model.Artwork;
import info.movito.themoviedbapi.model.tv.TvEpisode;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance covers one episode, given by the three ints read in onCreate.
 */
public class TvEpisodeOverviewFragment extends BaseFragment {

    public static final String TV_ID = "tv_id";
    public static final String TV_SEASON_NUMBER = "tv_season_number";
    public static final String TV_EPISODE_NUMBER = "tv_episode_number";

    private int mTvId;
    private int mTvSeasonNumber;
    private int mTvEpisodeNumber;

    private NestedScrollView mScroll;
    private TextView name, airdate, overview;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipe;

    private TvEpisodeOverviewCallbacks mListener;
    private Refresh mTask;

    /**
     * Each Refresh sets this in the background, and onPostTaskSuccess reads it for the three text
     * fields.
     */
    private TvEpisode mTvEpisode;
    private TmdbApi mTmdbApi;
    /**
     * It is an ArrayList because the callback passes this same object to the host, which therefore
     * sees a list that the next refresh clears.
     */
    private ArrayList<Artwork> mArtworkList = new ArrayList<>();

    public static TvEpisodeOverviewFragment newInstance(int id, int season_number, int episode_number) {
        TvEpisodeOverviewFragment fragment = new TvEpisodeOverviewFragment();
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
        setRetainInstance(true);

        if (getArguments() != null) {
            mTvId = getArguments().getInt(TV_ID);
            mTvSeasonNumber = getArguments().getInt(TV_SEASON_NUMBER);
            mTvEpisodeNumber = getArguments().getInt(TV_EPISODE_NUMBER);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_tv_episode_overview, container, false);

        name = (TextView) view.findViewById(R.id.name);
        overview = (TextView) view.findViewById(R.id.overview);
        airdate = (TextView) view.findViewById(R.id.air_date);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        mRecyclerView.setAdapter(new StillRecyclerViewAdapter());

        mScroll = (NestedScrollView) view.findViewById(R.id.scroll);
        // The content stays invisible until a successful load fills the text, so empty fields are
        // never shown; a failed first load leaves it hidden.
        mScroll.setVisibility(View.INVISIBLE);

        mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cleared, with the adapter told, and a task still running cancelled before each
                // new task, because the task appends the stills rather than replacing them.
                mArtworkList.clear();
                mRecyclerView.getAdapter().notifyDataSetChanged();
                mTask.cancel(true);

                mTask = new Refresh();
                mTask.execute();
            }
        });

        // Unlike the guests fragment, this loads on every view creation, including after a
        // configuration change, so a task still running is cancelled and the list cleared here
        // too.
        if (mTask != null) {
            mTask.cancel(true);
        }
        mArtworkList.clear();

        mTask = new Refresh();
        mTask.execute();

        return view;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the callback, or the attach fails with a
        // RuntimeException.
        if (!(context instanceof TvEpisodeOverviewCallbacks )) {
            throw new RuntimeException(context.toString()
                    + " must implement TvEpisodeOverviewCallbacks");
        }
        mListener = (TvEpisodeOverviewCallbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once this is null, clicks on stills do nothing.
        mListener = null;
    }

    /**
     * The call is posted to the swipe view so that setRefreshing runs on the UI thread, in order
     * with work already queued on that view.
     */
    private void setRefreshing(final boolean refreshing) {
        mSwipe.post(new Runnable() {
            @Override
            public void run() {
                mSwipe.setRefreshing(refreshing);
            }
        });
    }

    private class StillRecyclerViewAdapter extends RecyclerView.Adapter<StillRecyclerViewAdapter.ViewHolder> {

        public StillRecyclerViewAdapter() {}

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_backdrop, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Each still fills the width and takes the fixed backdrop_height; the resize below
            // uses the same height, so the decoded image matches the view.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.backdrop_height));

            // get the screen's width
            DisplayMetrics dm = new DisplayMetrics();
            // The screen width in pixels becomes the resize width; on a 1080 px wide screen with a
            // backdrop_height of 200 px, the still is decoded to 1080x200 and centre-cropped.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            holder.mArtwork = mArtworkList.get(position);

            holder.mArtworkView.setLayoutParams(params);

            // final instance for inner class
            final ProgressBar progressBar = holder.mProgressBar;

            // The URL is the configured base URL plus the second backdrop size plus the still's
            // file path.
            Picasso.with(holder.mView.getContext())
                    .load(mTmdbApi.getConfiguration().getBaseUrl()
                            + mTmdbApi.getConfiguration().getBackdropSizes().get(1)
                            + holder.mArtwork.getFilePath())
                    .resize(dm.widthPixels, getResources().getDimensionPixelSize(R.dimen.backdrop_height))
                    .centerCrop()
                    .into(holder.mArtworkView, new Callback() {
                        // Both outcomes hide the spinner, so a failed image does not leave it
                        // spinning.
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });

            // The click reports the position captured when the row was bound, together with the
            // full still list.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onBackdropSelected(mArtworkList, position);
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

            public Artwork mArtwork;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mArtworkView = (ImageView) view.findViewById(R.id.backdrop);
                mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
            }
        }
    }

    /**
     * The host activity implements this to open the tapped still within the full set of stills.
     */
    public interface TvEpisodeOverviewCallbacks {
        void onBackdropSelected(ArrayList<Artwork> artwork_collection, int selected_position);
    }

    /** Network Task **/
    private class Refresh extends AbstractAsyncTask {
        // Fetched off the UI thread; added to the adapter's list on the UI thread.
        private List<Artwork> mResult;

        public Refresh() {
            super(getContext());
        }

        @Override
        public void onPreTask() {
            setRefreshing(true);
        }

        @Override
        public void doTaskInBackground() throws Exception {
            // Every load makes a new client, and the adapter then uses it for image URLs.
            mTmdbApi = new TmdbApi("YOUR_TMDB_API_KEY");

            TmdbTvEpisodes tvEpisodes = mTmdbApi.getTvEpisodes();
            // EpisodeMethod.images asks for the episode's images rather than its credits; the
            // episode object is also kept for its text fields.
            mTvEpisode = tvEpisodes.getEpisode(mTvId,
                    mTvSeasonNumber,
                    mTvEpisodeNumber,
                    getLanguage(),
                    TmdbTvEpisodes.EpisodeMethod.images);

            // The stills are appended to the shared list on the UI thread, so it relies on the
            // caller clearing it first.
            mResult = mTvEpisode.getImages().getStills();
        }

        @Override
        public void onPostTaskSuccess() {
            // The stills are appended even while detached, because the instance is retained; the
            // view updates below need the fragment to be added.
            mArtworkList.addAll(mResult);
            if (isAdded()) {

                // The content is shown here for the first time once a load succeeds.
                mScroll.setVisibility(View.VISIBLE);

                name.setText(mTvEpisode.getName());
                airdate.setText(mTvEpisode.getAirDate());
                overview.setText(mTvEpisode.getOverview());

                mRecyclerView.getAdapter().notifyDataSetChanged();

                // Visibility is set on each success, so a later load that has stills shows a list
                // that an earlier empty load hid.
                if (mArtworkList.size() > 0) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                }

                setRefreshing(false);
            }
        }

        @Override
        public void onPostTaskFailure(Exception ex) {
            // After a failed refresh the earlier text stays and the still list is empty, because
            // onRefresh cleared it before the task started.
            if (isAdded()) {
                setRefreshing(false);
            }
        }

    }

}
