/*
 * Builds a styled waiting Dialog once in the constructor and exposes show(), dismiss() and a
 * dismiss listener that pass straight through to it.
 */
package com.bravevel.bravevel.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bravevel.bravevel.R;

/**
 * @des 等待转圈圈提醒
 */
public class CommonWaitingDailog {
    private Context mContext;
    private Dialog waitDialog;//等待对话框

    public CommonWaitingDailog(Context context){
        this.mContext  = context;
        waitDialog = new Dialog(mContext, R.style.common_warn_dialog_style);
        waitDialog.setContentView(R.layout.layout_common_waiting_dialog);
        // Only outside taps are blocked; the dialog stays cancelable, so the back key still closes
        // it and fires any listener set through setOnDismissListener.
        waitDialog.setCanceledOnTouchOutside(false);
        Window window = waitDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        layoutParams.dimAmount = 0.2f;  //dialog外背景透明度 0-1，0表示完全透明，1表示完全黑暗
        window.setAttributes(layoutParams);

        //设置dialog内的layout背景透明度
        View v = waitDialog.findViewById(R.id.lila_background_common_waiting_dialog);
        // The layout must contain this view with a background, or these calls throw; 120 of 255
        // leaves it a little under half opaque.
        v.getBackground().setAlpha(120);//0~255透明度值
    }

    public void show(){
        waitDialog.show();
    }

    public void dismiss(){
        waitDialog.dismiss();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener){
        waitDialog.setOnDismissListener(listener);
    }

}
