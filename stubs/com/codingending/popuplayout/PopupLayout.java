// Stand-in for the PopupLayout library (not served): it shows a view in a popup dialog for real.
package com.codingending.popuplayout;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

/**
 * Unlike PersistentCookieJar, whose jar also has clear and clearSession to drop the kept cookies,
 * this stub has neither.
 */
public class PopupLayout {
    public static final int POSITION_CENTER = Gravity.CENTER;

    public interface DismissListener {
        void onDismiss();
    }

    private final Dialog dialog;
    private final View content;
    private boolean useRadius;
    private int width = -2;
    private int height = -2;

    private PopupLayout(Context context, View content) {
        this.content = content;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
    }

    public static PopupLayout init(Context context, View view) {
        return new PopupLayout(context, view);
    }

    public void setUseRadius(boolean useRadius) {
        this.useRadius = useRadius;
    }

    public void setFullscreen(boolean fullscreen) {
        if (fullscreen) width = height = -1;
    }

    private int px(int size, boolean dp) {
        return dp ? Math.round(size * content.getResources().getDisplayMetrics().density) : size;
    }

    public void setWidth(int width, boolean dp) {
        this.width = px(width, dp);
    }

    public void setHeight(int height, boolean dp) {
        this.height = px(height, dp);
    }

    public void setDismissListener(DismissListener listener) {
        dialog.setOnDismissListener(d -> {
            if (listener != null) listener.onDismiss();
        });
    }

    public void show(int position) {
        Window window = dialog.getWindow();
        window.setGravity(position);
        window.setLayout(width, height);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(useRadius ? px(10, true) : 0);
        content.setBackground(background);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
