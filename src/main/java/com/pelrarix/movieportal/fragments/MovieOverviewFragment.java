/*
 * Shows one movie's details from TMDb, identified by an id read from the fragment arguments. A
 * Refresh task loads the movie, credits, videos, backdrops and, when a session exists, the user's
 * account states off the UI thread, then fills the views on the UI thread. Refresh starts each
 * time the view is created and on every swipe-to-refresh. The options menu and the rating card are
 * rebuilt from mAccountStates, and the favorites, watchlist and rating controls each run their own
 * background call that changes that state. Backdrop, share and external-link clicks go to the host
 * activity through MovieOverviewCallbacks, which onAttach requires the host to implement.
 */
package com.pelrarix.movieportal.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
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

import com.pelrarix.movieportal.MovieActivity;
import com.pelrarix.movieportal.R;
import com.pelrarix.movieportal.core.AbstractAsyncTask;
import com.pelrarix.movieportal.core.BaseFragment;
import com.pelrarix.tmdbapi.TMDb;
import com.pelrarix.tmdbapi.TMDbAccount;
import com.pelrarix.tmdbapi.TMDbMovies;
import com.pelrarix.tmdbapi.model.AccountStates;
import com.pelrarix.tmdbapi.model.Movie;
import com.pelrarix.tmdbapi.model.Video;
import com.pelrarix.tmdbapi.model.VideoResult;
import com.pelrarix.tmdbapi.model.image.Image;
import com.pelrarix.tmdbapi.model.image.ImageType;
import com.pelrarix.tmdbapi.model.movie.Credits;
import com.pelrarix.tmdbapi.model.movie.Crew;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Fragment for a single movie. It is retained across configuration changes, so loaded data such as
 * mTMDb, mMovie and mAccountStates survives rotation, while onCreateView rebuilds all view
 * references.
 */
public class MovieOverviewFragment extends BaseFragment {
    /**
     * Argument key: newInstance stores the movie id under it and onCreate reads it back.
     */
    private static final String MOVIE_ID = "movie_id";

    private NestedScrollView mScroll;
    private SwipeRefreshLayout mSwipe;

    private ImageView poster;
    private TextView title;
    private TextView originalTitle;
    private TextView release;
    private TextView runtime;
    private TextView genre;
    private TextView tagline;
    private TextView productionCompanies;
    private TextView overview;
    private TextView budget;
    private TextView revenue;
    private TextView vote;
    private RatingBar rating;
    private TextView director;
    private TextView writer;
    private ImageView googlePlay;
    private ImageView googleSearch;
    private ImageView youtube;
    private ImageView imdb;
    private ImageView wiki;
    private CardView mRatingCard;
    private RecyclerView mRecyclerView;

    /**
     * Items shown in the horizontal strip, with videos first and then backdrops. It is replaced
     * only in onPostTaskSuccess on the UI thread and is handed whole to onBackdropSelected.
     */
    private ArrayList<Image> mImages = new ArrayList<>();
    /**
     * Crew from the latest credits. doTaskInBackground refills it, and onPostTaskSuccess scans it
     * for Directing and Writing names.
     */
    private ArrayList<Crew> mCrews = new ArrayList<>();

    /**
     * Id of the movie to show. It stays 0 when no arguments were set.
     */
    private int mMovieId;
    /**
     * Client created by the first Refresh and reused afterwards. Its configuration supplies the
     * image base URL and the poster and backdrop sizes.
     */
    private TMDb mTMDb;
    private TMDbMovies mTMDbMovies;
    private Movie mMovie;
    private Credits mCredits;
    /**
     * Null until a Refresh runs with a session. Whether it is null decides if the rating card and
     * the favorites and watchlist items are shown.
     */
    private AccountStates mAccountStates;

    /**
     * Holds the most recently started Refresh.
     */
    private Refresh mTask;
    /**
     * Host activity, set in onAttach and cleared in onDetach.
     */
    private MovieOverviewCallbacks mListener;

