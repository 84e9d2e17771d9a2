/*
 * Tests the settings screen reached from the main screen's menu. Picking the second language must
 * make the top-rated list load German titles. A wrong password must leave no stored session, and a
 * correct one signs in, clears the password field and stores a session that the TMDb client
 * resolves to account 7001. Signing out removes both the session and the account preferences. The
 * signIn and account helpers act on the activity held in mSettings, so it must be set before
 * either is called.
 */
package com.pelrarix.movieportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrarix.tmdbapi.TMDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, opened from the main screen's menu. */
public class SettingsActivityTest extends AppTestBase {
    /**
     * Set once per test, after the settings activity is built from the intent the main screen's
     * menu started.
     */
    private SettingsActivity mSettings;

    @Test
    public void chosenLanguageIsUsedAndSignInAndOutKeepTheSession() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        mSettings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Spinner language = mSettings.findViewById(R.id.language);
        // Spinner index 1 is the German entry, "de".
        language.setSelection(1);
        settle();
        assertEquals("de", language.getSelectedItem());
        // Reloading the top-rated list after the change shows that the main screen picks up the
        // new language.
        shadowOf(main).clickMenuItem(R.id.action_top_rated);
        settle();
        RecyclerView list = main.findViewById(R.id.list);
        assertEquals("Die Lichter von Gullmoor",
                ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.name)).getText().toString());

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mSettings);
        // With the wrong password, the error reaches the user only as a toast, and no session
        // preference is written.
        signIn("reviewer", "popcorn");
        assertEquals("Invalid username and/or password: You did not provide a valid login.", ShadowToast.getTextOfLatestToast());
        assertEquals("Not signed in", account());
        assertFalse(pref.contains("session"));

        signIn("reviewer", "popcorn42");
        assertEquals("Signed in as reviewer", account());
        assertEquals("", ((EditText) mSettings.findViewById(R.id.password)).getText().toString());
        // The session the activity holds is checked against the API directly and must resolve to
        // account 7001.
        assertEquals(7001, new TMDb("YOUR_TMDB_API_KEY").getAccount().getAccount(mSettings.getSession().getSessionId()).getId());
        assertEquals(7001, mSettings.getAccount().getId());

        mSettings.findViewById(R.id.sign_out).performClick();
        assertEquals("Not signed in", account());
        assertFalse(pref.contains("session"));
        assertFalse(pref.contains("account"));
    }

    /**
     * settle() after the click lets the sign-in request finish before any assertion runs.
     */
    private void signIn(String user, String password) {
        ((EditText) mSettings.findViewById(R.id.username)).setText(user);
        ((EditText) mSettings.findViewById(R.id.password)).setText(password);
        mSettings.findViewById(R.id.sign_in).performClick();
        settle();
    }

    private String account() {
        return ((TextView) mSettings.findViewById(R.id.account)).getText().toString();
    }
}
