/*
 * Bottom-anchored full-screen popup offering three text choices plus a blank area, reporting the
 * tap as 0 to 3 through ClickListenerInterface. The constructor inflates the layout, fills the
 * three items from itemArr and wires every tap to dismissPopupWindowByAction(), which slides the
 * content down while fading the background and, once the fade ends, dismisses the window and calls
 * doAction. setClicklistener must be called before the first tap, because the fade callback
 * invokes the listener without a check.
 */
package com.bravevel.bravevel.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravevel.bravevel.R;

/*
 * @des 弹窗
 */

public class CommonPopupWindow {
    private Activity activity;
    private PopupWindow popupWindow;
    private String[] itemArr;
    private View popupContent, popupBackground;
    private TextView popupItemEnpity;
    private TextView popupItemOne;
    private TextView popupItemTwo;
    private TextView popupItemThree;

    public void show() {
        // The first child of the content view only supplies the window token; placement comes from
        // Gravity.BOTTOM with zero offsets.
        View rootView = ((ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);//设置layout在PopupWindow中显示的位置
    }

    private ClickListenerInterface clickListenerInterface;

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    public interface ClickListenerInterface {
        void doAction(int position);
    }

    public CommonPopupWindow(Activity activity, String[] itemArr) {
        this.activity = activity;
        this.itemArr = itemArr;
        final View view = activity.getLayoutInflater().inflate(R.layout.layout_common_popup, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Together with setFocusable(true), a non-null background lets the back key dismiss the
        // window; that path skips the animation and never calls doAction.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置窗口是否可以获取焦点
        popupWindow.setFocusable(true);

        popupBackground = view.findViewById(R.id.popup_background);
        popupContent = view.findViewById(R.id.popup_content);
        popupItemEnpity = (TextView) view.findViewById(R.id.popup_tv_empty);
        popupItemOne = (TextView) view.findViewById(R.id.popup_item_one);
        popupItemTwo = (TextView) view.findViewById(R.id.popup_item_two);
        popupItemThree = (TextView) view.findViewById(R.id.popup_item_three);

        // itemArr needs at least three entries; indexes 0 to 2 feed items one to three, and a
        // shorter array throws here.
        popupItemOne.setText(itemArr[0]);
        popupItemTwo.setText(itemArr[1]);
        popupItemThree.setText(itemArr[2]);

        popupItemEnpity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopupWindowByAction(0);
            }
        });

        popupItemOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopupWindowByAction(1);
            }
        });
        popupItemTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopupWindowByAction(2);
            }
        });
        popupItemThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopupWindowByAction(3);
            }
        });
    }

    /*
    * popupwindow 隐藏依据点击方位来做动画和相应动作
    * 0 空白
    * 1 第一个选项
    * 2 第二个选项
    * 3 第三个选项
    * */
    protected void dismissPopupWindowByAction(final int action) {
        popupBackground.clearAnimation();
        // The content slides from its current spot down by its own measured height, e.g. a 300 px
        // panel ends at translationY 300.
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(popupContent, "translationY",
                0.0F, popupContent.getHeight());//在y轴上下动
        translateAnimator.setDuration(300);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(popupBackground, "alpha",
                1.0F, 0.0F);//透明度的动画
        alphaAnimator.setDuration(300);

        // Only the fade carries the listener; both animators last 300 ms and start together, so
        // its end also marks the end of the slide.
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // A second tap during the animation ends here after the first: its action already ran.
                if (!popupWindow.isShowing()) {
                    return;
                }
                // Alpha goes back to 1 before dismissing, so the next show() starts with an opaque
                // background.
                popupBackground.setAlpha(1);
                popupWindow.dismiss();
                clickListenerInterface.doAction(action);
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        translateAnimator.start();
        alphaAnimator.start();
    }

}
