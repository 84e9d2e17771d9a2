package com.pelrarix.movieportal;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelrarix.tmdbstub.TmdbStub;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

/**
 * Runs the app's tasks on a paused executor against the TMDb stand-in, which starts once per JVM
 * and is emptied of sessions, lists and ratings before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Background tasks queue here and run only when a test calls runAll, so each test decides when
     * work happens.
     */
    protected final PausedExecutorService mExecutor = new PausedExecutorService();

    @Before
    public void startStandIn() {
        TmdbStub.start();
        // Must come after start and before any screen is built, so no test sees sessions, lists or
        // ratings from another.
        TmdbStub.reset();
        // Pointing AsyncTask at the paused executor is what lets settle and runOffline control
        // timing.
        ShadowPausedAsyncTask.overrideExecutor(mExecutor);
    }

    /**
     * Runs background work and delivers its results until no task is left, as tasks chain tasks.
     */
    protected void settle() {
        do {
            // Idle first so results already queued on the main thread start their follow-up tasks
            // before runAll counts them.
            shadowOf(Looper.getMainLooper()).idle();
        } while (mExecutor.runAll() > 0);
    }

    /** Runs the waiting background work with no network: every request fails to connect. */
    protected void runOffline() {
        // Kept for the finally block, so later tests reach the stub again even if a task throws.
        ProxySelector online = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every URI goes through this local proxy address, so connections fail instead of
                // reaching the stub.
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            // Only background work runs here; its results stay queued on the main looper for the
            // caller to idle.
            mExecutor.runAll();
        } finally {
            ProxySelector.setDefault(online);
        }
    }
}
