/*
 * Lets the user pick the request language and sign in or out, all kept in the default
 * SharedPreferences. The spinner writes the chosen string under "language" on each selection and
 * starts on the saved value, or on the first entry. Signing in runs SignIn on a background task,
 * which goes through the token steps and stores the session and account as JSON. Signing out
 * removes both keys. After each of these, showAccount redraws the status line from the inherited
 * getAccount.
 */
package com.pelrarix.movieportal;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrarix.movieportal.core.AbstractAsyncTask;
import com.pelrarix.movieportal.core.BaseActivity;
import com.pelrarix.tmdbapi.TMDb;
import com.pelrarix.tmdbapi.TMDbAuthentication;
import com.pelrarix.tmdbapi.model.account.Account;
import com.pelrarix.tmdbapi.model.authentication.Session;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;

/**
 * The language that every request uses, and signing in and out: a signed-in session and its
 * account are kept as JSON under "session" and "account", where the screens read them.
 */
public class SettingsActivity extends BaseActivity {
    private SharedPreferences mPref;
    private TextView mAccountView;
    private EditText mUsername;
    private EditText mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mPref = PreferenceManager.getDefaultSharedPreferences(this);
        mAccountView = (TextView) findViewById(R.id.account);
        mUsername = (EditText) findViewById(R.id.username);
        mPassword = (EditText) findViewById(R.id.password);

        final String[] languages = getResources().getStringArray(R.array.languages);
        Spinner spinner = (Spinner) findViewById(R.id.language);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, languages));
        // indexOf gives -1 when the saved language is not in the array, and Math.max turns that
        // into the first entry, so a saved "xx" selects index 0.
        spinner.setSelection(Math.max(0, Arrays.asList(languages).indexOf(mPref.getString("language", "en"))));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // apply() writes in the background without blocking the UI thread.
                mPref.edit().putString("language", languages[position]).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read when the button is clicked and handed to a new task, so the
                // background work does not touch the views.
                new SignIn(mUsername.getText().toString(), mPassword.getText().toString()).execute();
            }
        });
        findViewById(R.id.sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both keys are removed together, so no account stays behind without its session.
                mPref.edit().remove("session").remove("account").apply();
                showAccount();
            }
        });

        showAccount();
    }

    private void showAccount() {
        Account account = getAccount();
        // A null account, as before any sign-in, shows "Not signed in".
        mAccountView.setText(account == null ? "Not signed in" : "Signed in as " + account.getUsername());
    }

    /**
     * Validates a new request token with the login, opens a session with it and loads its account.
     */
    private class SignIn extends AbstractAsyncTask {
        private final String mUser;
        private final String mPass;

        SignIn(String user, String pass) {
            super(SettingsActivity.this);
            mUser = user;
            mPass = pass;
        }

        @Override
        public void onPreTask() {
        }

        @Override
        public void doTaskInBackground() throws Exception {
            // Each sign-in builds a new client.
            TMDb tmDb = new TMDb("YOUR_TMDB_API_KEY");
            TMDbAuthentication authentication = tmDb.getAuthentication();
            // The steps must run in this order: a new request token, then validation of that token
            // with the username and password, then a session from the validated token. A step that
            // throws ends the task before anything is stored, and onPostTaskFailure runs.
            String requestToken = authentication.tokenNew().getRequestToken();
            authentication.tokenValidateWithLogin(requestToken, mUser, mPass);
            Session session = authentication.sessionNew(requestToken);
            Account account = tmDb.getAccount().getAccount(session.getSessionId());

            // Session and account are stored only after every call has succeeded, so a failed
            // attempt leaves an earlier sign-in as it was.
            ObjectMapper mapper = new ObjectMapper();
            mPref.edit()
                    .putString("session", mapper.writeValueAsString(session))
                    .putString("account", mapper.writeValueAsString(account))
                    .apply();
        }

        @Override
        public void onPostTaskSuccess() {
            // Only the password is cleared; the username stays for a later attempt.
            mPassword.setText("");
            showAccount();
        }

        @Override
        public void onPostTaskFailure(Exception exception) {
            // Redraws the status line from what is stored, which this attempt has not changed.
            showAccount();
        }
    }
}
