/*
 * Shows a two-page help pager with left and right arrow images, and a back button that closes the
 * screen. Both page views are built once and kept in a list. The adapter attaches and detaches
 * them by index. The page listener shows only the arrow pointing to the other page. Each page also
 * carries a tap listener: a fast run of taps opens the log list screen, tracked through two fields
 * that the tap listeners and the page listener share.
 */
package com.example.hss2fpv;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.photoalbum.view.CustomViewPager;
import com.valdelix.baselibrary.activity.LogListActivity;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.widgets.CustomButton;

import java.util.ArrayList;
import java.util.List;

/**
 * @类名 ImageHelpActivity
 * @功能描述 增加图片介绍activity
 */

public class ImageHelpActivity extends BaseActivity {

    /**
     * These fields are filled by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(R.id.back_btn)
    CustomButton backBtn;
    @BindView(R.id.img_vp)
    CustomViewPager viewPager;
    @BindView(R.id.img_left)
    ImageView leftIv;
    @BindView(R.id.img_right)
    ImageView rightIv;
    /**
     * Index i is page i. The adapter's count and its add and remove calls all read this list by
     * position.
     */
    private List<View> mList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullscreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_help);
        // Must come after setContentView, because binding looks up views in the layout just set.
        // Every later line uses the bound fields.
        ButterKnife.bind(this);
        mList = new ArrayList<>();
        // Inflated without a parent. The adapter adds each one to the pager only when that page is
        // instantiated.
        View view1 = getLayoutInflater().inflate(R.layout.layout_en_img1, null);
        View view2 = getLayoutInflater().inflate(R.layout.layout_en_img2, null);
        mList.add(view1);
        mList.add(view2);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // Registered after setCurrentItem(0), so this listener does not set the arrows for the
        // first page. Their starting visibility comes from the layout.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Switching pages restarts the tap run, so taps split across the two pages never
                // add up to one sequence.
                clickTime = 0;
                clickCount = 0;
                if (position == 0) {
                    leftIv.setVisibility(View.GONE);
                    rightIv.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    leftIv.setVisibility(View.VISIBLE);
                    rightIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Time of the previous tap and the current run length. Both pages' tap listeners and the page
     * listener share them.
     */
    private long clickTime = 0;
    private int clickCount = 0;
    /**
     * This initializer runs before onCreate. mList is read only inside the callbacks, which come
     * after setAdapter, by which point the list is filled.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mList.get(position));
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {

            ((ViewPager) container).addView(mList.get(position));
            // A new listener replaces the old one each time the page is instantiated. All
            // listeners share the same counters.
            mList.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentTime = System.currentTimeMillis();
                    // Trace: clickTime starts at 0, so the first tap is far past 700 ms and sets
                    // the count to 0. Each later tap within 700 ms adds one, so nine quick taps
                    // reach 8. The log list then opens and the count restarts.
                    if(currentTime - clickTime < 700){//如果两次点击的间隔少于700毫秒
                        clickCount++;
                    }else{
                        clickCount = 0;
                    }
                    clickTime = currentTime;
                    if(clickCount >= 8){//如果连续快速点击了8次以上，进入日志列表页面
                        clickCount = 0;
                        startActivity(LogListActivity.class);
                    }
                }
            });
            // The page view itself serves as the key object, which isViewFromObject matches by
            // identity.
            return mList.get(position);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    };

}
