package com.pelrarix.movieportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelrarix.movieportal.fragments.SplashFragment;
import com.pelrarix.movieportal.fragments.TvsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {
    @Test
    public void startShowsSplashThenPopularTvShows() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The executor is paused, so no background task has run yet and the splash is still in
        // place.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SplashFragment);

        settle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof TvsFragment);
        assertEquals(TvsFragment.POPULAR, activity.getTitle().toString());
        RecyclerView list = activity.findViewById(R.id.list);
        // After loading, the popular list holds eight rows.
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("Gullmoor Lights", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
    }
}
