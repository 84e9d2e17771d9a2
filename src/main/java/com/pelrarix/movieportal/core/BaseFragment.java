/*
 * Gives fragments the user's language setting and the stored account and session, read from the
 * default shared preferences as BaseActivity does. The preferences and the mapper are set only in
 * onCreateView, so a subclass that overrides that method must call super. Until then getLanguage
 * returns "en" and the account and session getters return null.
 */
package com.pelrarix.movieportal.core;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrarix.tmdbapi.model.account.Account;
import com.pelrarix.tmdbapi.model.authentication.Session;
import com.fasterxml.jackson.databind.ObjectMapper;

public class BaseFragment
        extends Fragment {
    private SharedPreferences mPref;
    private ObjectMapper mMapper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        mMapper = new ObjectMapper();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public String getLanguage() {
        // Falls back to "en" when no language is stored.
        return mPref != null ? mPref.getString("language", "en") : "en";
    }

    public Account getAccount() {
        Account account = null;

        if (mPref != null) {
            try {
                // A missing key passes null to the mapper; any failure there is caught and leaves
                // the result null.
                account = mMapper.readValue(mPref.getString("account", null), Account.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return account;
    }

    public Session getSession() {
        Session session = null;

        if (mPref != null) {
            try {
                // Same pattern as getAccount: with no stored session, or on any parse failure, the
                // result is null.
                session = mMapper.readValue(mPref.getString("session", null), Session.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return session;
    }
}
