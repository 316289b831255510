/*
 * Hosts several verification methods as ViewPager tabs, one per RespSafeVerify in the
 * "_IK_SUPPORT_TYPES" argument. Each tab fragment is built by reflection from that entry's target
 * intent. The children detect this parent through isInMixedMode and forward navigation, closing,
 * reloading and follow requests back here, so the group behaves as one page. When the list is
 * empty on first creation the page closes at once.
 */
package com.netease.urs.android.accountmanager.fragments.account.verify;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.ThemeFragment;
import com.netease.urs.android.accountmanager.fragments.FmError;
import com.netease.urs.android.accountmanager.library.RespSafeVerify;
import com.rey.material.widget.TabIndicatorView;

import java.util.List;

import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.tool.Toolkits;

/**
 * 描述:混合安全校验方式界面
 */
public class FmMixedSafeVerify extends BaseSecureVerifyFragment {
    public static final String SUPPORT_TYPES_KEY = "_IK_SUPPORT_TYPES";

    private List<RespSafeVerify> supportedVerifies;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportedVerifies = (List<RespSafeVerify>)getArguments().getSerializable(SUPPORT_TYPES_KEY);
        // Closes only on first creation. On a restore, an empty list leaves the page open. The
        // toast appears only outside release builds.
        if(Toolkits.isListEmpty(supportedVerifies) && savedInstanceState == null) {
            if(!AppEnv.isReleaseEnv()) {
                Androids.shortToast(getAppContext(), "解析安全校验数据失败");
            }
            closePage();
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fm_add_account, container, false);
        ViewPager vp = (ViewPager)v.findViewById(R.id.viewpager);
        vp.setAdapter(new PageAdapter(getChildFragmentManager()));
        // Keeps up to five pages on each side of the current tab alive, so switching tabs does not
        // recreate the children or lose their state.
        vp.setOffscreenPageLimit(5);
        TabIndicatorView ti = (TabIndicatorView)v.findViewById(R.id.indicator);
        ti.setTabIndicatorFactory(new TabIndicatorView.ViewPagerIndicatorFactory(vp));
        ti.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        return v;
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    public Rect getShadowRect() {
        return null;
    }

    /**
     * Filled by getItem and read by getPageTitle; a position has a title only after its fragment
     * has been created.
     */
    private SparseArray<String> pageTitles = new SparseArray<>();

    private class PageAdapter extends FragmentPagerAdapter {
        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Prefers a verify page's display name, then a theme fragment's title, and otherwise uses
         * a fixed label.
         */
        private String getFragmentTitle(Fragment fragment) {
            return fragment instanceof BaseSecureVerifyFragment ? ((BaseSecureVerifyFragment)fragment).getDisplayName(getAppContext()) :
                    (fragment instanceof ThemeFragment ? ((ThemeFragment)fragment).getTitleText() : "安全校验");
        }

        @Override
        public int getCount() {
            return Toolkits.listSize(supportedVerifies);
        }

        @Override
        public Fragment getItem(int position) {
            // Builds the class named by the intent's component with its no-arg constructor, and
            // gives it the intent's extras (or an empty Bundle) as arguments, so the child sees
            // the same keys as in a standalone launch. Any exception in lookup, creation or
            // casting leaves page null, and it falls back to FmError.
            Intent intent = supportedVerifies.get(position).getTargetIntent(FmMixedSafeVerify.this);
            Fragment page = null;
            try {
                page = (Fragment) Class.forName(intent.getComponent().getClassName()).newInstance();
                page.setArguments(intent.getExtras() == null ? new Bundle() : intent.getExtras());
            } catch (Exception e) {
            }
            if (page == null) page = new FmError();
            // Records the title from the created fragment, so fallback FmError tabs get their
            // title from the same rules.
            pageTitles.put(position, getFragmentTitle(page));
            return page;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }
    }
}
