/*
 * Holds the current Activity for the location code in a lazily created shared instance. init
 * stores the Activity weakly and context() hands it out, so context() returns null before init and
 * once the Activity has been collected.
 */
package beltetor.com.fp_flt_location.context;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class FPContextManager {
    private static FPContextManager manager;
    private WeakReference<Activity> rootActivity;

    public static FPContextManager getInstance(){
        if (manager == null) {
            manager = new FPContextManager();
        }
        return manager;
    }


    public static void init(Activity context) {
        getInstance().initContext(context);
    }

    private void initContext(Activity context) {
        // A null Activity is ignored, so the one stored earlier stays.
        if(context == null) return;
        if (rootActivity != null&&rootActivity.get()!=null) {
            rootActivity.clear();
        }
        rootActivity = new WeakReference<>(context);
    }


    public Activity context(){
       if(rootActivity == null) return null;
       return rootActivity.get();
    }
}
