/*
 * Shows the user's profile, points and ranks from UserManager and opens a screen for each menu
 * row. Texts are first filled in initView when the view is built, and refreshMyFragment fills them
 * again and sends the user to login when no token is stored. One row, the order row, opens no
 * screen but sends a FragArgs message to whatever listener the host set with setListener.
 */
package com.bravevel.bravevel.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.biz.UserManager;
import com.bravevel.bravevel.model.FragArgs;
import com.bravevel.bravevel.utils.UILUtils;
import com.bravevel.bravevel.view.my.AccountActivity;
import com.bravevel.bravevel.view.my.CollectionActivity;
import com.bravevel.bravevel.view.my.EssentialInfoActivity;
import com.bravevel.bravevel.view.my.MyPurchaseActivity;
import com.bravevel.bravevel.view.my.NoticeActivity;
import com.bravevel.bravevel.view.my.PointsActivity;
import com.bravevel.bravevel.view.my.PurchaseActivity;
import com.bravevel.bravevel.view.my.SharedRankingActivity;
import com.bravevel.bravevel.view.my.ShopActivity;
import com.bravevel.bravevel.view.personcenter.LoginActivity;

public class MainMyFragment extends Fragment {

    private View mRootView;

    /**
     * Obtained in initData before initView runs; every text and the avatar shown here come from
     * it.
     */
    private UserManager userManager;
    TextView mTvUserNameHead;
    TextView mTvUserPhoneHead;
    TextView mTvUserCompanyHead;
    ImageView mIvUserImgHead;//头像

    TextView mTvUserPoints;
    TextView mTvUserRank;

    /**
     * Set by the host through setListener; while it is null, taps on the order row do nothing.
     */
    private MainMyFragmentListener mListener;

    /**
     * Needs onCreateView to have run, since it writes the views and reads userManager that it sets
     * up.
     */
    public void refreshMyFragment() {
        mTvUserNameHead.setText(userManager.getUserName());
        mTvUserPhoneHead.setText(userManager.getUserPhone());
        mTvUserCompanyHead.setText(userManager.getUserCompany());
        UILUtils.loadImg(userManager.getUserImg(), mIvUserImgHead, R.mipmap.my_img_head_portrait_nor2x);

        // A user with 120 points shows "120 points"; the rank line joins the weekly rank and the
        // overall rank, each followed by its label.
        mTvUserPoints.setText(userManager.getUserPoints() + " points");
        mTvUserRank.setText(userManager.getUserWeekRank() + " week " + userManager.getUserBravevelRank() + " bravevel");
        // An empty or null token opens LoginActivity; the texts above have already been written
        // from whatever UserManager holds.
        if (TextUtils.isEmpty(userManager.getToken())) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The listener is held until replaced; passing null turns the order row off.
     */
    public void setListener(MainMyFragmentListener listener) {
        mListener = listener;
    }

    public interface MainMyFragmentListener {
        /**
         * Lets the host receive requests from this fragment, such as which tab to select.
         */
        void sendMessage(FragArgs fragArgs);//fragArgs有一些有效参数，比如传递指令，传递数据都可以
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root layout's own layout params are not resolved against the
        // container.
        mRootView = inflater.inflate(R.layout.fragment_main_my, null);
        // initData must come first, because initView reads from userManager and initListener needs
        // the views inflated above.
        initData();
        initView();
        initListener();
        return mRootView;
    }

    private void initData() {
        userManager = UserManager.getInstance(getActivity());
    }

    private void initView() {
        mTvUserNameHead = mRootView.findViewById(R.id.tv_userName_head_MainMyFragment);
        mTvUserPhoneHead = mRootView.findViewById(R.id.tv_phone_head_MainMyFragment);
        mTvUserCompanyHead = mRootView.findViewById(R.id.tv_company_head_MainMyFragment);
        mIvUserImgHead = mRootView.findViewById(R.id.iv_userImg_head_MainMyFragment);
        //赋值
        mTvUserNameHead.setText(userManager.getUserName());
        mTvUserPhoneHead.setText(userManager.getUserPhone());
        mTvUserCompanyHead.setText(userManager.getUserCompany());
        UILUtils.loadImg(userManager.getUserImg(), mIvUserImgHead, R.mipmap.my_img_head_portrait_nor2x);

        // Unlike refreshMyFragment, building the view does not check the token or open the login
        // screen.
        mTvUserPoints = mRootView.findViewById(R.id.tv_points_mainmy_frag);
        mTvUserRank = mRootView.findViewById(R.id.tv_rank_mainmy_frag);

        mTvUserPoints.setText(userManager.getUserPoints()+" points");
        mTvUserRank.setText(userManager.getUserWeekRank()+" week "+userManager.getUserBravevelRank()+" bravevel");
    }

    private void initListener() {

        // Each row opens its own activity, except the order row, which hands a message to the
        // listener instead.
        mRootView.findViewById(R.id.rela_collection_mainmy_frag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CollectionActivity.class);
                startActivity(intent);
            }
        });

        mRootView.findViewById(R.id.rela_essentialInfo_mainmy_frag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EssentialInfoActivity.class);
                startActivity(intent);
            }
        });

        mRootView.findViewById(R.id.rela_account_mainmy_frag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AccountActivity.class);
                startActivity(intent);
            }
        });

        mRootView.findViewById(R.id.rela_shop_mainmy_frag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShopActivity.class);
                startActivity(intent);
            }
        });

        mRootView.findViewById(R.id.rela_purchase_mainmy_frag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PurchaseActivity.class);
                startActivity(intent);
            }
        });

        mRootView.findViewById(R.id.rela_points_mainmy_frag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PointsActivity.class);
                startActivity(intent);
            }
        });

        mRootView.findViewById(R.id.rela_order_mainmy_frag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragArgs fragArgs = new FragArgs();
                fragArgs.setChangeArgs(0);//从0开始计，选第0个选项卡
                // The host decides what FragArgs with change argument 0 does; this fragment only
                // sends it.
                if (mListener != null) {
                    mListener.sendMessage(fragArgs);//给调用者返回消息
                }
            }
        });

        mRootView.findViewById(R.id.rela_sharedRanking_mainmy_frag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SharedRankingActivity.class);
                startActivity(intent);
            }
        });

        mRootView.findViewById(R.id.rela_notice_mainmy_frag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NoticeActivity.class);
                startActivity(intent);
            }
        });

        mRootView.findViewById(R.id.rela_myPurchase_mainmy_frag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyPurchaseActivity.class);
                startActivity(intent);
            }
        });
    }
}
