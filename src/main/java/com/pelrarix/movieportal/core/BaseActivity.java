/*
 * Common base for the app's screens. It adds the settings menu, ad display, text sharing and the
 * opening of external search pages. It also reads the signed-in account and session, which are
 * stored as JSON in the default shared preferences. The preferences and the JSON mapper are
 * created in onCreate, so subclasses must call super.onCreate before they use getAccount or
 * getSession.
 */
package com.pelrarix.movieportal.core;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pelrarix.movieportal.R;
import com.pelrarix.movieportal.SettingsActivity;
import com.pelrarix.tmdbapi.model.account.Account;
import com.pelrarix.tmdbapi.model.authentication.Session;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

public class BaseActivity
        extends AppCompatActivity {
    /**
     * Both are set in onCreate, and the account and session getters depend on them.
     */
    private SharedPreferences mPref;
    private ObjectMapper mMapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPref = PreferenceManager.getDefaultSharedPreferences(this);
        mMapper = new ObjectMapper();
    }

    /**
     * Inflate the menu; this adds items to the action bar if it is present.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.content, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean returnValue;

        // Only the settings item is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.action_settings) {
            // Handle settings menu
            startActivity(new Intent(this, SettingsActivity.class));
            returnValue = true;
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    public void showAd() {
        // Devices whose serial is listed in the premium_devices string array see no ad. The layout
        // must contain an adView, so this must be called after setContentView.
        String deviceNames[] = getResources().getStringArray(R.array.premium_devices);
        AdView mAdView = (AdView) findViewById(R.id.adView);

        for (int i = 0; i < deviceNames.length; i++) {
            if (Build.SERIAL.equals(deviceNames[i])) {
                mAdView.setVisibility(View.GONE);
                // Returns at the first matching serial, leaving the ad hidden and destroyed and
                // never loaded.
                mAdView.destroy();
                return;
            }
        }

        mAdView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Offers the text to the apps that can share it.
     */
    public void share(String text) {
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text), "Share"));
    }

    /**
     * Opens the page of an external link type (an ExternalType's name) for a title or name; IMDb
     * gets its own page.
     */
    public void openExternal(String type, String name, String imdbUrl) {
        // The name is percent-encoded for the query, so "Star Wars" becomes "Star%20Wars".
        String query = Uri.encode(name);
        // Any type other than the four named ones falls back to a Wikipedia search. For IMDB the
        // given URL is used as it is and the name is ignored.
        String url = type.equals("GOOGLE_PLAY") ? "https://play.google.com/store/search?c=movies&q=" + query
                : type.equals("GOOGLE_SEARCH") ? "https://www.google.com/search?q=" + query
                : type.equals("YOUTUBE") ? "https://www.youtube.com/results?search_query=" + query
                : type.equals("IMDB") ? imdbUrl
                : "https://en.wikipedia.org/w/index.php?search=" + query;
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public Account getAccount() {
        Account account = null;
        try {
            Log.d("Account", mPref.getString("account", ""));
            // Any failure in reading or parsing is printed and leaves null, so callers must check
            // the result for null.
            account = mMapper.readValue(mPref.getString("account", ""), Account.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return account;
    }

    public Session getSession() {
        Session session = null;
        try {
            // Read and parse failures, which arrive as IOException, leave null. Unlike getAccount,
            // other exceptions are not caught and reach the caller.
            session = mMapper.readValue(mPref.getString("session", ""), Session.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return session;
    }
}
