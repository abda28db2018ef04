// Stand-in for ZEGO Express (not served): the answer to loading a media resource, 0 for success.
package im.zego.zegoexpress.callback;

public interface IZegoMediaPlayerLoadResourceCallback {
    void onLoadResourceCallback(int errorCode);
}
