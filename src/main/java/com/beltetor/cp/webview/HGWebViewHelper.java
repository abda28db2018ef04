package com.beltetor.cp.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.cylarel.ttrouter.TRouter;

public class HGWebViewHelper {

    /**
     * True means handled here. Prefix checks are case-sensitive, so "HTTP:" takes the intent
     * branch.
     */
    public static boolean overrideUrl(String url, Activity context) {
        if (url.startsWith("bc://")) {
            TRouter.navigation(url);
            return true;
        } else if (url.startsWith("http:") || url.startsWith("https:")) {
            return false;
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            /**
             * 查看系统是否有能处理该Intent的Activity,方法是匹配目标模块的AndroidManiFestl.xml
             * 里面的内容，若是没有则返回包含0个ResolveInfo的List
             * 若是有则返回包含多个ResolveInfo的List
             */


            boolean isIntentSafe = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;

            // Skipping the launch when nothing resolves avoids ActivityNotFoundException and
            // returns false instead.
            if (isIntentSafe) {
                context.startActivity(intent);
                return true;
            }
            return false;
        }
    }
}
