/*
 * Runs a unit of work off the main thread and reports the outcome back on the main thread through
 * four hooks, called in order: onPreTask, then doTaskInBackground, then one of onPostTaskSuccess
 * or onPostTaskFailure. An exception in the background step is kept in a field instead of being
 * thrown. On failure, a short toast shows the exception's message using the context given to the
 * constructor.
 */
package com.pelrarix.movieportal.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import info.movito.themoviedbapi.tools.MovieDbException;

public abstract class AbstractAsyncTask
        extends AsyncTask<Void, Void, Void> {
    /**
     * Set only by the one-argument constructor; the failure path uses it for the preferences and
     * the toast.
     */
    private Context mContext;
    private Exception mException;

    public AbstractAsyncTask() {

    }

    public AbstractAsyncTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        onPreTask();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            doTaskInBackground();
        } catch (Exception e) {
            e.printStackTrace();
            // Kept so that onPostExecute, on the main thread, can choose between the success and
            // failure hooks.
            mException = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (mException == null) {
            onPostTaskSuccess();
        } else {
            if (mException instanceof MovieDbException) {
                // Library errors are replaced by a generic message, so both the toast and
                // onPostTaskFailure see the replacement, not the original exception.
                mException = new Exception("Connection error. Please try again later.");
            }
            // Only this exact message clears the stored "session" and "account" preferences, which
            // getSession and getAccount in the base classes read.
            if ("Authentication failed: You do not have permissions to access the service.".equals(mException.getMessage())) {
                SharedPreferences pref =
                        PreferenceManager.getDefaultSharedPreferences(mContext);
                pref.edit().remove("session").apply();
                pref.edit().remove("account").apply();
            }
            Toast.makeText(mContext, mException.getMessage(), Toast.LENGTH_SHORT).show();

            onPostTaskFailure(mException);
        }
    }

    public abstract void onPreTask();

    public abstract void doTaskInBackground() throws Exception;

    public abstract void onPostTaskSuccess();

    public abstract void onPostTaskFailure(Exception exception);
}
