/*
 * Builds and holds the app's single Retrofit instance over an OkHttp client configured from an
 * IOkHttpBuilder. init stores the builder and runs initRetrofit. That creates a disk cache, a
 * persistent cookie jar, the cache-control and header interceptors, caller interceptors and a
 * default-trust TLS socket factory. It stores the client and the Retrofit instance, with a
 * fastjson converter and an RxJava2 adapter, in fields that getRetrofit and receiveSocketException
 * read. resetServer rebuilds both from the stored builder. receiveSocketException counts socket
 * failures inside a ten-second window and cancels every queued and running call when too many
 * arrive.
 */
package com.beltetor.finger.retrofitrequest;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.beltetor.finger.businessthinutil.AppHolder.AppHolder;
import com.beltetor.finger.retrofitrequest.config.IHttpErrorConfig;
import com.beltetor.finger.retrofitrequest.config.IOkHttpBuilder;
import com.beltetor.finger.retrofitrequest.interceptor.TuoRequestHeaderInterceptor;
import com.beltetor.finger.thinutil.NetWorkUtil.NetWorkUtil;

import java.io.File;
import java.net.SocketException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitProvider {

    private static RetrofitProvider instance;

    /**
     * Static and volatile so the double-checked null test in init sees a fully built instance from
     * any thread.
     */
    private static volatile Retrofit retrofit;

    private IHttpErrorConfig httpErrorConfig;

    public IHttpErrorConfig getHttpErrorConfig() {
        return httpErrorConfig;
    }

    public IOkHttpBuilder getHttpBuilder() {
        return httpBuilder;
    }

    public void setHttpErrorConfig(IHttpErrorConfig httpErrorConfig) {
        this.httpErrorConfig = httpErrorConfig;
    }

    private IOkHttpBuilder httpBuilder;

    public static RetrofitProvider getInstance() {
        if (instance == null) {
            synchronized (RetrofitProvider.class) {
                if (instance == null) {
                    instance = new RetrofitProvider();
                }
            }
        }
        return instance;
    }

    private OkHttpClient httpClient;

    /**
     * Returns null until init has run; the getInstance call only makes sure the singleton exists.
     */
    public Retrofit getRetrofit() {
        getInstance();
        return retrofit;
    }

    /**
     * The builder is replaced on every call, but the client is built only on the first call; later
     * calls take effect only through resetServer.
     */
    public void init(IOkHttpBuilder httpBuilder) {
        this.httpBuilder = httpBuilder;
        if (retrofit == null) {
            synchronized (RetrofitProvider.class) {
                if (retrofit == null) {
                    initRetrofit();
                }
            }
        }
    }

    /**
     * Rebuilds without the null check, so init must have set httpBuilder beforehand.
     */
    public void resetServer(){
        initRetrofit();
    }

    private void initRetrofit() {
        final File baseFile = new File(httpBuilder.cachePath());
        //缓存大小，单位 M
        final long size = httpBuilder.cacheSize() * 1024 * 1024;
        final Cache cache = new Cache(baseFile, size);
        final PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(AppHolder.getApplication()));
        // cookie enabled
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .cookieJar(cookieJar)
                .cache(cache)
                .addInterceptor(cacheControlInterceptor)
                .addInterceptor(new TuoRequestHeaderInterceptor(httpBuilder.headConfig()))
                .connectTimeout(httpBuilder.connectTimeOut(), TimeUnit.SECONDS)
                .readTimeout(httpBuilder.readTimeOut(), TimeUnit.SECONDS)
                .writeTimeout(httpBuilder.writeTimeOut(), TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
        // Caller interceptors are added after the cache-control and header interceptors, so they
        // run later in the chain.
        httpBuilder.addInterceptors(clientBuilder);
        // If building the socket factory fails, the exception is printed and the client keeps
        // OkHttp's default TLS setup.
        onHttps(clientBuilder);
        httpClient = clientBuilder.build();
        retrofit = new Retrofit.Builder()
                .baseUrl(httpBuilder.host())
                .client(httpClient)
                .addConverterFactory(new Retrofit2ConverterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * 缓存控制
     */
    private static final Interceptor cacheControlInterceptor = chain -> {
        Request request = chain.request();
        // With no network the request is rewritten to FORCE_CACHE, so OkHttp answers from the disk
        // cache or fails instead of going to the network.
        if (!NetWorkUtil.isNetworkConnected(AppHolder.getApplication())) {
            request = request.newBuilder()
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .build();
        }
        /// 返回response
        Response response = chain.proceed(request);
        // 7 × 24 × 60 × 60 = 604800 seconds, one week of allowed staleness for cached responses
        // read offline.
        int maxStale = 7 * 24 * 60 * 60;//无网络时设置缓存有效期
        if (NetWorkUtil.isNetworkConnected(AppHolder.getApplication())) {
            String cacheControl = request.cacheControl().toString();
            return response.newBuilder()
                    .header("Cache-Control", cacheControl)
                    .removeHeader("Pragma")
                    .build();
        } else {
            return response.newBuilder()
                    .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                    .removeHeader("Pragma")
                    .build();
        }
    };

    private OkHttpClient.Builder initInterceptor(OkHttpClient.Builder builder) {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.addInterceptor(interceptor);
        return builder;
    }

    public static SSLSocketFactory getSSLSocketFactory() throws Exception {
        final TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Initialising with a null KeyStore makes the factory use the platform's default trusted
        // certificates.
        trustManagerFactory.init((KeyStore) null);
        final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        final SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustManagers, new SecureRandom());
        return sslContext.getSocketFactory();
    }

    private void onHttps(OkHttpClient.Builder builder) {
        try {
            builder.sslSocketFactory(getSSLSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The start of the current ten-second window; it begins at 0, so the first exception always
     * opens a new window.
     */
    private long timestamp = 0;
    private int exceptionCount = 0;
    private final int exceptionDiff = 10 * 1000;

    private final int limitExceptionCount = 5;

    public void receiveSocketException(SocketException e) {
        long beforeTimeStamp = timestamp;
        long nowTimeStamp = System.currentTimeMillis();
        exceptionCount++;
        // The sixth exception inside one window cancels every call, for example six failures
        // between 0 s and 9 s; the counter then restarts at 0.
        if (exceptionCount > limitExceptionCount && nowTimeStamp - beforeTimeStamp < exceptionDiff) {
            //特殊处理
            httpClient.dispatcher().cancelAll();
            timestamp = nowTimeStamp;
            exceptionCount = 0;
        } else if (nowTimeStamp - beforeTimeStamp > exceptionDiff) {
            //过了时间窗口
            timestamp = nowTimeStamp;
            // An exception more than ten seconds after the window start opens a new window
            // counting itself; a gap of exactly 10000 ms only adds to the count.
            exceptionCount = 1;
        }

    }
}
