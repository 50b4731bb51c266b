/*
 * Builds the dialog with the release notes and both button handlers in the constructor; the caller
 * then only calls show and reacts in the listener.
 */
package com.bravevel.bravevel.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravevel.bravevel.R;

/**
 * @des 版本更新提醒
 * Shows the new version's notes with Update and Ignore buttons; each button tells the listener
 * and closes the dialog.
 */
public class VersionUpdateDialog {
    private Context mContext;
    private Dialog updateDialog;
    /**
     * Both buttons call it directly, so it must not be null.
     */
    private VersionListenerInterface versionListenerInterface;

    public interface VersionListenerInterface {
        void Update();//更新

        void Ignore();//忽略
    }

    public VersionUpdateDialog(Context context, String content, VersionListenerInterface versionListenerInterface) {
        this.mContext = context;
        this.versionListenerInterface = versionListenerInterface;
        // Shares common_warn_dialog_style with the other dialogs in this package.
        updateDialog = new Dialog(mContext, R.style.common_warn_dialog_style);
        updateDialog.setContentView(R.layout.layout_version_update_dialog);

        TextView tvContent = (TextView) updateDialog.findViewById(R.id.tv_content_version_update_dialog);
        Button btnUpdate = (Button) updateDialog.findViewById(R.id.btn_update_version_update_dialog);
        Button btnIgnore = (Button) updateDialog.findViewById(R.id.btn_ignore_version_update_dialog);

        tvContent.setText(content);

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Update runs before dismiss, so whatever it starts begins while the dialog is
                // still showing; Ignore follows the same order.
                VersionUpdateDialog.this.versionListenerInterface.Update();
                updateDialog.dismiss();
            }
        });
        btnIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VersionUpdateDialog.this.versionListenerInterface.Ignore();
                updateDialog.dismiss();
            }
        });
    }

    public void show() {
        updateDialog.show();
    }
}
