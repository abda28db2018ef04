/*
 * Sets up logging with the file-writing tree, passing debug as false, when this lifecycle module
 * is created.
 */
package com.beltetor.tuolog;

import com.beltetor.finger.tt_lifecycle.util.LifeCycleModule;

public class TTLifeCycleModule extends LifeCycleModule {

    @Override
    public void onCreate() {
        super.onCreate();
        this.initLog();
    }

    public void initLog(){
        TuoLogUtil.init(context,false);
    }


    @Override
    public  int getPriority(){
        return 15;
    }
}
