/*
 * Shows one TV show's details from TMDb and lets a signed-in user rate it, favorite it or add it
 * to a watchlist. A background Refresh task builds the TMDb services on demand, fetches videos,
 * backdrops, credits, external ids, account states and the show, and then binds them to the views
 * on the UI thread. The services and the results are kept in fields and reused by later refreshes
 * and by the menu and rating tasks, and setRetainInstance keeps them across configuration changes.
 * The options menu and the rating card follow mAccountStates, and the host activity gets share,
 * external-link and backdrop events through TvOverviewCallbacks.
 */
package com.pelrarix.movieportal.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrarix.movieportal.R;
import com.pelrarix.movieportal.TvActivity;
import com.pelrarix.movieportal.core.AbstractAsyncTask;
import com.pelrarix.movieportal.core.BaseFragment;
import com.pelrarix.tmdbapi.TMDb;
import com.pelrarix.tmdbapi.TMDbAccount;
import com.pelrarix.tmdbapi.TMDbConfiguration;
import com.pelrarix.tmdbapi.TMDbTv;
import com.pelrarix.tmdbapi.model.AccountStates;
import com.pelrarix.tmdbapi.model.ExternalIds;
import com.pelrarix.tmdbapi.model.Genre;
import com.pelrarix.tmdbapi.model.ProductionCompany;
import com.pelrarix.tmdbapi.model.Tv;
import com.pelrarix.tmdbapi.model.Video;
import com.pelrarix.tmdbapi.model.VideoResult;
import com.pelrarix.tmdbapi.model.image.Image;
import com.pelrarix.tmdbapi.model.image.ImageType;
import com.pelrarix.tmdbapi.model.tv.Credits;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Retained fragment whose network work runs in Refresh and in AbstractAsyncTask instances. All of
 * those read and write the fields below.
 */
public class TvOverviewFragment extends BaseFragment {

    /**
     * Argument key that newInstance writes and onCreate reads back.
     */
    private final static String TV_ID = "tv_id";

    /**
     * The Refresh task started most recently. Each swipe replaces it with a new one.
     */
    private Refresh mTask;
    /**
     * TMDb id of the show. It stays 0 when the fragment has no arguments.
     */
    private int mTvId;
    /**
     * Host activity, set in onAttach and cleared in onDetach. The backdrop click handler checks it
     * for null before use.
     */
    private TvOverviewCallbacks mListener;

    /**
     * TMDb client and its services, each created on first need in a background task and reused
     * after that. Every task checks for null before creating one.
     */
    private TMDb mTMDb;
    private TMDbConfiguration mTMDbConfiguration;
    private TMDbAccount mTMDbAccount;
    /**
     * Besides being the TV service, a non-null value means the one-time fetch of videos,
     * backdrops, credits and external ids has already run.
     */
    private TMDbTv mTMDbTv;

    /**
     * The user's favorite, watchlist and rating state for this show. It is fetched only while a
     * session exists, and it decides whether the menu items and the rating card are shown.
     */
    private AccountStates mAccountStates;
    private Credits mCredits;
    /**
     * Shared with BackdropRecyclerViewAdapter, which reads it directly. It holds video entries
     * first and then backdrops, and it is appended to only on the UI thread in
     * Refresh.onPostExecute.
     */
    private ArrayList<Image> mBackdrops = new ArrayList<>();
    /**
     * Show details, fetched once by the first Refresh. Later refreshes reuse them.
     */
    private Tv mTv;
    private ExternalIds mExternalIds;

    private NestedScrollView mScroll;
    private SwipeRefreshLayout mSwipe;
    private CardView mRatingCard;
    private RecyclerView mRecyclerView;
    private ImageView poster;
    private TextView name;
    private TextView originalName;
    private TextView firstAirDate;
    private TextView lastAirDate;
    private TextView genre;
    private TextView homepage;
    private TextView overview;
    private RatingBar rating;
    private TextView vote;
    private TextView productionCompanies;

    private ImageView googleSearch;
    private ImageView imdb;
    private ImageView wiki;
    private ImageView youtube;

