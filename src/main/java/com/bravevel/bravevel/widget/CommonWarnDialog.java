/*
 * Builds and wires the whole dialog in its constructor, so a caller only constructs it with its
 * texts and listener and then calls show. The listener is kept for the object's life and called
 * from the button clicks.
 */
package com.bravevel.bravevel.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravevel.bravevel.R;

/**
 * @des 通用提醒对话框
 * Title and message with a confirm button and a cancel button. An empty title hides the title and
 * an empty cancel text hides the cancel button, which gives a one-button dialog. Each button tells
 * the listener and closes the dialog.
 */
public class CommonWarnDialog {
    private Context mContext;
    private Dialog warnDialog;
    /**
     * Both buttons call it directly, so it must not be null, even when the cancel button is
     * hidden.
     */
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void doCancel();//取消

        void doConfirm();//确定
    }

    public CommonWarnDialog(Context context, String title, SpannableString content, String confirm, String cancel,
                            ClickListenerInterface clickListenerInterface) {
        this.mContext = context;
        this.clickListenerInterface = clickListenerInterface;
        warnDialog = new Dialog(mContext, R.style.common_warn_dialog_style);
        warnDialog.setContentView(R.layout.layout_common_warn_dialog);

        TextView tvTitle = (TextView) warnDialog.findViewById(R.id.tv_title_common_warn_dialog);
        TextView tvContent = (TextView) warnDialog.findViewById(R.id.tv_content_common_warn_dialog);
        Button btnConfirm = (Button) warnDialog.findViewById(R.id.btn_confirm_common_warn_dialog);
        Button btnCancel = (Button) warnDialog.findViewById(R.id.btn_cancel_common_warn_dialog);

        // TextUtils.isEmpty treats null and an empty string alike, so either one hides the title.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        // Taking a SpannableString keeps any styling the caller set on parts of the message.
        tvContent.setText(content);
        btnConfirm.setText(confirm);
        // Same rule for the cancel text: null or empty leaves only the confirm button.
        if (TextUtils.isEmpty(cancel)) {
            btnCancel.setVisibility(View.GONE);
        } else {
            btnCancel.setText(cancel);
        }

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so its work starts while the dialog is still
                // showing.
                CommonWarnDialog.this.clickListenerInterface.doConfirm();
                warnDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWarnDialog.this.clickListenerInterface.doCancel();
                warnDialog.dismiss();
            }
        });
    }

    public void show() {
        warnDialog.show();
    }
}
