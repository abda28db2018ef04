/*
 * Envelope fields TuoRequest parses from each 200 answer.
 */
package com.beltetor.finger.retrofitrequest.request;

public class TuoRequestResult {
  /**
   * 服务端返回的通用字段，status为0表示成功，msg在出错时使用
   */

  public int status;
  public boolean success;
  public String msg;

}