    /**
     * Puts the id into the arguments bundle, so the id is still there when the framework recreates
     * the fragment through the empty constructor.
     */
    public static MovieOverviewFragment newInstance(int movieId) {
        MovieOverviewFragment fragment = new MovieOverviewFragment();
        Bundle args = new Bundle();
        args.putInt(MOVIE_ID, movieId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, so this
     * constructor must exist.
     */
    public MovieOverviewFragment() {
    }

    /**
     * One click handler serves all five external-link icons. It maps the clicked view id to an
     * ExternalType and passes the current mMovie, which stays null until a Refresh succeeds. Ids
     * that are not listed do nothing.
     */
    private View.OnClickListener OnExternalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.google_play:
                    mListener.onExternalClicked(MovieActivity.ExternalType.GOOGLE_PLAY, mMovie);
                    break;
                case R.id.google_search:
                    mListener.onExternalClicked(MovieActivity.ExternalType.GOOGLE_SEARCH, mMovie);
                    break;
                case R.id.youtube:
                    mListener.onExternalClicked(MovieActivity.ExternalType.YOUTUBE, mMovie);
                    break;
                case R.id.imdb:
                    mListener.onExternalClicked(MovieActivity.ExternalType.IMDB, mMovie);
                    break;
                case R.id.wiki:
                    mListener.onExternalClicked(MovieActivity.ExternalType.WIKI, mMovie);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the loaded data across rotation. Enabling the options menu
        // makes onCreateOptionsMenu run for this fragment.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // Without arguments, mMovieId keeps its default of 0.
        if (getArguments() != null) {
            mMovieId = getArguments().getInt(MOVIE_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_movie_overview, container, false);

        poster = (ImageView) view.findViewById(R.id.poster);
        title = (TextView) view.findViewById(R.id.title);
        originalTitle = (TextView) view.findViewById(R.id.original_title);
        release = (TextView) view.findViewById(R.id.release);
        runtime = (TextView) view.findViewById(R.id.runtime);
        genre = (TextView) view.findViewById(R.id.genre);
        tagline = (TextView) view.findViewById(R.id.tagline);
        productionCompanies = (TextView) view.findViewById(R.id.production_companies);
        overview = (TextView) view.findViewById(R.id.overview);
        budget = (TextView) view.findViewById(R.id.budget);
        revenue = (TextView) view.findViewById(R.id.revenue);
        vote = (TextView) view.findViewById(R.id.vote);
        rating = (RatingBar) view.findViewById(R.id.rating);
        director = (TextView) view.findViewById(R.id.director);
        writer = (TextView) view.findViewById(R.id.writer);
        googlePlay = (ImageView) view.findViewById(R.id.google_play);
        googlePlay.setOnClickListener(OnExternalClickListener);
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
        // The adapter reads mImages directly, so the strip stays empty until a Refresh swaps in
        // new items and calls notifyDataSetChanged.
        mRecyclerView.setAdapter(new BackdropRecyclerViewAdapter());

        mScroll = (NestedScrollView) view.findViewById(R.id.scroll);
        // Content stays hidden until a load succeeds, at which point onPostTaskSuccess shows it.
        // If the load fails, it stays hidden.
        mScroll.setVisibility(View.INVISIBLE);

        mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        // Each pull starts a new Refresh, which reloads every part of the screen.
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mTask = new Refresh();
                mTask.execute();
            }
        });

        // A load starts whenever the view is created, including after rotation, even though
        // retained data from the last load is already in the fields.
        mTask = new Refresh();
        mTask.execute();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement the callbacks. Otherwise attaching fails at once, instead of
        // failing later on the first click.
        if (context instanceof MovieOverviewCallbacks) {
            mListener = (MovieOverviewCallbacks) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement MovieOverviewCallbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Runs at first display and again after every supportInvalidateOptionsMenu. That is how
     * changes to mAccountStates reach the menu and the rating card.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.account, menu);

