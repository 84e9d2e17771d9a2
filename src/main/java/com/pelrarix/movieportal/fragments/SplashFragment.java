/*
 * Shows the splash layout for about three seconds, then tells the host activity through
 * SplashCallback that the splash is over. The wait is a background task started in onCreateView,
 * and the host is told on success and on failure alike.
 */
package com.pelrarix.movieportal.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrarix.movieportal.R;
import com.pelrarix.movieportal.core.AbstractAsyncTask;
import com.pelrarix.movieportal.core.BaseFragment;

public class SplashFragment extends BaseFragment {

    /**
     * Null while detached; the task callbacks check isAdded before using it.
     */
    private @Nullable SplashCallback mListener;

    public SplashFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement SplashCallback, or attaching fails at once.
        if (context instanceof SplashFragment.SplashCallback) {
            mListener = (SplashFragment.SplashCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement SplashCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash, container, false);

        // A new task starts every time the view is created, so a recreated view waits the full
        // time again.
        AbstractAsyncTask task = new AbstractAsyncTask(getContext()) {
            @Override
            public void onPreTask() {
            }
            // The background work is only the 3000 ms sleep.
            @Override
            public void doTaskInBackground() throws Exception {
                // Simulate loading
                Thread.sleep(3000);
            }
            @Override
            public void onPostTaskSuccess() {
                // The check avoids calling a listener that onDetach has cleared.
                if (isAdded())
                    mListener.onSplashComplete();
            }
            @Override
            public void onPostTaskFailure(Exception e) {
                if (isAdded())
                    mListener.onSplashComplete();
            }
        };
        task.execute();
        return view;
    }

    public interface SplashCallback {
        void onSplashComplete();
    }
}
