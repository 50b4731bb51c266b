/*
 * Builds the dialog with its text in the constructor and needs only show afterwards; it takes no
 * listener, so closing it reports nothing back to the caller.
 */
package com.bravevel.bravevel.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravevel.bravevel.R;

/**
 * @des 消息详情
 * Shows the full text of a notice; the OK button closes it.
 */
public class NoticeDialog {
    private Context mContext;
    private Dialog noticeDialog;

    public NoticeDialog(Context context, String content) {
        this.mContext = context;
        // Uses common_warn_dialog_style, the same window style as CommonWarnDialog and
        // VersionUpdateDialog.
        noticeDialog = new Dialog(mContext, R.style.common_warn_dialog_style);
        noticeDialog.setContentView(R.layout.layout_notice_dialog);

        TextView tvContent = (TextView) noticeDialog.findViewById(R.id.tv_content_notice_dialog);
        Button btnOk = (Button) noticeDialog.findViewById(R.id.btn_ok_notice_dialog);

        tvContent.setText(content);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
            }
        });
    }

    public void show() {
        noticeDialog.show();
    }
}
