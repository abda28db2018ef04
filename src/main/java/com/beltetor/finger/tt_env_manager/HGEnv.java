package com.beltetor.finger.tt_env_manager;

//环境控制
public enum HGEnv {

    //调试模式
    Debug,

    //预览模式
    Preview,

    //正式模式
    Release,
}
