package com.bravevel.bravevel.view;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.utils.Constant;
import com.bravevel.bravevel.view.order.OrderFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Orders tab: four tabbed OrderFragment lists, one per order status. The lists load only when
 * refreshed, on a tab change or by the tab's own pull-to-refresh.
 */
public class MainOrderFragment extends Fragment {

    public static final String TAG = "MainOrderFragment";

    private View mRootView;

    private TabLayout mTabOrder;
    /**
     * mVpOrder is set only in onCreateView, so refreshOrders must not be called before this
     * fragment's view exists.
     */
    private ViewPager mVpOrder;

    /**
     * Filled once in initTabOrder in tab order; index i here matches tab i and pager page i,
     * since onPageSelected looks fragments up by position.
     */
    private List<OrderFragment> orderFragmentList = new ArrayList<>();

    //刷新订单
    public void refreshOrders() {
        // Only the shown tab reloads (the others reload when selected), so a 301 opens one LoginActivity, not four.
        orderFragmentList.get(mVpOrder.getCurrentItem()).refreshOrders();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the root's layout_ attributes from the XML are not applied; the
        // fragment manager attaches the returned view itself.
        mRootView = inflater.inflate(R.layout.fragment_main_order, null);
        initView();
        return mRootView;
    }

    private void initView() {
        initTabOrder();
    }

    private void initTabOrder() {
        mTabOrder = mRootView.findViewById(R.id.tabLayout_MainOrderFragment);

        mTabOrder.setTabMode(TabLayout.MODE_SCROLLABLE);

        mVpOrder = mRootView.findViewById(R.id.vp_order_MainOrderFragment);
        // A limit of 3 keeps all four tab pages alive, so a refresh always finds the selected list's views.
        mVpOrder.setOffscreenPageLimit(3);

        for (int i = 0; i < 4; i++) {
            mTabOrder.addTab(mTabOrder.newTab());
        }

        // Posted so the indicator is adjusted after the tab strip has its children laid out.
        mTabOrder.post(new Runnable() {
            @Override
            public void run() {
                // This runs only after onCreateView returns, so it acts on the tabs rebuilt by
                // setupWithViewPager, not on the four added above.
                MainHomeFragment.setIndicator(mTabOrder, 15, 15);
            }
        });

        // Each fragment gets its order_status as a string, in the same order as the tab titles
        // below: "-1" all, "0" booked, "1" completed, "2" cancelled.
        OrderFragment allOrderFragment = new OrderFragment();
        Bundle bundle = new Bundle();
        bundle.putString(Constant.TRANSPORT_DATA, "-1");
        allOrderFragment.setArguments(bundle);

        OrderFragment bookedOrderFragment = new OrderFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString(Constant.TRANSPORT_DATA, "0");
        bookedOrderFragment.setArguments(bundle2);

        OrderFragment completedOrderFragment = new OrderFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putString(Constant.TRANSPORT_DATA, "1");
        completedOrderFragment.setArguments(bundle3);

        OrderFragment cancelledOrderFragment = new OrderFragment();
        Bundle bundle4 = new Bundle();
        bundle4.putString(Constant.TRANSPORT_DATA, "2");
        cancelledOrderFragment.setArguments(bundle4);

        // The adding order is the page order. Keep it in step with the tab titles set after
        // setupWithViewPager.
        orderFragmentList.add(allOrderFragment);
        orderFragmentList.add(bookedOrderFragment);
        orderFragmentList.add(completedOrderFragment);
        orderFragmentList.add(cancelledOrderFragment);

        // The child manager ties the page fragments to this fragment's lifecycle, since they live
        // inside its view.
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(childFragmentManager) {
            @Override
            public Fragment getItem(int position) {
                // Returns the list's own instance rather than a new one, so list index and page
                // position name the same fragment.
                return orderFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return orderFragmentList.size();
            }
        };
        mVpOrder.setAdapter(fragmentPagerAdapter);
        // setupWithViewPager rebuilds the tabs from the adapter, so titles must be set after this
        // call; the four tabs added earlier are replaced.
        mTabOrder.setupWithViewPager(mVpOrder);

        // Tabs 0 to 3 exist here because the adapter reports four pages.
        mTabOrder.getTabAt(0).setText("All");
        mTabOrder.getTabAt(1).setText("Booked");
        mTabOrder.getTabAt(2).setText("Completed");
        mTabOrder.getTabAt(3).setText("Cancelled");

        // Added after setAdapter, so no selection event fires for the first page. Page 0 loads
        // only through refreshOrders.
        mVpOrder.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {//页面选择变化后
                // Only the newly selected page reloads.
                orderFragmentList.get(position).refreshOrders();//再去请求
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
