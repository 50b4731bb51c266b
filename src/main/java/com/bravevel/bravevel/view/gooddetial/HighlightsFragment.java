package com.bravevel.bravevel.view.gooddetial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.model.Good;
import com.bravevel.bravevel.utils.Constant;
import com.bravevel.bravevel.widget.CommomWebView;
import com.bravevel.bravevel.widget.CustomViewPager;

/**
 * Shows the highlights page of the Good passed in "transport_data" in a web view.
 */
public class HighlightsFragment extends Fragment {
    private static final String TAG = HighlightsFragment.class.getSimpleName();
    private View mRootView;//根View
    private CommomWebView mWvContent;
    private Good good;
    private CustomViewPager viewPager;
    /**
     * Must equal this page's index in the pager, since CustomViewPager.resetHeight looks views up
     * by that key.
     */
    private int position;

    /**
     * Must be called before the fragment's view is created, since onCreateView uses both values at
     * once.
     */
    public void setViewPager(CustomViewPager viewPager,int position){
        this.viewPager=viewPager;
        this.position=position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the root's layout_ attributes from the XML are not applied.
        mRootView = inflater.inflate(R.layout.fragment_highlights, null);
        // Hands the root view to the pager for this page index, so the pager can take its height.
        viewPager.setObjectForPosition(mRootView,position);
        //初始化
        initData();
        initView();
        return mRootView;
    }

    private void initData() {
        Bundle arguments = getArguments();
        // The arguments must hold a Good under TRANSPORT_DATA. Without arguments this call throws
        // before the view is built.
        good = (Good) arguments.getSerializable(Constant.TRANSPORT_DATA);
    }

    private void initView() {
        mWvContent = (CommomWebView) mRootView.findViewById(R.id.wb_content_HighlightsFragment);
        WebSettings settings = mWvContent.getSettings();
        // JavaScript and DOM storage are turned on for the page loaded from good.getHighlightsUrl().
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The page is laid out at its own viewport width, then zoomed out to fit the view's width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to an
        // external browser.
        mWvContent.setWebViewClient(new WebViewClient());
        // Each new view reloads the URL, so returning to this page after its view was destroyed
        // fetches it again.
        mWvContent.loadUrl(good.getHighlightsUrl());
    }
}
