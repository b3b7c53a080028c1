/*
 * Shows a two-page ViewPager (a "cn" fragment and an "en" fragment), each taking half the screen
 * width, with a matching RadioButton for each page and an indicator ImageView under the buttons.
 * Tapping a button jumps the pager to its page. Selecting a page checks the button whose tag
 * equals the page index. While the user drags, onPageScrolled slides the indicator to follow the
 * finger, using the shared beginPosition/endPosition pixel offsets. Once the pager starts
 * settling, onPageScrollStateChanged snaps the indicator onto a tab edge, and the isEnd flag stops
 * further scroll callbacks from moving it.
 */
package com.solsalin.wuyuzhou.xiaodong;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solsalin.wuyuzhou.xiaodong.adapter.CommunityFragmentPagerAdapter;
import com.solsalin.wuyuzhou.xiaodong.fragment.DirectionENFragment;
import com.solsalin.wuyuzhou.xiaodong.fragment.DirectionFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DirectionActivity extends FragmentActivity {

    private String searchstring;
    private ImageView back;
    private ArrayList<Fragment> fragmentsList;
    private ViewPager pager;
    /**
     * Pixel width of one tab: half the screen, rounded. The indicator's x offset for page i is
     * item_width * i.
     */
    private int item_width;
    private ImageView mImageView;
    private HorizontalScrollView mHorizontalScrollView;
    /**
     * Index of the page last reported by onPageSelected. onPageScrolled compares this value with
     * the scrolled position.
     */
    private int currentFragmentIndex;
    private int mScreenWidth;
    /**
     * Indicator x offset, in pixels, where the next translate animation starts.
     */
    private int beginPosition;
    /**
     * Indicator x offset, in pixels, where the last translate animation ended.
     */
    private int endPosition;
    /**
     * Set to true while the pager is settling, so onPageScrolled stops moving the indicator. Set
     * to false again when a new drag begins.
     */
    private boolean isEnd;
    private RadioButton cnButton;
    private RadioButton enButton;
    private RadioGroup mRadioGroup;
    private int viewpager_arg;
    private static final int TAKE_PICTURE = 1;
    private int main=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_direction);

        initView();
    }


    /**
     * 初始化视图
     */
    private void initView() {
        back= findViewById(R.id.iv_go_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mHorizontalScrollView = findViewById(R.id.dir_hs);
        mImageView = findViewById(R.id.dir_bottom_iv);
        // Adding 0.5 before the int cast rounds to the nearest pixel: a 1081 px screen gives (int)
        // 541.0 = 541, and a 1080 px screen gives 540.
        item_width = (int) ((mScreenWidth / 2.0) + 0.5);
        mImageView.getLayoutParams().width = item_width;
        //实例化RadioGroup和item
        mRadioGroup = findViewById(R.id.dir_rg);
        cnButton = findViewById(R.id.dir_btn_1);
        cnButton.getLayoutParams().width = item_width;
        // The tags hold the page index each button stands for. onPageSelected matches them against
        // the selected position.
        cnButton.setTag(0);
        enButton = findViewById(R.id.dir_btn_2);
        enButton.getLayoutParams().width = item_width;
        enButton.setTag(1);

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.dir_btn_1:
                        // The false argument switches pages without a smooth scroll.
                        pager.setCurrentItem(0,false);
                        break;
                    case R.id.dir_btn_2:
                        pager.setCurrentItem(1,false);
                        break;
                    default:
                        break;
                }

            }

        });
        //实例化ViewPager
        pager = findViewById(R.id.dir_vPager);
        //初始化ViewPager
        initViewPager();
    }
    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        fragmentsList = new ArrayList<Fragment>();
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("viewpager_arg", "cn");
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("viewpager_arg", "en");

        // List order sets page order. Index 0 must stay the "cn" fragment and index 1 the "en"
        // fragment to match the button tags and the radio ids handled above.
        Fragment cnFragment = DirectionFragment.newInstance(map1);
        Fragment enFragment = DirectionENFragment.newInstance(map2);

        fragmentsList.add(cnFragment);
        fragmentsList.add(enFragment);

        pager.setAdapter(new CommunityFragmentPagerAdapter(
                getSupportFragmentManager(), fragmentsList));
        pager.setCurrentItem(0);
        pager.setOnPageChangeListener(new MyOnPageChangeListener());

    }
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {


        @Override
        public void onPageSelected(int position) {

            // Moves the indicator from wherever the drag left it to the selected tab's start.
            // Duration 0 makes this an instant jump.
            Animation animation = new TranslateAnimation(
                    endPosition, item_width * position, 0, 0);
            beginPosition = item_width * position;
            viewpager_arg = position;
            currentFragmentIndex = position;

            if ((Integer)cnButton.getTag() == position) {
                cnButton.setChecked(true);
            } else if ((Integer)enButton.getTag() == position) {
                enButton.setChecked(true);
            }

            if (animation != null) {
                // Because fillAfter is set, each new animation must start from the last end
                // offset, which is why begin/end positions are tracked by hand.
                animation.setFillAfter(true);// True:图片停在动画结束位置
                if (!mRadioGroup.getChildAt(position).isClickable())
                    mRadioGroup.getChildAt(position).setSelected(true);
                animation.setDuration(0);
                mImageView.startAnimation(animation);
                // Scrolls the tab strip so it starts one tab before the selected one. For page 0
                // the target is -item_width, which HorizontalScrollView clamps to 0.
                mHorizontalScrollView.smoothScrollTo(
                        (currentFragmentIndex - 1) * item_width, 0);
            }

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (isEnd == false) {
                // Both branches give item_width * (position + offset). Dragging right from page 0
                // at offset 0.4 with width 540 gives 216. Dragging back from page 1 (position 0,
                // offset 0.7) gives 540 + (int)(540 * -0.3) = 378 = 540 * 0.7.
                if (currentFragmentIndex == position) {
                    endPosition = item_width * currentFragmentIndex + (int) (item_width * positionOffset);
                }
                if (currentFragmentIndex == position + 1) {
                    endPosition = item_width * currentFragmentIndex + (int) (item_width * (positionOffset - 1));
                }
                Animation animation = new TranslateAnimation(beginPosition,
                        endPosition, 0, 0);
                if (!mRadioGroup.getChildAt(position).isClickable())
                    mRadioGroup.getChildAt(position).setSelected(true);
                mRadioGroup.getChildAt(position).setSelected(true);
                animation.setFillAfter(true);// True:图片停在动画结束位置
                animation.setDuration(0);
                mImageView.startAnimation(animation);
                mHorizontalScrollView.invalidate();

                // The next frame's animation starts where this one ended, so the indicator moves
                // continuously.
                beginPosition = endPosition;
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                isEnd = false;
            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                isEnd = true;
                // When the pager still reports the stored page, the indicator is moved from the
                // drag's end offset back onto that tab. endPosition is then set there so the next
                // drag starts from the tab edge.
                beginPosition = item_width * currentFragmentIndex;
                if (pager.getCurrentItem() == currentFragmentIndex) {
                    Animation animation = new TranslateAnimation(endPosition,
                            item_width * currentFragmentIndex, 0, 0);
                    animation.setFillAfter(true);// True:图片停在动画结束位置
                    animation.setDuration(1);
                    mImageView.startAnimation(animation);
                    mHorizontalScrollView.invalidate();
                    endPosition = item_width * currentFragmentIndex;
                }
            }

        }

    }
}
