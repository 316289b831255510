/*
 * Keeps the status bar, home page header and tab colors in step with the account risk level and
 * the ViewPager position. Other code posts ColorEvents through the static transitColors,
 * applyColors and abort. The registered instance handles them on the main thread and runs a
 * ColorTransition whose frames go through updateColor. While the user drags between page 0 (home)
 * and page 1, ColorTransiter blends the home colors and the default colors by scroll distance, and
 * transition frames arriving mid-scroll replace one end of that blend. Every color array is read
 * as two entries: index 0 for the status bar and index 1 for the header and tabs.
 */
package com.netease.urs.android.accountmanager.fragments.main;

import android.app.Activity;
import android.support.annotation.Keep;
import android.support.v4.view.ViewPager;

import com.netease.urs.android.accountmanager.fragments.FmMain;
import com.netease.urs.android.accountmanager.fragments.PageHome;
import com.netease.urs.android.accountmanager.library.event.ColorEvent;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.widgets.HomeViewPager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ray.toolkit.pocketx.annotation.XLogout;
import ray.toolkit.pocketx.tool.ColorTransition;

/**
 * 安全检测，管理账户安全风险等级在首页顶部显示的不同颜色，实现渐变与同步
 */
@XLogout(0)
@Keep
public class ColorManager {

    public static final Class TAG = ColorManager.class;

    /**
     * 系统状态栏颜色
     */
    public static final int INDEX_SYS_TITLEBAR_COLOR = 0;

    static final int INDEX_HOME_PAGE = 0;

    /**
     * 顶部颜色
     */
    public static final int INDEX_APP_COLOR = 1;

    private Activity mActivity;

    private FmMain mFmMain;

    /**
     * Page listener that blends colors during drags; it is added in the constructor and removed in
     * destory.
     */
    private ColorTransiter mColorTransiter = new ColorTransiter();

    private ColorTransition mColorTransition;

    private HomeViewPager mViewPager;

    /**
     * Receives each transition frame. Outside a scroll the frame is applied directly; during a
     * scroll it is handed to the transiter so the drag blend uses it.
     */
    private ColorTransition.Colorful mColorful = new ColorTransition.Colorful() {

        @Override
        public void setColor(int[] colors, float fraction) {
            if (!mScrolling) {
                updateColor(colors);
            } else {
                mColorTransiter.setDynamicColors(colors);
            }
        }
    };

    /**
     * Colors last stored; updateColor writes its two entries in place.
     */
    private int[] mCurrColors;

    private final int[] mDefaultColors;

    /**
     * Set only while a user drag is in progress; mScrolling also stays true while the pager
     * settles, until it goes idle.
     */
    private boolean mDragging;

    private boolean mScrolling;

    /**
     * Registers on the event bus first, so events posted afterwards reach this instance; destory
     * undoes both registrations.
     */
    public ColorManager(FmMain fmMain) {
        AppUtils.registerToBus(this);
        mFmMain = fmMain;
        mActivity = mFmMain.getAppActivity();
        mViewPager = getViewPager();
        mDefaultColors = RiskResources.defaultColors;
        // A copy, because updateColor writes into mCurrColors and must not change
        // RiskResources.defaultColors. It needs at least two entries.
        mCurrColors = cloneColors(mDefaultColors);
        mViewPager.addOnPageChangeListener(mColorTransiter);
    }

    public static void abort() {
        AppUtils.postEvent(new ColorEvent(ColorEvent.Event.ABORT, null));
    }

    /**
     * Applies colors at once, with no transition.
     */
    public static void applyColors(int[] colors) {
        AppUtils.postEvent(new ColorEvent(ColorEvent.Event.APPLY, colors));
    }

    private void cancelAnim() {
        if (mColorTransition != null) {
            mColorTransition.cancel();
        }
    }

    /**
     * 复制颜色数组
     * 
     * @return 如果colors为null，则返回长度为0的colors，否则返回长度相同，值相同的数组
     */
    private int[] cloneColors(int[] colors) {
        // A null input gives an empty array, not null.
        if (colors == null) {
            return new int[0];
        }
        int[] newColors = new int[colors.length];
        System.arraycopy(colors, 0, newColors, 0, colors.length);
        return newColors;
    }

