/*
 * Computes a request signature. The URL's query parameters, its path under __PATH__ and the
 * timestamp under x-timestamp are sorted by key and joined as key=encodedValue pairs with &. The
 * joined text is wrapped with characters taken from the salt and hashed with MD5 into uppercase
 * hex. The salt is a static shared by every call, and updateSalt changes it for all later
 * signatures.
 */
package com.beltetor.cp.utils;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import okhttp3.HttpUrl;

/**
 * 描述:java网络签名
 */
public class HGHttpSignUtil {

    /**
     * Must be at least two characters long, because getParamsSign reads its first two and last two
     * characters.
     */
    static String salt = "YOUR_SIGN_SALT";

    public static void updateSalt(String salt) {
        HGHttpSignUtil.salt = salt;
    }

    public static String httpSign(long timeStamp, HttpUrl url) {

        // Parameters are re-parsed from the URL string, so the url= rule in getUrlParams applies.
        Map<String, String> paramsMap = getUrlParams(url.url().toString());
        // TreeMap orders keys in natural String order, so the signed text does not depend on query
        // order; a query key named __PATH__ or x-timestamp is overwritten below.
        SortedMap sortedMap = new TreeMap<String, String>();
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        sortedMap.put("__PATH__", url.url().getPath());
        sortedMap.put("x-timestamp", String.valueOf(timeStamp));
        return getParamsSign(sortedMap, salt);
    }

    private static String getParamsSign(SortedMap<String, String> paramsMap, String salt) {
        //paramsMap包含了所有的请求参数以及"__PATH__"和"x-timestamp"的值
//按 Key 的排序顺序拼接
        Iterator it = paramsMap.keySet().iterator();
        StringBuilder sb = new StringBuilder();
        while (it.hasNext()) {
            String key = (String) it.next();
            String value = paramsMap.get(key);
            sb.append(key);
            sb.append("=");
            sb.append(encodeUrlString(value));
            if (it.hasNext()) {
                sb.append("&");
            }
        }
        String paramsString = sb.toString();
        // For salt abcdef, salt1 is fe and salt2 is ab, so the hashed text is fe + pairs + ab +
        // abcdef.
        String salt1 = "" + salt.charAt(salt.length() - 1) + salt.charAt(salt.length() - 2);
        String salt2 = "" + salt.charAt(0) + salt.charAt(1);
        paramsString = salt1 + paramsString + salt2 + salt;

        return md5(paramsString).toUpperCase();
    }

    public static String encodeUrlString(String str) {
        try {
            // Form encoding, so a space becomes + rather than %20; signer and verifier must encode
            // the same way.
            return URLEncoder.encode(str, StandardCharsets.UTF_8.displayName());
        }catch (UnsupportedEncodingException e){
            return  "NULL";
        }
    }

    private static String md5(String inStr) {


        MessageDigest md5 = null;

        try {

            md5 = MessageDigest.getInstance("MD5");

        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);

        }

    byte[] byteArray;

        try {

            byteArray = inStr.getBytes("UTF-8");

    } catch (UnsupportedEncodingException e) {
        throw new RuntimeException("UnsupportedEncodingException", e);
    }

        byte[] md5Bytes = md5.digest(byteArray);

        StringBuilder hexValue = new StringBuilder(md5Bytes.length * 2);

        for (byte md5Byte : md5Bytes) {

            // Masking turns the signed byte into 0–255, and values below 16 get a leading zero, so
            // each byte yields exactly two hex digits.
            int val = ((int) md5Byte) & 0xff;

            if (val < 16) {

                hexValue.append("0");

            }

            hexValue.append(Integer.toHexString(val));

        }

        return hexValue.toString();
    }

    private static URL stringToURL(String str) {
        if (str == null || str.length() == 0 || !str.contains("://")) {
            return null;
        }
        try {
            str = str.substring(str.indexOf("://"));
            str = "http" + str;
            return new URL(str);
        } catch (Exception e) {
            return null;
        }
    }

    //获取链接参数
    private static Map<String, String> getUrlParams(String urlString) {
        //参数
        Map<String, String> map = new LinkedHashMap<>();
        //把链接变成URL
        URL url = stringToURL(urlString);
        if (url == null) {
            return map;
        }

        try {
            String query = url.getQuery();
            if (query == null) {
                return map;
            }
            //url= 之后的内容整体作为 url 参数
            if (query.contains("url=")) {
                int index = query.indexOf("url=");
                String urlValue = query.substring(index + 4);
                urlValue = URLDecoder.decode(urlValue, "UTF-8");
                map.put("url", urlValue);
                query = query.substring(0, index);
            }
            if (query.length() > 0) {
                String[] params = query.split("&");
                for (String param : params) {
                    int index = param.indexOf("=");
                    // Pairs with no key or no value, such as =1, a= or a, are skipped and so are
                    // not signed.
                    if (index <= 0 || index >= param.length() - 1)
                        continue;
                    String key = param.substring(0, index);
                    String value = param.substring(index + 1);
                    map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                }
            }
        } catch (Exception exc) {
        }
        // A decoding error stops parsing early and returns the pairs collected so far.
        return map;
    }
}
