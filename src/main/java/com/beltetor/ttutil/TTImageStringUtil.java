/*
 * Appends image-processing parameters to remote image URLs to resize them, set quality and convert
 * them to webp. The shorter overloads default to quality 100 and then to width 180.
 */
package com.beltetor.ttutil;

/**
 * 图片URL工具类
 */
public class TTImageStringUtil {
    /**
     *  根据七牛图片剪裁的方法来对URL进行裁剪
     * @param width 需要裁剪的图片尺寸
     * @param quality 需要裁剪的图片质量，范围为 1-100
     */
    public static String resizeImageUrl(String url, int width, int quality) {
        if(url == null) {
            return null;
        }
        // Strings that do not start with "http", such as local paths, come back unchanged.
        if (!url.startsWith("http")) {
            return url;
        }
        String prefix =(url.contains("?") ? "&" : "?");
        String result = new StringBuilder(url)
                .append(prefix + "imageView2/2")
                .append("/w/"+width)
                .append("/interlace/1")
                .append("/q/"+ quality)
                .append("/format/webp")
                .toString();
        return result;
    }

    /**
     *  根据七牛图片剪裁的方法来对URL进行裁剪
     * @param width 需要裁剪的图片尺寸
     */
    public static String resizeImageUrl(String url, int width) {
        return resizeImageUrl(url,width,100);
    }

    /**
     * 默认的URL裁剪方案（尺寸：180，质量：100）
     */
    public static String resizeImageUrl(String url){
      return resizeImageUrl(url,180);
    }
}
