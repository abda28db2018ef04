/*
 * Lets Flutter run HTTP requests through TuoRequest in three steps: onInit creates a request and
 * returns its tag, tuoGet configures and sends the request found under that tag, and onCancel
 * cancels it and drops it. The requests map is the only state shared between these calls, so a tag
 * from onInit is needed before tuoGet or onCancel can find anything. Results come back as JSON
 * strings: status 0 with the data under "res" on success, or error true with msg, status and
 * httpCode on failure.
 */
package com.example.fp_flt_request_plugin;

import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.beltetor.finger.retrofitrequest.error.TuoThrowable;
import com.beltetor.finger.retrofitrequest.request.TuoRequest;
import com.beltetor.finger.thinutil.StringUtils.StringUtils;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

public class FpFltRequestPlugin implements MethodChannel.MethodCallHandler {
    /**
     * Maps request tag to request. The map holds each request until onCancel removes it, since
     * nothing else holds it between onInit and tuoGet.
     */
    Map<String, TuoRequest> requests = new HashMap<>();

    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "fp_flt_request_plugin");
        channel.setMethodCallHandler(new FpFltRequestPlugin());
    }

    /**
     * The request's own tag is the map key, so Dart refers to it only by that tag in later calls.
     */
    private TuoRequest onInitRequest() {
        TuoRequest request = new TuoRequest();

        requests.put(request.getTag(), request);

        return request;
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else if (call.method.equals("tuoGet")) {
            String tag = call.argument("tag");

            TuoRequest request = requests.get(tag);

            // A missing tag gets a success reply: status -2000, httpCode 0, error true.
            if (request == null) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("msg", "unKnow request");
                map.put("status", -2000);
                map.put("httpCode", 0);
                map.put("error", true);
                result.success(new Gson().toJson(map));
                return;
            }

            // Success replies are built with fastjson and failure replies with Gson; both send a
            // JSON string through result.success, so Dart always checks the "error" key rather
            // than catching a channel error.
            TuoRequest.RequestResult requestResult = new TuoRequest.RequestResult<Object>() {
                @Override
                public void onResponse(Object data) {
                    try {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("status", 0);
                        map.put("res", data);

                        String jsonStr = JSON.toJSONString(map);

                        result.success(jsonStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(TuoThrowable throwable) {
                    // A failure whose message is exactly "Canceled" is dropped here without any
                    // reply.
                    if (throwable.getMessage() != null && throwable.getMessage().equals("Canceled")) {
                        return;
                    }
                    HashMap<String, Object> map = new HashMap<>();
                    // A null failure message is replaced by "error request", so "msg" is always
                    // present.
                    map.put("msg", throwable.getMessage() == null ? "error request" : throwable.getMessage());
                    map.put("status", throwable.getStatus());
                    map.put("httpCode", throwable.getCode());
                    map.put("error", true);

                    Gson gson = new Gson();
                    result.success(gson.toJson(map));

                }
            };

            String url = call.argument("url");
            // A missing or empty version falls back to "v1.0".
            String version = StringUtils.isNotEmpty((String) call.argument("version"))
                    ? (String) call.argument("version")
                    : "v1.0";
            Map<String, Object> map = call.argument("params");

            TuoRequest.TuoRequestMethod method = getRequestMethod((Integer) call.argument("method"));
            // The Dart "params" map becomes the body, no header is set, and the url is used as the
            // path extension added to the request's base address.
            request.setBody(map).setHeader(null).setMethod(method).setVersion(version).setPathExtension(url);
            // Sending with Object.class leaves the response untyped, so onResponse places whatever
            // was decoded under "res" as is.
            request.setRequestResult(requestResult).sendRequest(Object.class);

        } else if (call.method.equals("onInit")) {
            TuoRequest request = this.onInitRequest();

            result.success(request.getTag());
        } else if (call.method.equals("onCancel")) {
            String tag = call.argument("tag");

            TuoRequest request = requests.get(tag);

            // An unknown tag still replies 1, so Dart gets the same answer whether or not anything
            // was cancelled.
            if (request == null) {
                result.success(1);
                return;
            }
            request.cancel();
            // Removing the request from the map means a later tuoGet or onCancel with the same tag
            // no longer finds it.
            requests.remove(request.getTag());

            result.success(1);
        } else {
            result.notImplemented();
        }
    }

    /**
     * Codes 0 to 5 map to GET, POST, HEAD, PUT, DELETE and PATCH. Any other code, for example 7,
     * or none, falls back to GET.
     */
    private TuoRequest.TuoRequestMethod getRequestMethod(Integer code) {
        TuoRequest.TuoRequestMethod method;

        // A null code is mapped to -1 so the switch never unboxes null and the default case picks
        // GET.
        switch (code == null ? -1 : code) {
            case 0:
                method = TuoRequest.TuoRequestMethod.GET;
                break;
            case 1:
                method = TuoRequest.TuoRequestMethod.POST;
                break;
            case 2:
                method = TuoRequest.TuoRequestMethod.HEAD;
                break;
            case 3:
                method = TuoRequest.TuoRequestMethod.PUT;
                break;
            case 4:
                method = TuoRequest.TuoRequestMethod.DELETE;
                break;
            case 5:
                method = TuoRequest.TuoRequestMethod.PATCH;
                break;
            default:
                method = TuoRequest.TuoRequestMethod.GET;
                break;
        }

        return method;
    }
}
