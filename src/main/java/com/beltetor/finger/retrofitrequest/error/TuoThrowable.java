/*
 * Carries a failed request's message together with two numbers: an HTTP status code and a business
 * status sent by the server. The constructors derive two flags from them: netError when the code
 * is not 200, and businessError when the status is not 0. TuoRequest builds its callback failures
 * with this type, using -1 and -9999 when the request never produced an answer or the answer could
 * not be converted.
 */
package com.beltetor.finger.retrofitrequest.error;

public class TuoThrowable extends Throwable {
  private int code;//HTTP状态码，200为正常
  private int status;//server给的业务状态，0为成功

  private boolean netError;

  private boolean businessError;

  /**
   * @param code 标准错误码
   */
  public TuoThrowable(String message, int code, int status) {
    super(message);
    // Both flags are fixed here from the arguments, and setCode/setStatus do not recompute them;
    // for example new TuoThrowable(msg, 200, 5) is a business error but not a net error.
    setNetError(code != 200);
    setBusinessError(status != 0);
    this.code = code;
    this.status = status;
  }

  /**
   * @param code 标准错误码
   */
  public TuoThrowable(String message, int code, int status, Throwable throwable) {
    super(message,throwable);
    setNetError(code != 200);
    setBusinessError(status != 0);
    this.code = code;
    this.status = status;
  }

  /**
   * @return 标准错误码
   */
  public int getCode() {
    return code;
  }

  /*
   * 标准错误码
   */
  public void setCode(int code) {
    this.code = code;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public boolean isNetError() {
    return netError;
  }

  public void setNetError(boolean netError) {
    this.netError = netError;
  }

  public boolean isBusinessError() {
    return businessError;
  }

  public void setBusinessError(boolean businessError) {
    this.businessError = businessError;
  }

  @Override
  public String toString() {
    return super.toString()+"code: "+code+"status: "+status;
  }
}
