/*
 * Builds and sends one REST call through a Retrofit interface created from the shared
 * RetrofitProvider, then converts the JSON map answer into an entity and routes the outcome.
 * Callers chain the setters for path, version, method, body, header and callback, then call
 * sendRequest with the entity class. sendRequest first cancels any call this object still holds,
 * so one instance tracks only its latest call. A 200 answer is checked for status 0 and its res
 * field is converted; non-200 answers and transport failures become TuoThrowable. Outcomes go to
 * the instance's RequestResult and, when present, to the global responseHandle from the provider's
 * IOkHttpBuilder.
 */
package com.beltetor.finger.retrofitrequest.request;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.beltetor.finger.retrofitrequest.RetrofitProvider;
import com.beltetor.finger.retrofitrequest.TimeValid.TRTimeValidManager;
import com.beltetor.finger.retrofitrequest.config.IOkHttpBuilder;
import com.beltetor.finger.retrofitrequest.error.TuoThrowable;

import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.HeaderMap;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public class TuoRequest {
  private String pathExtension;//地址后缀
  private String version;//地址参数版本号
  private TuoRequestMethod method;//请求方式
  private Map body;//请求体
  private Map header;//请求头
  private String tag;//标记字符串
  /**
   * Holds the last Call created by sendRequest so that cancel() and the next send can stop it; it
   * is null until the first send.
   */
  private Call call;//请求内容（retrofitcall的接口）
  /**
   * Optional; every callback path checks it for null before use, so a request without it still
   * reports to the global handler.
   */
  private RequestResult requestResult;//自带的业务callback

  public String getTag(){
    return tag;
  }

  public TuoRequest setRequestResult(RequestResult requestResult) {
    this.requestResult = requestResult;
    return this;
  }

  public RequestResult getRequestResult() {
    return requestResult;
  }

  public TuoRequest() {
    this.version = "v1.0";
    this.method = TuoRequestMethod.GET;
    // The tag is the creation time in milliseconds followed by a random number from 0 to 99, so
    // for example time 12345 and random 7 give "123457".
    this.tag=String.valueOf(System.currentTimeMillis())+String.valueOf(new Random().nextInt(100));
  }

  public TuoRequest setPathExtension(String pathExtension) {
    this.pathExtension = pathExtension;
    return this;
  }

  public TuoRequest setVersion(String version) {
    this.version = version;
    return this;
  }

  public TuoRequest setMethod(TuoRequestMethod method) {
    this.method = method;
    return this;
  }

  public TuoRequest setBody(Map body) {
    this.body = body;
    return this;
  }

  public Map getBody() {
    // When no body was set, a new {tos=1} map is returned, so GET and DELETE get "?tos=1" and
    // POST, PUT and PATCH send {tos=1} as their body.
    return this.body == null ? add51Header() : this.body;
  }

  public TuoRequest setHeader(Map header) {
    this.header = header;
    return this;
  }

  public Map getHeader() {
    // Unset headers default to the same kind of new {tos=1} map.
    return this.header == null ? add51Header() : this.header;
  }

  /**
   * Walks the map in its own iteration order and picks "?" or "&" by checking the URL built so
   * far. Keys are cast to String and appended unencoded; only the values go through Uri.encode.
   */
  private String addQuery(String url, Map body) {
    for (Object o : body.entrySet()) {
      Map.Entry entry = (Map.Entry) o;
      if (entry.getValue() == null) continue;
      url += url.contains("?") ? "&" : "?";
      url += (String) entry.getKey();
      url += "=";
      url += Uri.encode(entry.getValue().toString());
    }
    return url;
  }

  /**
   * Any existing "version=" substring wins, so "a?version=2" is returned unchanged, while "a"
   * becomes "a?version=v1.0" with the default.
   */
  private String addVersion(String url) {
    if (url.contains("version=")) {
      return url;
    }
    url += url.contains("?") ? "&" : "?";
    url += "version=" + version;
    return url;
  }

  public interface TuoAPI {
    @GET
    Call<Map> get(@Url String url, @HeaderMap Map<String, String> headers);

    @POST
    Call<Map> post(@Url String url, @Body Map body, @HeaderMap Map<String, String> headers);


    @PUT
    Call<Map> put(@Url String url, @Body Map body, @HeaderMap Map<String, String> headers);

    @DELETE
    Call<Map> delete(@Url String url, @HeaderMap Map<String, String> headers);

    @PATCH
    Call<Map> patch(@Url String url, @Body Map body, @HeaderMap Map<String, String> headers);

    @HEAD
    Call<Void> head(@Url String url, @HeaderMap Map<String, String> headers);
  }

  public enum TuoRequestMethod {
    POST, GET, DELETE, PUT, PATCH, HEAD
  }

  public void sendRequest(final Class entityType) {
    //发送前先取消，防止重复请求
    cancel();
    // A new API proxy is created on each send from the provider's current Retrofit instance.
    TuoAPI tAPI = RetrofitProvider.getInstance().getRetrofit().create(TuoAPI.class);
    Map body = getBody();
    // GET and DELETE turn the body into query parameters. Keys must be Strings, values are added
    // as their URL-encoded toString() text, and a null value is left out. Example: "feed" with
    // {tos=1} becomes "feed?tos=1&version=v1.0". A body key "version" stops addVersion from
    // adding the default.
    if (method == TuoRequestMethod.GET) {
      call = tAPI.get(addVersion(addQuery(pathExtension, body)), getHeader());
    } else if (method == TuoRequestMethod.POST) {
      call = tAPI.post(addVersion(pathExtension), body, getHeader());
    } else if (method == TuoRequestMethod.PUT) {
      call = tAPI.put(addVersion(pathExtension), body, getHeader());
    } else if (method == TuoRequestMethod.DELETE) {
      call = tAPI.delete(addVersion(addQuery(pathExtension, body)), getHeader());
    } else if (method == TuoRequestMethod.PATCH) {
      call = tAPI.patch(addVersion(pathExtension), body, getHeader());
    } else if (method == TuoRequestMethod.HEAD) {
      call = tAPI.head(addVersion(pathExtension), getHeader());
    } else {
      call = null;
    }
    call.enqueue(new Callback<Map>() {
      @Override
      public void onResponse(Call<Map> call, Response<Map> response) {
        IOkHttpBuilder httpConfig = RetrofitProvider.getInstance().getHttpBuilder();
        // The server's date header goes to the time manager on every answer, before the status
        // code is looked at.
        TRTimeValidManager.getInstance().validTime(response.raw().header("date"));
        if (response.code() == 200) {
          // A HEAD answer has no body.
          Map data = response.body() == null ? new HashMap() : response.body();
          Object resData = data.get("res");
          // The whole map is serialized again and parsed into TuoRequestResult to read status and
          // msg; an answer without a status field leaves it at 0 and is treated as success.
          TuoRequestResult res = JSON.parseObject(JSON.toJSONString(data), TuoRequestResult.class);
          if (res.status == 0) {
            Object lastRes = null;
            if (resData != null) {
              try {
                // A fastjson JSONObject becomes one entityType instance and a JSONArray becomes a
                // List of entityType; any other value, such as a string or number, is passed on as
                // is.
                Class resDataClass = resData.getClass();
                if (resDataClass.equals(JSONObject.class)) {
                  lastRes = JSON.parseObject(JSON.toJSONString(resData), entityType);
                } else if (resDataClass.equals(JSONArray.class)) {
                  lastRes = JSON.parseArray(JSON.toJSONString(resData), entityType);
                } else {
                  lastRes = resData;
                }
              } catch (Exception e) {
                // A conversion failure reaches only the request's own callback, with -1/-9999. The
                // global responseHandle is not told.
                if (getRequestResult() != null) {
                  getRequestResult().onFailure(new TuoThrowable("transform error", -1, -9999));
                }
                return;
              }
            }
            if (getRequestResult() != null) {
              getRequestResult().onResponse(lastRes);
            }
            if (httpConfig != null && httpConfig.responseHandle() != null) {
              httpConfig.responseHandle().successResponse(pathExtension, method, lastRes);
            }
          } else {
            //错误情况也要走对应的错误地方
            TuoThrowable throwable = new TuoThrowable(res.msg, 200, res.status);
            if (getRequestResult() != null) {
              getRequestResult().onFailure(throwable);
            }
            if (httpConfig != null && httpConfig.responseHandle() != null) {
              httpConfig.responseHandle().failResponse(pathExtension, method, throwable);
            }

          }
        } else {
          // Non-200 answers carry the HTTP code and status -1, which sets both netError and
          // businessError; the provider's HttpErrorConfig also receives the code and path.
          TuoThrowable throwable = new TuoThrowable(response.message(), response.code(), -1);
          if (getRequestResult() != null) {
            getRequestResult().onFailure(throwable);
          }
          if (RetrofitProvider.getInstance().getHttpErrorConfig() != null) {
            RetrofitProvider.getInstance().getHttpErrorConfig().httpErrorResponse(response.code(), pathExtension);
          }
          if (httpConfig != null && httpConfig.responseHandle() != null) {
            httpConfig.responseHandle().failResponse(pathExtension, method, throwable);
          }
        }
      }

      @Override
      public void onFailure(Call<Map> call, Throwable t) {
        // Only a SocketException wrapped as the cause is recognised; t itself is not tested.
        if (t.getCause() instanceof SocketException) {
          //网络连接异常：取消请求并上报
          if (!call.isCanceled()) {
            call.cancel();
          }
          RetrofitProvider.getInstance().receiveSocketException((SocketException) t.getCause());
        }
        IOkHttpBuilder httpConfig = RetrofitProvider.getInstance().getHttpBuilder();
        if (httpConfig != null && httpConfig.responseHandle() != null) {
          // The global handler receives the encoded path of the request actually sent, not
          // pathExtension, or "" when that path can't be read.
          String errorPathExtension = "";
          if(call!=null&&call.request()!=null&&call.request().url()!=null&&call.request().url().encodedPath()!=null){
            errorPathExtension = call.request().url().encodedPath();
          }
          httpConfig.responseHandle().onFailure(errorPathExtension, t);
        }
        if (getRequestResult() != null) {
          // The callback gets code -1 and status -9999, with t's cause kept as the cause.
          getRequestResult().onFailure(new TuoThrowable(t.getMessage(), -1, -9999,t.getCause()));
        }
      }
    });
  }


  /*未设置时的默认内容：只含 tos=1*/
  private Map add51Header() {
    // A new map is built on every call, so edits to one default never reach another.
    Map map = new HashMap();
    map.put("tos", 1);
    return map;
  }

  public void cancel() {
    // Does nothing before the first send or when the call is already canceled. A canceled Retrofit
    // call still reports through the onFailure above, so this instance's own RequestResult can see
    // that failure too.
    if (call != null ) {
      if(!call.isCanceled()){
        call.cancel();
      }
    }
  }

  /**
   * onResponse receives null when status is 0 but res is missing, a List when res is an array, and
   * the raw value when res is not an object.
   */
  public interface RequestResult<T> {
    void onResponse(T response);

    void onFailure(TuoThrowable e);
  }

}
