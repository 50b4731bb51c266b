/*
 * Shows a good's day-by-day schedule as a list, where each row is one GoodSchedule with a day
 * label, a title, its content and up to three pictures. The Good comes in the fragment arguments
 * under Constant.TRANSPORT_DATA. initData takes its schedule list, and initView then binds
 * ScheduleAdapter, whose rows read that list directly. setViewPager must be called before the view
 * is created, because onCreateView hands the inflated root to the CustomViewPager under the stored
 * position.
 */
package com.bravevel.bravevel.view.gooddetial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravevel.bravevel.R;
import com.bravevel.bravevel.biz.UserManager;
import com.bravevel.bravevel.model.Good;
import com.bravevel.bravevel.model.GoodSchedule;
import com.bravevel.bravevel.utils.Constant;
import com.bravevel.bravevel.utils.FormatUtils;
import com.bravevel.bravevel.utils.UILUtils;
import com.bravevel.bravevel.widget.CommonListView;
import com.bravevel.bravevel.widget.CustomViewPager;

import java.util.List;

public class ScheduleFragment extends Fragment {


    private static final String TAG = ScheduleFragment.class.getSimpleName();
    private View mRootView;//根View
    private ScheduleAdapter mScheduleAdapter;
    private int startNum=1;
    private int limitNum=10;
    private CommonListView mLvSchedule;
    private List<GoodSchedule> mScheduleList;
    private CustomViewPager viewPager;
    private int position;
    private UserManager userManager;


