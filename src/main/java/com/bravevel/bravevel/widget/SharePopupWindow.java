/*
 * Builds a full-width popup from the share layout in the constructor and shows it pinned to the
 * bottom of the activity window when show is called. Each of the four buttons calls its own
 * listener method and then closes the popup, so the caller only has to react to the choice.
 */
package com.bravevel.bravevel.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bravevel.bravevel.R;

/*
 * @des 分享弹窗
 */

public class SharePopupWindow {
    /**
     * Bottom bar with four share targets; a tap tells the listener, then closes the popup.
     */
    private Activity activity;
    private PopupWindow popupWindow;
    /**
     * Every button calls it directly, so it must not be null.
     */
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void selectFaceBook();

        void selectInstagram();

        void selectTwiter();

        void selectYouToBe();
    }

    public SharePopupWindow(Activity activity, ClickListenerInterface clickListenerInterface) {
        this.activity = activity;
        this.clickListenerInterface = clickListenerInterface;
        // Inflated with no parent, so the layout root's own size settings are ignored and the
        // PopupWindow's width and height decide it.
        View view = activity.getLayoutInflater().inflate(R.layout.layout_share_popup, null);
        // Full window width, and only as tall as the inflated content.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable with focus lets touches outside and the back key close the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);

        view.findViewById(R.id.btn_facebook_share_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so its work starts while the popup is still
                // showing; the other three buttons follow the same order.
                SharePopupWindow.this.clickListenerInterface.selectFaceBook();
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.btn_instagram_share_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharePopupWindow.this.clickListenerInterface.selectInstagram();
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.btn_twitter_share_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharePopupWindow.this.clickListenerInterface.selectTwiter();
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.btn_youtube_share_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharePopupWindow.this.clickListenerInterface.selectYouToBe();
                popupWindow.dismiss();
            }
        });
    }

    public void show() {
        // Anchored to the decor view with Gravity.BOTTOM and zero offsets, so it sits at the very
        // bottom of the activity's window; that window must already be attached when this is
        // called.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
