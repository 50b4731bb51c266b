package com.bravevel.bravevel.view.gooddetial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.model.Good;
import com.bravevel.bravevel.utils.Constant;
import com.bravevel.bravevel.widget.CustomViewPager;

/**
 * "Terms & Conditions" page: shows the cost inclusion, cost exclusion, notice, note, remind and
 * other texts of the Good passed in "transport_data", each under its heading.
 */
public class KnowledgeFragment extends Fragment {
    private static final String TAG = KnowledgeFragment.class.getSimpleName();
    private View mRootView;//根View
    private TextView mTvCostInclusion;//费用包含
    private TextView mTvCostExclusion;//费用不含
    private TextView mTvNotice;//注意事项
    private TextView mTvNote;//备注
    private TextView mTvRemind;//温馨提示
    private TextView mTvOther;//其他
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
        mRootView = inflater.inflate(R.layout.fragment_knowledge, null);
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
        mTvCostInclusion = (TextView) mRootView.findViewById(R.id.tv_costInclusion_KnowledgeFragment);
        mTvCostExclusion = (TextView) mRootView.findViewById(R.id.tv_costExclusion_KnowledgeFragment);
        mTvNotice = (TextView) mRootView.findViewById(R.id.tv_notice_KnowledgeFragment);
        mTvNote = (TextView) mRootView.findViewById(R.id.tv_note_KnowledgeFragment);
        mTvRemind = (TextView) mRootView.findViewById(R.id.tv_remind_KnowledgeFragment);
        mTvOther = (TextView) mRootView.findViewById(R.id.tv_other_KnowledgeFragment);

        // Texts are shown as the Good holds them. A null value leaves that TextView empty.
        mTvCostInclusion.setText(good.getCostInclusion());
        mTvCostExclusion.setText(good.getCostExclusion());
        mTvNotice.setText(good.getNotice());
        mTvNote.setText(good.getNote());
        mTvRemind.setText(good.getRemind());
        mTvOther.setText(good.getOther());
    }
}