    /**
     * Stores the pager and this page's index; both are read in onCreateView, so this must run
     * before the fragment is shown.
     */
    public void setViewPager(CustomViewPager viewPager,int position){
        this.viewPager=viewPager;
        this.position=position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_schedule, null);
        // Registers this page's root view with the pager under its position; without an earlier
        // setViewPager call, viewPager is null here.
        viewPager.setObjectForPosition(mRootView,position);
        //初始化
        initData();
        // initData must come first, because setting the adapter makes the list ask getCount, which
        // reads mScheduleList.
        initView();
        return mRootView;
    }

    private void initData() {
        Bundle arguments = getArguments();
        // The arguments must hold a Good under Constant.TRANSPORT_DATA; with no arguments, or no
        // such entry, the next lines fail on a null reference.
        Good good = (Good) arguments.getSerializable(Constant.TRANSPORT_DATA);
        mScheduleList=good.getGoodScheduleList();
        userManager= UserManager.getInstance(getActivity());
    }

    private void initView() {
        mLvSchedule = (CommonListView) mRootView.findViewById(R.id.lv_schedule_ScheduleFragment);
        mScheduleAdapter=new ScheduleAdapter();
        mLvSchedule.setAdapter(mScheduleAdapter);
    }


    /**
     * Adapts mScheduleList, one row per schedule entry, and reuses rows through the ViewHolder
     * stored as each row view's tag.
     */
    class ScheduleAdapter extends BaseAdapter{


        @Override
        public int getCount() {
            return mScheduleList.size();
        }

        @Override
        public Object getItem(int position) {
            return mScheduleList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }



        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its child views are looked up once; a recycled row takes
            // them back from its tag instead.
            if(convertView==null){
                convertView= View.inflate(getActivity(), R.layout.item_schedule_schedule_frag,null);
                holder=new ViewHolder();
                holder.tvScheduleNo= (TextView) convertView.findViewById(R.id.tv_orderNo_ScheduleFragment);
                holder.tvRoute= (TextView) convertView.findViewById(R.id.tv_route_item_ScheduleFragment);
                holder.tvContent= (TextView) convertView.findViewById(R.id.tv_content_item_ScheduleFragment);
                holder.ivPic1= (ImageView) convertView.findViewById(R.id.iv_pic1_item_ScheduleFragment);
                holder.ivPic2= (ImageView) convertView.findViewById(R.id.iv_pic2_item_ScheduleFragment);
                holder.ivPic3= (ImageView) convertView.findViewById(R.id.iv_pic3_item_ScheduleFragment);
                convertView.setTag(holder);
            }else {
                holder= (ViewHolder) convertView.getTag();
            }
            GoodSchedule goodSchedule = mScheduleList.get(position);
            // The label is D followed by what FormatUtils.frontCompWithZore returns for the
            // 1-based index and width 2, so the first row passes 1.
            holder.tvScheduleNo.setText("D"+FormatUtils.frontCompWithZore(position+1,2));
            holder.tvRoute.setText(goodSchedule.getScheduleTitle());
            holder.tvContent.setText(goodSchedule.getScheduleContent());
            // Every branch sets all three picture visibilities, so a recycled row never keeps the
            // previous entry's layout. With no pictures, GONE drops the picture area; with one or
            // two, the unused slots are INVISIBLE, so the filled slots keep their positions.
            switch (goodSchedule.getImgPathList().size()) {
                case 0:
                    holder.ivPic1.setVisibility(View.GONE);
                    holder.ivPic2.setVisibility(View.GONE);
                    holder.ivPic3.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.ivPic1.setVisibility(View.VISIBLE);
                    holder.ivPic2.setVisibility(View.INVISIBLE);
                    holder.ivPic3.setVisibility(View.INVISIBLE);
                    UILUtils.loadImg(goodSchedule.getImgPathList().get(0),holder.ivPic1,R.mipmap.tempnew_img_dali_nor);
                    break;
                case 2:
                    holder.ivPic1.setVisibility(View.VISIBLE);
                    holder.ivPic2.setVisibility(View.VISIBLE);
                    holder.ivPic3.setVisibility(View.INVISIBLE);
                    UILUtils.loadImg(goodSchedule.getImgPathList().get(0),holder.ivPic1,R.mipmap.tempnew_img_dali_nor);
                    UILUtils.loadImg(goodSchedule.getImgPathList().get(1),holder.ivPic2,R.mipmap.tempnew_img_dali_nor);
                    break;
                case 3:
                    holder.ivPic1.setVisibility(View.VISIBLE);
                    holder.ivPic2.setVisibility(View.VISIBLE);
                    holder.ivPic3.setVisibility(View.VISIBLE);
                    UILUtils.loadImg(goodSchedule.getImgPathList().get(0),holder.ivPic1,R.mipmap.tempnew_img_dali_nor);
                    UILUtils.loadImg(goodSchedule.getImgPathList().get(1),holder.ivPic2,R.mipmap.tempnew_img_dali_nor);
                    UILUtils.loadImg(goodSchedule.getImgPathList().get(2),holder.ivPic3,R.mipmap.tempnew_img_dali_nor);
                    break;
                // With more than three paths, only the first three are shown and the rest are
                // ignored.
                default:
                    holder.ivPic1.setVisibility(View.VISIBLE);
                    holder.ivPic2.setVisibility(View.VISIBLE);
                    holder.ivPic3.setVisibility(View.VISIBLE);
                    UILUtils.loadImg(goodSchedule.getImgPathList().get(0),holder.ivPic1,R.mipmap.tempnew_img_dali_nor);
                    UILUtils.loadImg(goodSchedule.getImgPathList().get(1),holder.ivPic2,R.mipmap.tempnew_img_dali_nor);
                    UILUtils.loadImg(goodSchedule.getImgPathList().get(2),holder.ivPic3,R.mipmap.tempnew_img_dali_nor);
                    break;
            }

            return convertView;
        }

        /**
         * Holds the child views of one schedule row, cached on the row as its tag.
         */
        class ViewHolder{
            TextView tvScheduleNo;
            TextView tvRoute;
            TextView tvContent;
            ImageView ivPic1;
            ImageView ivPic2;
            ImageView ivPic3;
            TextView tvTime;

        }
    }
    }