        // Account states exist only for a user with a session. Only in that case are the rating
        // card and the two account actions shown.
        if (mAccountStates != null) {
            mRatingCard.setVisibility(View.VISIBLE);
            menu.findItem(R.id.action_favorites).setVisible(true);
            menu.findItem(R.id.action_watchlist).setVisible(true);

            // Each title names the opposite of the current state, so a tap on the item toggles it.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Sharing is left entirely to the host activity.
        if (id == R.id.action_share) {
            mListener.onShare();
        } else if (id == R.id.action_favorites) {
            // Background task that toggles the favorite flag on the server and then updates the
            // local copy.
            new AbstractAsyncTask(getContext()) {
                String toastMessage;

                @Override
                public void onPreTask() {

                }

                @Override
                public void doTaskInBackground() throws Exception {
                    TMDbAccount tmDbAccount = mTMDb.getAccount();

                    // The current flag chooses between remove and add. Without account states, the
                    // call always adds.
                    if (mAccountStates != null) {
                        if (mAccountStates.getFavorite()) {
                            tmDbAccount.removeFromFavorite(getAccount().getId(), getSession().getSessionId(), mMovieId,
                                    TMDbAccount.MediaType.MOVIE);
                            toastMessage = "Movie removed from favorites";
                        } else {
                            tmDbAccount.addToFavorite(getAccount().getId(), getSession().getSessionId(), mMovieId,
                                    TMDbAccount.MediaType.MOVIE);
                            toastMessage = "Movie added to favorites";
                        }
                    } else {
                        tmDbAccount.addToFavorite(getAccount().getId(), getSession().getSessionId(), mMovieId,
                                TMDbAccount.MediaType.MOVIE);
                        toastMessage = "Movie added to favorites";
                    }

                    // The local flag is flipped only after the server call returns. The menu
                    // rebuild then shows the opposite title without reloading account states. If
                    // the call throws, this line is skipped and nothing changes.
                    mAccountStates.setFavorite(!mAccountStates.getFavorite());
                }

                @Override
                public void onPostTaskSuccess() {
                    // Invalidating the menu rebuilds it through onCreateOptionsMenu with the
                    // flipped flag; a screen left meanwhile has neither menu nor context.
                    if (isAdded()) {
                        getActivity().supportInvalidateOptionsMenu();
                        Toast.makeText(getContext(), toastMessage, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onPostTaskFailure(Exception e) {

                }
            }.execute();

        } else if (id == R.id.action_watchlist) {
            // Watchlist toggle, built the same way as the favorites task above.
            new AbstractAsyncTask(getContext()) {
                String toastMessage;

                @Override
                public void onPreTask() {

                }

                @Override
                public void doTaskInBackground() throws Exception {
                    TMDbAccount tmDbAccount = mTMDb.getAccount();

                    // The current watchlist flag chooses between remove and add. Without account
                    // states, the call always adds.
                    if (mAccountStates != null) {
                        if (mAccountStates.getWatchlist()) {
                            tmDbAccount.removeFromWatchlist(getAccount().getId(), getSession().getSessionId(), mMovieId,
                                    TMDbAccount.MediaType.MOVIE);
                            toastMessage = "Movie removed from watchlist";
                        } else {
                            tmDbAccount.addToWatchlist(getAccount().getId(), getSession().getSessionId(), mMovieId,
                                    TMDbAccount.MediaType.MOVIE);
                            toastMessage = "Movie added to watchlist";
                        }
                    } else {
                        tmDbAccount.addToWatchlist(getAccount().getId(), getSession().getSessionId(), mMovieId,
                                TMDbAccount.MediaType.MOVIE);
                        toastMessage = "Movie added to watchlist";
                    }

                    // Flipped after a successful server call, so the rebuilt menu shows the new
                    // state.
                    mAccountStates.setWatchlist(!mAccountStates.getWatchlist());
                }

                @Override
                public void onPostTaskSuccess() {
                    // The menu and toast are touched only while the fragment is still attached to
                    // an activity.
                    if (isAdded()) {
                        getActivity().supportInvalidateOptionsMenu();
                        Toast.makeText(getContext(), toastMessage, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onPostTaskFailure(Exception e) {

                }
            }.execute();
        }

        // Handled items still return whatever the superclass returns.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the change through the swipe view's message queue instead of applying it immediately,
     * whichever callback calls this method.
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
     * Loads every piece of data for the screen in the background, then binds it all to the views
     * in onPostTaskSuccess.
     */
    private class Refresh extends AbstractAsyncTask {
        // Filled off the UI thread; it replaces the strip's list on the UI thread.
        private ArrayList<Image> mResult = new ArrayList<>();

        /**
         * Takes the fragment's context at the moment the task is constructed.
         */
        public Refresh() {
            super(getContext());
        }

        @Override
        public void onPreTask() {
            // Shows the spinner before the network work starts.
            setRefreshing(true);
        }

        @Override
        public void doTaskInBackground() throws Exception {
            // The client and its movies API are created only once and then reused by later
            // refreshes and by the account and rating tasks.
            if (mTMDb == null)
                mTMDb = new TMDb("YOUR_TMDB_API_KEY");

            if (mTMDbMovies == null)
                mTMDbMovies = mTMDb.getMovies();

            // The movie and its credits are requested in the app language that getLanguage
            // returns.
            mMovie = mTMDbMovies.getMovie(mMovieId, getLanguage());
            mCredits = mTMDbMovies.getCredits(mMovieId, getLanguage());

            // Each video becomes an Image tagged VIDEO whose file path holds the video key. Videos
            // are added before the backdrops, so they appear first in the strip.
            VideoResult videoResult = mTMDbMovies.getVideos(mMovieId, getLanguage());
            List<Video> list = videoResult.getResults();
            for (int i = 0; i < list.size(); i++) {
                Image image = new Image();
                image.setImageType(ImageType.VIDEO);
                image.setFilePath(list.get(i).getKey());
                mResult.add(image);
            }
            // Backdrops are appended after the videos.
            mResult.addAll(mTMDbMovies.getImages(mMovieId, "").getBackdrops());

            // Only the backdrops come back without a type. Tagging them BACKDROP lets the adapter
            // pick the right URL form. For example, 2 videos and 3 backdrops give positions 0–1 as
            // VIDEO and 2–4 as BACKDROP.
            for (int i = 0; i < mResult.size(); i++) {
                if (mResult.get(i).getImageType() == null)
                    mResult.get(i).setImageType(ImageType.BACKDROP);
            }

            // The crew list is replaced in place, so it never mixes crew from two loads.
            mCrews.clear();
            mCrews.addAll(mCredits.getCrew());

            // Without a session, the account states are not fetched, and mAccountStates keeps any
            // earlier value.
            if (getSession() != null)
                mAccountStates = mTMDbMovies.getAccountStates(getSession().getSessionId(), mMovieId);
        }

        @Override
        public void onPostTaskSuccess() {
            // The items are swapped before the attached check, so the retained list is current
            // even when no view exists.
            mImages.clear();
            mImages.addAll(mResult);
            if (isAdded()) {
                // Rebuilding the menu applies the freshly loaded account states to the menu items
                // and the rating card.
                getActivity().setTitle(mMovie.getTitle());
                getActivity().supportInvalidateOptionsMenu();

                // Content becomes visible here. The poster URL is the base URL, then the second
                // configured poster size, then the poster path, with a placeholder shown until it
                // loads.
                mScroll.setVisibility(View.VISIBLE);
                // set image
                Picasso.with(getActivity())
                        .load(mTMDb.getConfiguration().getBaseUrl() +
                                mTMDb.getConfiguration().getPosterSizes().get(1) +
                                mMovie.getPosterPath())
                        .placeholder(R.drawable.no_poster_profile)
                        .fit()
                        .into(poster);
                // The five external-link icons load from fixed remote image URLs and are scaled to
                // fit their views.
                Picasso.with(getActivity())
                        .load("https://lh4.ggpht.com/HgCV-SHUAPih_x0MKqqR0qz1xBbGVg1b4vZCK0lYtnSH_Nncx-Vg37WwttQtG2qAEw=w300-rw")
                        .fit()
                        .into(googlePlay);
                Picasso.with(getActivity())
                        .load("https://lh3.googleusercontent.com/DKoidc0T3T1KvYC2stChcX9zwmjKj1pgmg3hXzGBDQXM8RG_7JjgiuS0CLOh8DUa7as=w300-rw")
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

                title.setText(mMovie.getTitle());
                originalTitle.setText(mMovie.getOriginalTitle());
                // The release date is reformatted from yyyy-MM-dd to d MMM yyyy and prefixed with
                // the upper-cased status. For example, "2014-11-05" with status "Released" gives
                // "RELEASED 5 Nov 2014" in an English locale. If parsing fails, the raw date
                // string is shown. With no date, the text is left as it was.
                if (mMovie.getReleaseDate() != null) {
                    try {
                        Date date = new SimpleDateFormat("yyyy-MM-dd")
                                .parse(mMovie.getReleaseDate());
                        String dateString = new SimpleDateFormat("d MMM yyyy").format(date);
                        release.setText(String.format("%s %s",
                                mMovie.getStatus().toUpperCase(),
                                dateString));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        release.setText(String.format("%s %s",
                                mMovie.getStatus().toUpperCase(),
                                mMovie.getReleaseDate()));
                    }
                }
                // Shows the runtime as a whole number of minutes, for example "RUNTIME 169 mins".
                runtime.setText(String.format("RUNTIME %d mins", mMovie.getRuntime()));
                // Budget and revenue appear only when positive and are formatted as US currency.
                // For example, 165000000 becomes "BUDGET $165,000,000.00". Otherwise they keep
                // their layout visibility.
                if (mMovie.getBudget() > 0) {
                    budget.setVisibility(View.VISIBLE);
                    budget.setText(String.format("BUDGET %s",
                            NumberFormat.getCurrencyInstance(Locale.US).format(mMovie.getBudget())));
                }
                if (mMovie.getRevenue() > 0) {
                    revenue.setVisibility(View.VISIBLE);
                    revenue.setText(String.format("REVENUE %s",
                            NumberFormat.getCurrencyInstance(Locale.US).format(mMovie.getRevenue())));
                }
                // The texts are cleared first because a later refresh reuses the same views. Names
                // are appended with ", ", and stripEnd then removes trailing commas and spaces, so
                // "A, B, " becomes "A, B".
                director.setText(null);
                writer.setText(null);
                for (int i = 0; i < mCrews.size(); i++) {
                    if (mCrews.get(i).getDepartment().equals("Directing")) {
                        director.append(mCrews.get(i).getName() + ", ");
                    }
                    if (mCrews.get(i).getDepartment().equals("Writing")) {
                        writer.append(mCrews.get(i).getName() + ", ");
                    }
                }
                director.setText(StringUtils.stripEnd(director.getText().toString(), ", "));
                writer.setText(StringUtils.stripEnd(writer.getText().toString(), ", "));
                // Genres are built with the same append-then-strip pattern.
                genre.setText(null);
                for (int i = 0; i < mMovie.getGenres().size(); i++) {
                    genre.append(mMovie.getGenres().get(i).getName() + ", ");
                }
                genre.setText(StringUtils.stripEnd(genre.getText().toString(), ", "));
                tagline.setText(mMovie.getTagline());
                // Production companies are built with the same append-then-strip pattern.
                productionCompanies.setText(null);
                for (int i = 0; i < mMovie.getProductionCompanies().size(); i++) {
                    productionCompanies.append(mMovie.getProductionCompanies().get(i).getName() + ", ");
                }
                productionCompanies.setText(StringUtils.stripEnd(productionCompanies.getText()
                        .toString(), ", "));
                overview.setText(mMovie.getOverview());
                // Shows the vote average to two decimals and the vote count. For example, 7.456
                // and 1234 give " 7.46/1234".
                vote.setText(String.format(" %.2f/%d",
                        mMovie.getVoteAverage(), mMovie.getVoteCount()));
                // The adapter re-reads mImages here, and the strip is hidden when there are no
                // items.
                mRecyclerView.getAdapter().notifyDataSetChanged();
                if (mImages.size() > 0)
                    mRecyclerView.setVisibility(View.VISIBLE);
                else
                    mRecyclerView.setVisibility(View.GONE);

                // The listener of an earlier load is removed first, so applying the stored rating
                // posts nothing. Rated comes back as a map only when the user has rated this
                // movie, so the instanceof check decides whether any stored value is shown.
                rating.setOnRatingBarChangeListener(null);
                // A stored rating is on TMDb's 0–10 scale, while the bar shows half of it. For
                // example, a value of 8.0 sets 4 stars.
                if (mAccountStates != null && mAccountStates.getRated() instanceof Map) {
                    Map<String, Double> map = (Map<String, Double>) mAccountStates.getRated();
                    rating.setRating(map.get("value").floatValue() / 2);
                }

                // The listener is attached after the stored rating is applied, so that setRating
                // call does not reach it.
                rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(final RatingBar ratingBar, final float rating, boolean fromUser) {
                        new AbstractAsyncTask(getContext()) {
                            @Override
                            public void onPreTask() {

                            }

                            @Override
                            public void doTaskInBackground() throws Exception {
                                // Nothing is sent without a session or a movies client.
                                if (getSession() != null && mTMDbMovies != null) {
                                    if (rating > 0) {
                                        mTMDbMovies.postRating(getSession().getSessionId(), null, mMovieId, rating * 2);
                                    } else {
                                        mTMDbMovies.deleteRating(getSession().getSessionId(), null, mMovieId, rating);
                                    }
                                    // Account states are reloaded after the change, so the
                                    // retained copy matches the server.
                                    mAccountStates = mTMDbMovies.getAccountStates(getSession().getSessionId(), mMovieId);
                                }
                            }

                            @Override
                            public void onPostTaskSuccess() {
                                // The toast only appears while the fragment is attached and still
                                // has a context.
                                if (isAdded() && getContext() != null) {
                                    if (rating > 0) {
                                        Toast.makeText(getContext(), "Your rating has been submitted.", Toast.LENGTH_SHORT)
                                                .show();
                                    } else {
                                        Toast.makeText(getContext(), "Your rating has been deleted.", Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }
                            }

                            @Override
                            public void onPostTaskFailure(Exception e) {

                            }
                        }.execute();
                    }
                });

                // The spinner is turned off only on this attached path.
                setRefreshing(false);
            }
        }

        @Override
        public void onPostTaskFailure(Exception e) {
            // On failure, the spinner stops and the menu is rebuilt, while the previously shown
            // content stays as it was.
            if (isAdded()) {
                setRefreshing(false);
                getActivity().supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Binds mImages to the strip. Video entries get a play overlay and a YouTube thumbnail, and
     * backdrops get a TMDb image.
     */
    private class BackdropRecyclerViewAdapter
            extends RecyclerView.Adapter<BackdropRecyclerViewAdapter.ViewHolder> {

        public BackdropRecyclerViewAdapter() {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_backdrop, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Every cell has the full parent width and the fixed backdrop_height dimension.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.backdrop_height));

            DisplayMetrics dm = new DisplayMetrics();
            // The screen width in pixels is the target width for resizing each image.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            holder.mImage = mImages.get(position);
            holder.mBackdropView.setLayoutParams(params);
            final ProgressBar progressBar = holder.mProgressBar;

            String url;
            // A VIDEO item builds a YouTube thumbnail URL from the video key. Any other item uses
            // the TMDb base URL plus the second configured backdrop size plus its file path.
            if (holder.mImage.getImageType() == ImageType.VIDEO) {
                holder.mPlayView.setVisibility(View.VISIBLE);
                url = String.format("http://img.youtube.com/vi/%s/0.jpg",
                        holder.mImage.getFilePath());
            } else {
                holder.mPlayView.setVisibility(View.GONE);
                url = mTMDb.getConfiguration().getBaseUrl() +
                        mTMDb.getConfiguration().getBackdropSizes().get(1) +
                        holder.mImage.getFilePath();
            }

            Log.d("Path", url);
            // resize with centerCrop fills the fixed cell exactly. The progress bar is hidden
            // whether the load succeeds or fails.
            Picasso.with(holder.mView.getContext())
                    .load(url)
                    .resize(dm.widthPixels, getResources().getDimensionPixelSize(R.dimen.backdrop_height))
                    .centerCrop()
                    .into(holder.mBackdropView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });

            // A click passes the whole list and the position captured when this cell was bound.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onBackdropSelected(mImages, position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The item count follows mImages, so it changes only when onPostTaskSuccess swaps the
            // list and notifies.
            return mImages.size();
        }

        /**
         * Caches the cell's child views. mImage holds the item last bound to this holder.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mBackdropView;
            public final ImageView mPlayView;
            public final ProgressBar mProgressBar;
            public Image mImage;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mBackdropView = (ImageView) view.findViewById(R.id.backdrop);
                mPlayView = (ImageView) view.findViewById(R.id.play);
                mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
            }
        }
    }

    /**
     * Contract the host activity must implement, checked in onAttach.
     */
    public interface MovieOverviewCallbacks {
        /**
         * Receives every strip item, videos included, and the tapped index.
         */
        void onBackdropSelected(ArrayList<Image> images, int position);

        void onShare();

        /**
         * Receives the chosen link type and the movie loaded at the time of the click.
         */
        void onExternalClicked(MovieActivity.ExternalType externalType, Movie movie);
    }
}