    /**
     * Maps the clicked icon's id to an ExternalType and hands the show and its external ids to the
     * host. Both stay null until the first Refresh has finished.
     */
    private View.OnClickListener OnExternalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.google_search:
                    mListener.onExternalClicked(TvActivity.ExternalType.GOOGLE_SEARCH, mTv, mExternalIds);
                    break;
                case R.id.youtube:
                    mListener.onExternalClicked(TvActivity.ExternalType.YOUTUBE, mTv, mExternalIds);
                    break;
                case R.id.imdb:
                    mListener.onExternalClicked(TvActivity.ExternalType.IMDB, mTv, mExternalIds);
                    break;
                case R.id.wiki:
                    mListener.onExternalClicked(TvActivity.ExternalType.WIKI, mTv, mExternalIds);
                    break;
            }
        }
    };

    public TvOverviewFragment() {
    }

    /**
     * The id travels in the arguments Bundle, so the platform can rebuild the fragment with it.
     */
    public static TvOverviewFragment newInstance(int tvId) {
        TvOverviewFragment fragment = new TvOverviewFragment();
        Bundle args = new Bundle();
        args.putInt(TV_ID, tvId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * setRetainInstance keeps this instance and its cached TMDb data across configuration changes.
     * setHasOptionsMenu makes onCreateOptionsMenu run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mTvId = getArguments().getInt(TV_ID);
        }
    }

    /**
     * Binds every view and attaches the click and refresh listeners. It also starts a Refresh each
     * time the view is created, so a recreated view is filled again from the cached fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_tv_overview, container, false);
        poster = (ImageView) view.findViewById(R.id.poster);
        name = (TextView) view.findViewById(R.id.name);
        originalName = (TextView) view.findViewById(R.id.original_name);
        firstAirDate = (TextView) view.findViewById(R.id.first_air_date);
        lastAirDate = (TextView) view.findViewById(R.id.last_air_date);
        genre = (TextView) view.findViewById(R.id.genre);
        homepage = (TextView) view.findViewById(R.id.homepage);
        overview = (TextView) view.findViewById(R.id.overview);
        rating = (RatingBar) view.findViewById(R.id.rating);
        vote = (TextView) view.findViewById(R.id.vote);
        productionCompanies = (TextView) view.findViewById(R.id.production_companies);
        googleSearch = (ImageView) view.findViewById(R.id.google_search);
        googleSearch.setOnClickListener(OnExternalClickListener);
        youtube = (ImageView) view.findViewById(R.id.youtube);
        youtube.setOnClickListener(OnExternalClickListener);
        imdb = (ImageView) view.findViewById(R.id.imdb);
        imdb.setOnClickListener(OnExternalClickListener);
        wiki = (ImageView) view.findViewById(R.id.wiki);
        wiki.setOnClickListener(OnExternalClickListener);
        mRatingCard = (CardView) view.findViewById(R.id.rating_card);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        mRecyclerView.setAdapter(new BackdropRecyclerViewAdapter());
        mScroll = (NestedScrollView) view.findViewById(R.id.scroll);
        // Hidden until the first Refresh binds data, so empty fields are never shown.
        mScroll.setVisibility(View.INVISIBLE);
        mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        // A pull-to-refresh starts a new task. Only the account states are fetched again, because
        // everything else is cached after the first run.
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mTask = new Refresh();
                mTask.execute();
            }
        });
        mTask = new Refresh();
        mTask.execute();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement TvOverviewCallbacks, otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof TvOverviewCallbacks) {
            mListener = (TvOverviewCallbacks) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement TvOverviewCallbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Runs again each time a task calls supportInvalidateOptionsMenu. It needs onCreateView to
     * have set mRatingCard first.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is
        // present.
        inflater.inflate(R.menu.account, menu);

        // Account states exist only when Refresh had a session, so signed-out users see neither
        // the rating card nor the two account actions.
        if (mAccountStates != null) {
            mRatingCard.setVisibility(View.VISIBLE);
            menu.findItem(R.id.action_favorites).setVisible(true);
            menu.findItem(R.id.action_watchlist).setVisible(true);
            // Each title names the action a tap would take, judged from the current flag.
            if (mAccountStates.getFavorite()) {
                menu.findItem(R.id.action_favorites).setTitle("Remove from Favorites");
            } else {
                menu.findItem(R.id.action_favorites).setTitle("Add to Favorites");
            }
            if (mAccountStates.getWatchlist()) {
                menu.findItem(R.id.action_watchlist).setTitle("Remove from Watchlist");
            } else {
                menu.findItem(R.id.action_watchlist).setTitle("Add to Watchlist");
            }
        } else {
            mRatingCard.setVisibility(View.GONE);
            menu.findItem(R.id.action_favorites).setVisible(false);
            menu.findItem(R.id.action_watchlist).setVisible(false);
        }
    }

    /**
     * Share goes to the host. Favorites and watchlist toggle on TMDb in the background. Every item
     * then falls through to the superclass, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_share) {
            mListener.onShare();
        } else if (id == R.id.action_favorites) {
            new AbstractAsyncTask(getContext()) {
                String toastMessage;

                @Override
                public void onPreTask() {

                }

                @Override
                public void doTaskInBackground() throws Exception {
                    // Lazy creation, the same as in Refresh, in case this runs before any refresh
                    // has built the client.
                    if (mTMDb == null) {
                        mTMDb = new TMDb("YOUR_TMDB_API_KEY");
                    }
                    if (mTMDbAccount == null) {
                        mTMDbAccount = mTMDb.getAccount();
                    }
                    // Removes the show when it is already a favorite and adds it otherwise.
                    // Without account states it always adds.
                    if (mAccountStates != null) {
                        if (mAccountStates.getFavorite()) {
                            mTMDbAccount.removeFromFavorite(getAccount().getId(), getSession().getSessionId(), mTvId, TMDbAccount.MediaType.TV);
                            toastMessage = "TV Show removed from favorites";
                        } else {
                            mTMDbAccount.addToFavorite(getAccount().getId(), getSession().getSessionId(), mTvId, TMDbAccount.MediaType.TV);
                            toastMessage = "TV Show added to favorites";
                        }
                    } else {
                        mTMDbAccount.addToFavorite(getAccount().getId(), getSession().getSessionId(), mTvId, TMDbAccount.MediaType.TV);
                        toastMessage = "TV Show added to favorites";
                    }
                    // Flips the local flag instead of reloading it from TMDb. If the request
                    // throws, this step is skipped and the flag keeps its old value.
                    mAccountStates.setFavorite(!mAccountStates.getFavorite());
                }

                @Override
                public void onPostTaskSuccess() {
                    // A screen left while the request ran has neither menu nor context.
                    if (isAdded()) {
                        getActivity().supportInvalidateOptionsMenu();
                        Toast.makeText(getContext(), toastMessage, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onPostTaskFailure(Exception exception) {
                }
            }.execute();
        } else if (id == R.id.action_watchlist) {
            // Same flow as favorites, applied to the watchlist flag.
            new AbstractAsyncTask(getContext()) {
                String toastMessage;

                @Override
                public void onPreTask() {

                }

                @Override
                public void doTaskInBackground() throws Exception {
                    if (mTMDb == null) {
                        mTMDb = new TMDb("YOUR_TMDB_API_KEY");
                    }
                    if (mTMDbAccount == null) {
                        mTMDbAccount = mTMDb.getAccount();
                    }
                    // Removes the show when it is already on the watchlist and adds it otherwise.
                    // Without account states it always adds.
                    if (mAccountStates != null) {
                        if (mAccountStates.getWatchlist()) {
                            mTMDbAccount.removeFromWatchlist(getAccount().getId(), getSession().getSessionId(), mTvId, TMDbAccount.MediaType.TV);
                            toastMessage = "TV Show removed from watchlist";
                        } else {
                            mTMDbAccount.addToWatchlist(getAccount().getId(), getSession().getSessionId(), mTvId, TMDbAccount.MediaType.TV);
                            toastMessage = "TV Show added to watchlist";
                        }
                    } else {
                        mTMDbAccount.addToWatchlist(getAccount().getId(), getSession().getSessionId(), mTvId, TMDbAccount.MediaType.TV);
                        toastMessage = "TV Show added to watchlist";
                    }
                    // Local flip so the rebuilt menu offers the opposite action without another
                    // request.
                    mAccountStates.setWatchlist(!mAccountStates.getWatchlist());
                }

                @Override
                public void onPostTaskSuccess() {
                    // The menu and the toast need a live activity, which a fragment detached
                    // during the request no longer has.
                    if (isAdded()) {
                        getActivity().supportInvalidateOptionsMenu();
                        Toast.makeText(getContext(), toastMessage, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onPostTaskFailure(Exception exception) {
                }
            }.execute();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Posted to the swipe layout's message queue, so it runs on the UI thread after pending view
     * work. That makes it callable from onPreExecute and onPostExecute alike.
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
     * Item count and content come straight from mBackdrops, so any change to that list must be
     * followed by a notify call, as Refresh.onPostExecute does.
     */
    private class BackdropRecyclerViewAdapter extends RecyclerView.Adapter<BackdropRecyclerViewAdapter.ViewHolder> {

        public BackdropRecyclerViewAdapter() {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_backdrop, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Each item is screen-width by backdrop_height pixels. Picasso resizes to the same size
         * and center-crops, so images of any shape fill the slot.
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.backdrop_height));
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            holder.mBackdrop = mBackdrops.get(position);
            holder.mImageView.setLayoutParams(params);
            final ProgressBar progressBar = holder.mProgressBar;
            String path;
            // Video entries carry a YouTube video key in their file path, which is put into a
            // YouTube thumbnail URL, and the play overlay is shown on them.
            if (holder.mBackdrop.getImageType() == ImageType.VIDEO) {
                holder.mPlayView.setVisibility(View.VISIBLE);
                path = String.format("http://img.youtube.com/vi/%s/0.jpg", holder.mBackdrop.getFilePath());
            } else {
                holder.mPlayView.setVisibility(View.GONE);
                // The backdrop URL is base URL + second configured backdrop size + file path. With
                // base "B/", size "S" and path "/x.jpg" it becomes "B/S/x.jpg". This needs at
                // least two backdrop sizes in the configuration.
                path = mTMDbConfiguration.getBaseUrl()
                        + mTMDbConfiguration.getBackdropSizes().get(1)
                        + holder.mBackdrop.getFilePath();
            }
            // The progress bar is hidden on success and on error, so a failed load does not leave
            // a spinner running.
            Picasso.with(holder.mView.getContext())
                    .load(path)
                    .resize(dm.widthPixels, getResources().getDimensionPixelSize(R.dimen.backdrop_height))
                    .centerCrop()
                    .into(holder.mImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
            // Passes the whole list and this item's position, so the host can show any entry
            // starting from the tapped one.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onBackdropSelected(mBackdrops, position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mBackdrops.size();
        }

        /**
         * Holds the views of one strip item and the Image currently bound to it.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mImageView;
            public final ImageView mPlayView;
            public final ProgressBar mProgressBar;
            public Image mBackdrop;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mImageView = (ImageView) view.findViewById(R.id.backdrop);
                mPlayView = (ImageView) view.findViewById(R.id.play);
                mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
            }
        }
    }

    /**
     * Loads data off the UI thread and binds it in onPostExecute. Each instance can be executed
     * only once, so every refresh creates a new one.
     */
    private class Refresh extends AsyncTask<Void, Void, Void> {
        // Filled off the UI thread; added to the strip's list on the UI thread.
        private ArrayList<Image> mResult = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setRefreshing(true);
        }

        /**
         * The services, the videos, backdrops, credits, external ids and the show are fetched once
         * per fragment instance. Account states are fetched again on every run while a session
         * exists.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            if (mTMDb == null) {
                mTMDb = new TMDb("YOUR_TMDB_API_KEY");
            }
            if (mTMDbConfiguration == null) {
                mTMDbConfiguration = mTMDb.getConfiguration();
            }
            if (mTMDbAccount == null) {
                mTMDbAccount = mTMDb.getAccount();
            }
            if (mTMDbTv == null) {
                mTMDbTv = mTMDb.getTvs();
                VideoResult result = mTMDbTv.getVideos(mTvId, getLanguage());
                List<Video> videoList = result.getResults();
                // Each video becomes an Image of type VIDEO whose file path is the video key, so
                // the adapter can tell it apart and build a thumbnail URL. Videos are added before
                // backdrops, so they lead the strip.
                for (int i = 0; i < videoList.size(); i++) {
                    Image image = new Image();
                    image.setImageType(ImageType.VIDEO);
                    image.setFilePath(videoList.get(i).getKey());
                    mResult.add(image);
                }
                mResult.addAll(mTMDbTv.getImages(mTvId, getLanguage()).getBackdrops());
                // Entries still without a type after the backdrops are appended are marked
                // BACKDROP. The null check leaves the video entries as VIDEO.
                for (int i = 0; i < mResult.size(); i++) {
                    if (mResult.get(i).getImageType() == null) {
                        mResult.get(i).setImageType(ImageType.BACKDROP);
                    }
                }
                mCredits = mTMDbTv.getCredits(mTvId, getLanguage());
                mExternalIds = mTMDbTv.getExternalIds(mTvId, getLanguage());
            }
            // Checked on every run, so a pull-to-refresh brings in favorite, watchlist and rating
            // changes made elsewhere.
            if (getSession() != null) {
                mAccountStates = mTMDbTv.getAccountStates(getSession().getSessionId(), mTvId);
            }
            if (mTv == null) {
                mTv = mTMDbTv.getTv(mTvId, getLanguage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Appended even when the fragment is no longer added, so data fetched by the first run
            // is not lost for a later view.
            mBackdrops.addAll(mResult);
            if (isAdded()) {
                // Makes the menu reflect the account states just loaded.
                getActivity().supportInvalidateOptionsMenu();
                mScroll.setVisibility(View.VISIBLE);
                // Poster URL is built like a backdrop URL but with the second poster size, and the
                // placeholder shows while it loads.
                Picasso.with(getActivity())
                        .load(mTMDbConfiguration.getBaseUrl()
                                + mTMDbConfiguration.getPosterSizes().get(1)
                                + mTv.getPosterPath())
                        .placeholder(R.drawable.no_poster_profile)
                        .fit()
                        .into(poster);
                // The four external-link buttons take their icons from fixed remote image URLs.
                Picasso.with(getActivity())
                        .load("https://lh3.googleusercontent.com/DKoidc0T3T1KvYC2stChcX9zwmjKj1pgmg3hXzGBDQXM8RG_7JjgiuS0CLOh8D" +
                                "Ua7as=w300-rw")
                        .fit()
                        .into(googleSearch);
                Picasso.with(getActivity())
                        .load("https://lh6.ggpht.com/BFD_zfFU4xN17xVdmkpqs05oyU2o0JT0gBZhyQD4xBAs0AaXbpZQBJIun95GHhwgC6U=w300-rw")
                        .fit()
                        .into(imdb);
                Picasso.with(getActivity())
                        .load("https://lh5.ggpht.com/jZ8XCjpCQWWZ5GLhbjRAufsw3JXePHUJVfEvMH3D055ghq0dyiSP3YxfSc_czPhtCLSO=w300-rw")
                        .fit()
                        .into(youtube);
                Picasso.with(getActivity())
                        .load("https://lh5.ggpht.com/1Erjb8gyF0RCc9uhnlfUdbU603IgMm-G-Y3aJuFcfQpno0N4HQIVkTZERCTo65Iz2II=w300-rw")
                        .fit()
                        .into(wiki);
                name.setText(mTv.getName());
                originalName.setText(mTv.getOriginalName());
                // Converts "2010-04-17" to "17 Apr 2010", using the default locale for the month
                // name. If parsing fails, the raw string is shown. A null date leaves the view's
                // earlier text.
                if (mTv.getFirstAirDate() != null) {
                    try {
                        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(mTv.getFirstAirDate());
                        firstAirDate.setText(String.format("FIRST AIR DATE %s", new SimpleDateFormat("d MMM yyyy").format(
                                date)));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        firstAirDate.setText(String.format("FIRST AIR DATE %s", mTv.getFirstAirDate()));
                    }
                }
                if (mTv.getLastAirDate() != null) {
                    try {
                        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(mTv.getLastAirDate());
                        lastAirDate.setText(String.format("LAST AIR DATE %s", new SimpleDateFormat("d MMM yyyy").format(date)));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        lastAirDate.setText(String.format("LAST AIR DATE %s", mTv.getLastAirDate()));
                    }
                }
                // Two decimals for the average and the count after a slash. For example, 7.456 and
                // 1234 give "7.46/1234", with the default locale's decimal separator.
                vote.setText(String.format("%.2f/%d", mTv.getVoteAverage(), mTv.getVoteCount()));
                // Each name is appended followed by ", ". stripEnd then removes trailing commas
                // and spaces: "Drama, Comedy, " becomes "Drama, Comedy". An empty list leaves the
                // text empty.
                genre.setText(null);
                for (int i = 0; i < mTv.getGenres().size(); i++) {
                    genre.append(mTv.getGenres().get(i).getName() + ", ");
                }
                genre.setText(StringUtils.stripEnd(genre.getText().toString(), ", "));
                homepage.setText(mTv.getHomepage());
                overview.setText(mTv.getOverview());
                // Same build-and-strip approach as the genres, applied to company names.
                productionCompanies.setText(null);
                for (int i = 0; i < mTv.getProductionCompanies().size(); i++) {
                    productionCompanies.append(mTv.getProductionCompanies().get(i).getName() + ", ");
                }
                productionCompanies.setText(StringUtils.stripEnd(productionCompanies.getText().toString(), ", "));

                // Redraws the whole strip and hides it when there are no videos or backdrops.
                mRecyclerView.getAdapter().notifyDataSetChanged();
                if (mBackdrops.size() > 0) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                }

                // TMDb reports the user's rating on a 10-point scale; the bar shows 5 stars. The
                // listener of an earlier load is removed first, so this posts nothing.
                rating.setOnRatingBarChangeListener(null);
                // Only a Map is read as a rating. Any other value leaves the bar unchanged. A
                // stored value of 8.0 shows as 4 stars.
                if (mAccountStates != null && mAccountStates.getRated() instanceof Map) {
                    Map<String, Double> map = (Map<String, Double>) mAccountStates.getRated();
                    rating.setRating(map.get("value").floatValue() / 2);
                }
                // Runs for every later change to the bar, whatever fromUser says, and sends the
                // change to TMDb.
                rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, final float rating, boolean fromUser) {
                        new AbstractAsyncTask(getContext()) {
                            @Override
                            public void onPreTask() {

                            }

                            @Override
                            public void doTaskInBackground() throws Exception {
                                // The star value is doubled back to TMDb's scale, so 3.5 stars
                                // posts 7.0. A value of zero deletes the rating. Without a session
                                // or a TV service, nothing is sent.
                                if (getSession() != null && mTMDbTv != null) {
                                    if (rating > 0) {
                                        mTMDbTv.postRating(getSession().getSessionId(), null, mTvId, rating * 2);
                                    } else {
                                        mTMDbTv.deleteRating(getSession().getSessionId(), null, mTvId, rating);
                                    }
                                    // Reloads the account states so the next bind and the menu
                                    // reflect what TMDb now stores.
                                    mAccountStates = mTMDbTv.getAccountStates(getSession().getSessionId(), mTvId);
                                }
                            }

                            @Override
                            public void onPostTaskSuccess() {
                                // Checks both isAdded and the context, because the user may have
                                // left while the request ran.
                                if (isAdded() && getContext() != null) {
                                    if (rating > 0) {
                                        Toast.makeText(getContext(), "Your rating has been submitted.", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getContext(), "Your rating has been deleted.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            @Override
                            public void onPostTaskFailure(Exception exception) {
                            }
                        }.execute();
                    }
                });
                // The spinner stops only after every view has been bound, and only while the
                // fragment is still added.
                setRefreshing(false);
            }
        }
    }

    /**
     * Must be implemented by the host activity, as onAttach enforces. The menu, the external icons
     * and the backdrop strip each report through this.
     */
    public interface TvOverviewCallbacks {
        void onShare();

        void onExternalClicked(TvActivity.ExternalType externalType, Tv tv, ExternalIds externalIds);

        void onBackdropSelected(ArrayList<Image> images, int position);
    }
}
