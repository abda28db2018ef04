/*
 * Error panel that inflates its own layout into itself and forwards taps on its reload area to a
 * listener supplied later through setReload.
 */
package com.beltetor.cp.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.beltetor.cp.R;

public class ErrorLoadView extends FrameLayout {
    private OnClickListener reload;

    public void setReload(OnClickListener reload) {
        this.reload = reload;
    }

    public ErrorLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.error_load, this);
        findViewById(R.id.error_reload_ll).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at tap time, so setReload can be called after
                // construction. Until it is set, taps do nothing.
                if (reload != null) {
                    reload.onClick(v);
                }
            }
        });
    }
}
