/*
 * Pages through full-size images passed in the "images" extra, opening at the "position" extra.
 * onCreate builds a TMDb client on a background task and attaches the pager adapter only after
 * that succeeds, because the adapter reads the image base URL from mTMDb's configuration for every
 * non-video page. Each page is a new ImageView filled by Picasso. An Image of type VIDEO shows its
 * YouTube thumbnail and opens the YouTube watch page when tapped.
 */
package com.pelrarix.movieportal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelrarix.movieportal.core.AbstractAsyncTask;
import com.pelrarix.movieportal.core.BaseActivity;
import com.pelrarix.tmdbapi.TMDb;
import com.pelrarix.tmdbapi.model.image.Image;
import com.pelrarix.tmdbapi.model.image.ImageType;
import com.squareup.picasso.Picasso;

import info.movito.themoviedbapi.model.Artwork;

import java.util.List;

/**
 * Pages through the full-size images of the "images" extra (own Image or movito Artwork items),
 * starting at "position"; a video entry shows its thumbnail and opens YouTube when tapped.
 */
public class ImageActivity extends BaseActivity {
    /**
     * Holds a mix of Image and Artwork items; instantiateItem treats anything that is not an Image
     * as an Artwork.
     */
    private List<?> mImages;
    /**
     * Null until the background task finishes. The adapter is set only after this is assigned, so
     * instantiateItem always has a client.
     */
    private TMDb mTMDb;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        // The extra must have been put as a Serializable, as the other screens do with an
        // ArrayList.
        mImages = (List<?>) getIntent().getSerializableExtra("images");
        mViewPager = (ViewPager) findViewById(R.id.container);

        // The image base URL comes from the configuration, which constructing TMDb loads.
        new AbstractAsyncTask(this) {
            @Override
            public void onPreTask() {
            }

            @Override
            public void doTaskInBackground() throws Exception {
                mTMDb = new TMDb("YOUR_TMDB_API_KEY");
            }

            @Override
            public void onPostTaskSuccess() {
                mViewPager.setAdapter(new ImagePagerAdapter());
                // Set after the adapter so the index exists; with no extra the first image opens.
                mViewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
            }

            @Override
            public void onPostTaskFailure(Exception exception) {
            }
        }.execute();
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = new ImageView(ImageActivity.this);
            Object item = mImages.get(position);
            String url;
            if (item instanceof Image && ((Image) item).getImageType() == ImageType.VIDEO) {
                final String key = ((Image) item).getFilePath();
                url = String.format("http://img.youtube.com/vi/%s/0.jpg", key);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://www.youtube.com/watch?v=" + key)));
                    }
                });
            } else {
                // Other entries join the configured base URL, the size "original" and the item's
                // path, so base "B/" with path "/p.jpg" gives "B/original/p.jpg".
                url = mTMDb.getConfiguration().getBaseUrl() + "original" + (item instanceof Image
                        ? ((Image) item).getFilePath() : ((Artwork) item).getFilePath());
            }

            // fit() with centerInside() scales the image into the view's bounds and keeps its
            // aspect ratio; the placeholder shows until loading ends.
            Picasso.with(ImageActivity.this)
                    .load(url)
                    .placeholder(R.drawable.no_poster_profile)
                    .fit()
                    .centerInside()
                    .into(view);
            // The view itself is the page key handed back to the pager, which is why
            // isViewFromObject compares by identity and destroyItem removes the object directly.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
