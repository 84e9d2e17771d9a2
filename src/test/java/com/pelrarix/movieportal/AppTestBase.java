package com.pelrarix.movieportal;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelrarix.tmdbstub.TmdbStub;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app's tasks on a paused executor against the TMDb stand-in, which starts once per JVM
 * and is emptied of sessions, lists and ratings before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected final PausedExecutorService mExecutor = new PausedExecutorService();

    @Before
    public void startStandIn() {
        TmdbStub.start();
        TmdbStub.reset();
        ShadowPausedAsyncTask.overrideExecutor(mExecutor);
    }

    /**
     * Runs background work and delivers its results until no task is left, as tasks chain tasks.
     */
    protected void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (mExecutor.runAll() > 0);
    }
}
