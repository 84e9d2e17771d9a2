/*
 * Shows a grid of people and hands a tapped person to the host activity through PersonsCallback.
 * The grid holds either the popular list or name-search results for the title passed to
 * newInstance. Each Refresh builds a TmdbApi, fetches the page numbered mPage and, on success,
 * appends it to mPersonList, which the adapter reads directly. A fresh load chains runs until page
 * 3 is in, and after that each downward scroll to the end of the grid adds one page. mLoading
 * stays true for a whole chain so the scroll listener cannot start another, and the retained
 * instance keeps list, page and task across configuration changes.
 */
package com.pelrarix.movieportal.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrarix.movieportal.R;
import com.pelrarix.movieportal.core.AbstractAsyncTask;
import com.squareup.picasso.Picasso;

import info.movito.themoviedbapi.TmdbApi;
import info.movito.themoviedbapi.TmdbPeople;
import info.movito.themoviedbapi.TmdbSearch;
import info.movito.themoviedbapi.model.people.Person;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PersonsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PersonsFragment extends Fragment {

    private static final String TITLE = "title";
    /**
     * Title value that switches Refresh from a name search to the popular people list; any other
     * title is used as the search query.
     */
    public static final String POPULAR = "Popular People";

    /**
     * Replaced by every Refresh run and read by the adapter to build image URLs; rows exist only
     * after a fetch has assigned it, because the list is filled only after doTaskInBackground.
     */
    private TmdbApi tmdbApi;
    private String mTitle;
    private List<Person> mPersonList = new ArrayList<>();
    /**
     * Number of the page the next or running fetch asks for; it is reset to 1 for a fresh load.
     */
    private int mPage = 1;
    /**
     * Set in onPreTask and cleared only when a chain finishes or fails, so the scroll listener
     * never starts a second chain while one is running.
     */
    private boolean mLoading = false;

    private PersonsCallback mListener;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipe;
    /**
     * The last task started: swipe-to-refresh cancels it, and a non-null value after a
     * configuration change tells onCreateView not to reload.
     */
    private Refresh mTask;

    public PersonsFragment() {
        // Required empty public constructor
    }

    /**
     * The title goes into the arguments bundle so it is restored when the system recreates the
     * fragment.
     */
    public static PersonsFragment newInstance(String title) {
        PersonsFragment fragment = new PersonsFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its list, page and task, across activity recreation;
        // onCreateView then binds a new view to the same data.
        setRetainInstance(true);
        if (getArguments() != null) {
            mTitle = getArguments().getString(TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grid, container, false);

        // Set up recycler view
        mRecyclerView = view.findViewById(R.id.list);
        mRecyclerView.setAdapter(new PersonsRecyclerViewAdapter());
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Detect when scrolled to bottom
                if(dy > 0) {
                    // Example: 6 child views on screen, first visible position 14 and 20 items in
                    // total give 6 + 14 >= 20, so the next page is requested.
                    int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                    int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                    // The cast requires the grid's layout manager to be a GridLayoutManager; any
                    // other type throws ClassCastException here.
                    int pastVisibleItems = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                    if(!mLoading && ((visibleItemCount + pastVisibleItems) >= totalItemCount)) {
                        // Raised before the task starts because Refresh reads mPage when it runs.
                        mPage++;
                        mTask = new Refresh();
                        mTask.execute();
                    }
                }
            }
        });

        // Set up swipe to refresh
        mSwipe = view.findViewById(R.id.swipe);
        mSwipe.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);
        mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh
                mPersonList.clear();
                // Notifying right after clearing stops the adapter from binding positions that no
                // longer exist while the new fetch runs.
                mRecyclerView.getAdapter().notifyDataSetChanged();
                // Stops the running task so the new chain starts again from page 1.
                mTask.cancel(true);
                mPage = 1;
                mTask = new Refresh();
                mTask.execute();
            }
        });

        // Refresh data
        if (savedInstanceState == null || mTask == null) {
            mPersonList.clear();
            mPage = 1;
            mTask = new Refresh();
            mTask.execute();
        }
        // The title doubles as the activity title.
        getActivity().setTitle(mTitle);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement PersonsCallback; attaching to any other context fails
        // at once.
        if (context instanceof PersonsFragment.PersonsCallback) {
            mListener = (PersonsFragment.PersonsCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement PersonsCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment holds no reference to the old activity; row clicks use
        // it.
        mListener = null;
    }

    /**
     * Posts the change to the SwipeRefreshLayout's message queue, so it is applied on the UI
     * thread whichever thread calls this.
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
     * Reads mPersonList directly, so every change to that list must be followed by a notify call.
     */
    private class PersonsRecyclerViewAdapter extends RecyclerView.Adapter<PersonsRecyclerViewAdapter.ViewHolder> {
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mImageView;
            public final TextView mNameView;
            public Person mPerson;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mImageView = view.findViewById(R.id.profile);
                mNameView = view.findViewById(R.id.name);
            }
        }

        public PersonsRecyclerViewAdapter() {}

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_person, parent, false));
        }
        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.mPerson = mPersonList.get(position);
            // URL = configured base URL + the second profile size (index 1) + the person's profile
            // path; the placeholder shows until the image loads, and fit() scales it to the view.
            Picasso.with(holder.mView.getContext())
                    .load(tmdbApi.getConfiguration().getBaseUrl()
                            + tmdbApi.getConfiguration().getProfileSizes().get(1)
                            + holder.mPerson.getProfilePath())
                    .placeholder(R.drawable.no_poster_profile)
                    .fit()
                    .into(holder.mImageView);
            holder.mNameView.setText(holder.mPerson.getName());

            // Set on every bind because holders are recycled; it reads holder.mPerson at click
            // time, so it reports the person currently shown.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onPersonSelected(holder.mPerson);
                }
            });
        }
        @Override
        public int getItemCount() {
            return mPersonList.size();
        }
    }
    private class Refresh extends AbstractAsyncTask {
        // Fetched off the UI thread; added to the adapter's list on the UI thread.
        private List<Person> mResult;
        public Refresh() {
            super(getContext());
        }
        @Override
        public void onPreTask() {
            setRefreshing(true);
            mLoading = true;
        }
        @Override
        public void doTaskInBackground() throws Exception {
            try {
                // Init API
                tmdbApi = new TmdbApi("YOUR_TMDB_API_KEY");
                TmdbPeople tmdbPerson = tmdbApi.getPeople();
                TmdbSearch tmdbSearch = tmdbApi.getSearch();

                // Get popular people list / Search Person data
                TmdbPeople.PersonResultsPage results;
                // Equality with POPULAR picks the popular list; any other title is sent to the
                // person search as the query for page mPage.
                if(mTitle.equals(POPULAR))
                    results = tmdbPerson.getPersonPopular(mPage);
                else
                    results = tmdbSearch.searchPerson(mTitle, false, mPage);
                mResult = results.getResults();

            } catch(Exception e) {
                throw e;
            }
        }
        @Override
        public void onPostTaskSuccess() {
            mPersonList.addAll(mResult);
            // The grid update and the chaining happen only while the fragment is added; otherwise
            // the chain stops here.
            if (isAdded()) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
                // Trace: a fresh load runs with mPage 1, 2 and 3; after page 3 succeeds, 3 > 2
                // ends the chain. A later scroll raises mPage to 4, and that run also stops after
                // its one page.
                if(mPage <= 2) { // keep loading until the third page
                    mPage++;
                    mTask = new Refresh();
                    mTask.execute();
                } else {
                    mLoading = false;
                    setRefreshing(false);
                }
            }
        }
        @Override
        public void onPostTaskFailure(Exception e) {
            // A failed run ends the chain and re-enables scroll loading, with mPage stepped back
            // so that the next scroll asks for the page that failed.
            if (isAdded()) {
                mLoading = false;
                mPage--;
                setRefreshing(false);
            }
        }
    }
    /**
     * Implemented by the host activity to receive the tapped person.
     */
    public interface PersonsCallback {
        void onPersonSelected(Person person);
    }
}
