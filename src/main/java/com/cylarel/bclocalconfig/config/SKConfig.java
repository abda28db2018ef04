package com.cylarel.bclocalconfig.config;

/**
 * The native library loads once with the class, before any skValueForKey call.
 */
public class SKConfig {
  static {
    System.loadLibrary("bcLocalConfigLib");
  }

  /**
   * 根据key获取值
   *
   * @param key
   * @param isTest 是否是测试环境配置
   * @return
   */
  public native String skValueForKey(String key, boolean isTest);
}