    /**
     * 比较一组颜色
     */
    static boolean compareColors(int[] colors1, int[] colors2) {
        // A null input compares as unequal, even when both arrays are null.
        if (colors1 == null || colors2 == null) {
            return false;
        }
        if (colors1.length != colors2.length) {
            return false;
        }
        for (int i = 0; i < colors1.length; i++) {
            if (colors1[i] != colors2[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取首页的状态颜色
     */
    private int[] getHomePageColors() {
        PageHome homePage = getHomePage();
        // Uses the array returned by queryEmergentMobile on the home page, or the defaults when
        // that fragment is not found. The result is always a copy, so callers may keep and share
        // it.
        return cloneColors(homePage == null ? RiskResources.defaultColors : homePage.queryEmergentMobile());
    }

    private HomeViewPager getViewPager() {
        return mFmMain.getViewPager();
    }

    /**
     * 首页是否可见
     */
    private boolean isHomePageVisible() {
        final int scrollX = mViewPager.getAdjustedScrollX();
        // True when the pager has no width yet and shows page 0, or when less than one page width
        // is scrolled. For example, with width 1080, scrollX 500 counts as visible but 1080 does
        // not.
        return mViewPager.getWidth() == 0 && mViewPager.getCurrentItem() == 0 || scrollX < mViewPager.getWidth();
    }

    public static String printColors(final int[] colors) {
        StringBuilder sb = new StringBuilder();
        for (int i : colors) {
            if (sb.length() != 0) {
                sb.append("-");
            }
            String hexString = Integer.toHexString(i);
            // Only 8-digit hex forms are printed, without the alpha byte, so 0xFF112233 gives
            // #112233; shorter forms add nothing.
            if (hexString.length() == 8) {
                sb.append("#").append(hexString.substring(2, hexString.length()));
            }
        }
        return sb.toString();
    }

    private void setHomePageColor(int color) {
        PageHome homePage = getHomePage();
        if (homePage != null) {
            homePage.setHeaderColor(color);
        }
    }

    private void transitColor(int[] from, int[] to) {
        // Cancels any running transition so two never write colors at once.
        cancelAnim();
        mColorTransition = new ColorTransition();
        mColorTransition.transit(from, to, mColorful);
    }

    public static void transitColors(int[] colors) {
        AppUtils.postEvent(new ColorEvent(ColorEvent.Event.TRANSITION, colors));
    }

    public void destory() {
        AppUtils.unregisterFromBus(this);
        mFmMain.getViewPager().removeOnPageChangeListener(mColorTransiter);
    }

    /**
     * 获取首页的句柄
     */
    PageHome getHomePage() {
        return mFmMain.findFragment(PageHome.class);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ColorEvent event) {
        switch (event.event) {
            case TRANSITION: {
                // During a scroll the transition starts from the transiter's colors, which stay
                // null unless a drag began on page 0 or 1; null skips the transition.
                int[] startColors = mScrolling ? mColorTransiter.currColors : mCurrColors;
                if (startColors != null) {
                    transitColor(startColors, event.colors);
                }
            }
                break;

            case APPLY:
                updateColor(event.colors);
                break;

            case ABORT:
                cancelAnim();
                break;
        }
    }

    public void reapply() {
        updateColor(mCurrColors, true);
    }

    public void updateColor(int[] colors) {
        updateColor(colors, false);
    }

    private void updateColor(int[] colors, boolean force) {
        // During a scroll, a color set equal to the current one is ignored.
        if (mScrolling && compareColors(colors, mCurrColors)) {
            return;
        }
        final boolean isHomePageVisible = isHomePageVisible();
        // With the home page hidden and no force, the colors are not applied and the stored colors
        // fall back to the defaults for the status bar and tabs. force applies them anyway and is
        // used for realignment.
        if (isHomePageVisible || force) {
            // colors must hold at least two entries.
            int statusBarColor = colors[INDEX_SYS_TITLEBAR_COLOR];
            int homePageColor = colors[INDEX_APP_COLOR];
            mCurrColors[INDEX_SYS_TITLEBAR_COLOR] = statusBarColor;
            mCurrColors[INDEX_APP_COLOR] = homePageColor;
            setHomePageColor(homePageColor);
        } else {
            mCurrColors[INDEX_SYS_TITLEBAR_COLOR] = mDefaultColors[INDEX_SYS_TITLEBAR_COLOR];
            mCurrColors[INDEX_APP_COLOR] = mDefaultColors[INDEX_APP_COLOR];
        }
        // The status bar is only touched while the main fragment is shown; the tab color is set
        // either way.
        if (!mFmMain.isHidden()) {
            AppUtils.setStatusBarColor2(mActivity, mCurrColors[INDEX_SYS_TITLEBAR_COLOR]);
        }
        mFmMain.setTabColor(mCurrColors[INDEX_APP_COLOR]);
    }

    /**
     * 构造数组
     */
    public static int[] make(int appColor, int homePageColor) {
        // Entry 0 is read as the status bar color and entry 1 as the header and tab color.
        return new int[] { appColor, homePageColor };
    }

    private void log(String format, Object... logs) {}

    @Keep
    private class ColorTransiter implements ViewPager.OnPageChangeListener {

        /**
         * 开始拖动时的滚动位置
         */
        int startScrollX = 0;

        /**
         * 当由1->0时，使用左侧的颜色
         */
        int[] leftColors = null;

        /**
         * 当由0->1时，使用右侧的颜色
         */
        int[] rightColors = null;

        int[] currColors = null;

        int[] dynamicColors = null;

        private int mLastScrollState = ViewPager.SCROLL_STATE_IDLE;

        /**
         * Page 0 gets the home page colors and any other page the defaults; force applies them
         * even when the home page is not visible.
         */
        private void adjustColor(int page) {
            int[] color = page == 0 ? getHomePageColors() : RiskResources.defaultColors;
            updateColor(color, true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    // Scrolling ends here, so the colors of the page finally shown replace the
                    // last blended frame.
                    mDragging = mScrolling = false;
                    adjustColor(getViewPager().getCurrentItem());
                    break;

                case ViewPager.SCROLL_STATE_DRAGGING:
                    rightColors = null;
                    leftColors = null;
                    dynamicColors = null;
                    currColors = null;
                    HomeViewPager viewPager = mFmMain.getViewPager();
                    final int currentItem = viewPager.getCurrentItem();
                    // From page 0 the blend goes right toward the defaults, starting from a copy
                    // of mCurrColors because updateColor overwrites that array during the drag.
                    // From page 1 it goes left toward the home colors.
                    if (currentItem == 0) {
                        rightColors = mDefaultColors;
                        currColors = cloneColors(mCurrColors);
                    } else if (currentItem == 1) {
                        leftColors = getHomePageColors();
                        currColors = mDefaultColors;
                    }
                    // Scroll position of the page the drag starts from.
                    startScrollX = viewPager.getWidth() * viewPager.getCurrentItem();
                    mDragging = mScrolling = true;
                    break;

                case ViewPager.SCROLL_STATE_SETTLING:
                    // Settling leaves mDragging as it was, so blending continues after a drag is
                    // released but never runs for scrolls without a drag.
                    mScrolling = true;
                    break;
            }
            mLastScrollState = state;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mDragging) {
                if (currColors == null) {
                    return;
                }
                HomeViewPager viewPager = getViewPager();
                int adjustedScrollX = viewPager.getAdjustedScrollX();
                int width = viewPager.getWidth();
                /**
                 * 当绘制到两个tab中间时，scrollX = 0.5d * width
                 */
                float fraction = (float) (adjustedScrollX - startScrollX) / width;
                if (fraction < -1) {
                    fraction = -1;
                } else if (fraction > 1) {
                    fraction = 1;
                }
                int[] colors;
                // Negative moves left toward the home or dynamic colors; positive moves right
                // toward rightColors, with dynamic colors as the new start. Zero changes nothing,
                // and a null target skips the update.
                if (fraction < 0) {
                    colors = dynamicColors == null ? leftColors : dynamicColors;
                } else if (fraction > 0) {
                    colors = rightColors;
                    currColors = dynamicColors == null ? currColors : dynamicColors;
                } else {
                    return;
                }
                if (colors != null) {
                    float _fraction = Math.abs(fraction);
                    // Each of the two entries is interpolated separately by the absolute fraction.
                    int color0 = ColorTransition.getColor(currColors[0], colors[0], _fraction);
                    int color1 = ColorTransition.getColor(currColors[1], colors[1], _fraction);
                    updateColor(ColorManager.make(color0, color1));
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            // A page selected without a drag is set straight away. The header is then reset to the
            // home colors, because adjustColor for page 1 sets it to the defaults.
            if (!mDragging) {
                log("onPageSelected:校准颜色");
                adjustColor(position);
                setHomePageColor(getHomePageColors()[INDEX_APP_COLOR]);
            } else {
                log("onPageSelected:%s", position);
            }
        }

        /**
         * Stores the frame and reruns the blend; onPageScrolled reads the pager itself, so its
         * zero arguments have no effect.
         */
        public void setDynamicColors(int[] colors) {
            dynamicColors = colors;
            onPageScrolled(0, 0, 0);
        }

    }

    /**
     * Label for a scroll state; any value other than the three states gives UNKNOWN.
     */
    private static String scrollState(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                return "IDLE";
            case ViewPager.SCROLL_STATE_DRAGGING:
                return "DRAGGING";
            case ViewPager.SCROLL_STATE_SETTLING:
                return "SETTLING";
            default:
                return "UNKNOWN";
        }
    }

}
