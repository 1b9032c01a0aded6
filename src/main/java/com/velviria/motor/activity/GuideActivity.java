/*
 * Runs a first-launch guide as a swipeable pager of three fixed splash images. Tapping the last
 * image, or the home button, clears the first-login preference, opens the marker cluster screen
 * and finishes the guide. The adapter builds one ImageView per page on demand. The adapter reads
 * the outer images array and preference, so page count and exit behavior both come from those
 * fields.
 */
package com.velviria.motor.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.mobileim.kit.chat.view.CirclePageIndicator;
import com.velviria.motor.R;
import com.velviria.motor.base.BaseActivity;
import com.velviria.motor.utils.MyPreference;
import com.velviria.motor.utils.UIHelper;

public class GuideActivity extends BaseActivity {
    private static final String TAG = GuideActivity.class.getSimpleName();

    // UI
    private Button btnHome;
    private CirclePageIndicator indicator;
    private ViewPager pager;
    private GalleryPagerAdapter adapter;

    /**
     * The page count and the "last page" test both come from this array's length, so adding a
     * drawable adds a page and moves the exit tap to it.
     */
    private int[] images = {
            R.drawable.img_splash_1,
            R.drawable.img_splash_2,
            R.drawable.img_splash_3
    };

    // MyPref
    private MyPreference myPreference;


    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_guide);
        // Fetched before initGuideGallery because both exit paths write the first-login flag
        // through it.
        this.myPreference = MyPreference.getInstance(this);
        initGuideGallery();
    }

    /**
     * 导航相册
     */
    private void initGuideGallery() {
        btnHome = (Button) findViewById(R.id.btnHome);
        // Starts hidden; its listener runs the same exit steps as tapping the last image.
        btnHome.setVisibility(View.GONE);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the flag before navigating, so the preference is updated even though this
                // activity finishes right after.
                myPreference.putFirstLogin(false);
                UIHelper.showMarkerCluster(GuideActivity.this);
                finish();
            }
        });
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setVisibility(View.INVISIBLE);

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setVisibility(View.VISIBLE);
        adapter = new GalleryPagerAdapter();
        pager.setAdapter(adapter);

        // Binding the indicator to the pager has to follow setAdapter, because the indicator reads
        // its page count from the pager's adapter.
        indicator.setViewPager(pager);
        // Every callback is empty, so page changes trigger nothing here beyond the indicator's own
        // tracking.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Inner (non-static) so it can reach images, myPreference and finish() on the enclosing
     * activity.
     */
    public class GalleryPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // A fresh ImageView is made for every instantiation; FIT_XY stretches each image to
            // the page bounds without keeping its aspect ratio.
            ImageView imageView = new ImageView(GuideActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(images[position]);
            // The view must be added to the container and returned as the key, because
            // isViewFromObject matches by identity.
            container.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured as final per page. With three images, only the page
                    // at position 2 exits, and taps on pages 0 and 1 do nothing.
                    if (position == images.length - 1) {
                        myPreference.putFirstLogin(false);
                        UIHelper.showMarkerCluster(GuideActivity.this);
                        finish();
                    }
                }
            });
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view object that instantiateItem returned as the page key.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


}
