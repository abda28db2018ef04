/*
 * Push-notification trampoline activity. It reads the routerUrl extra from its intent, navigates
 * there through TRouter and finishes at once. It does this both on first launch and when it is
 * relaunched with a new intent.
 */
package com.beltetor.cp.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.cylarel.ttrouter.TRouter;
import com.beltetor.tuolog.TuoLogUtil;

public class HGPushResultActivity extends Activity {
    public static final String PUSH = "HG_PUSH_ACTIVITY";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startPushActivity();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so startPushActivity reads the new
        // routerUrl instead of the one from the first launch.
        setIntent(intent);
        startPushActivity();
    }

    public void startPushActivity() {
        try {
            String url = getIntent().getStringExtra("routerUrl");
            TRouter.navigation(url);
        }catch (Exception exception){
            TuoLogUtil.e(exception.toString());
        }finally {
            // Runs even when reading the extra or navigating throws, so this activity never stays
            // on screen.
            finish();
        }

    }
}
