/*
 * Timber debug tree that raises verbose, debug and info messages to error level on HUAWEI and
 * samsung devices. It also adds the caller's line number to generated tags, for example
 * "MainActivity - 42".
 */
package com.beltetor.tuolog;

import android.os.Build;
import android.util.Log;

import timber.log.Timber;

public class TuoDebugTree extends Timber.DebugTree {

    @Override protected void log(int priority, String tag, String message, Throwable t) {
        if((Build.MANUFACTURER.equals("HUAWEI") || Build.MANUFACTURER.equals("samsung") ) && (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO)){
            priority = Log.ERROR;
        }
        super.log(priority, tag, message, t);
    }

    @Override
    protected String createStackElementTag(StackTraceElement element) {
        String tag=super.createStackElementTag(element);
        return tag + " - " + element.getLineNumber() ;
    }
}
