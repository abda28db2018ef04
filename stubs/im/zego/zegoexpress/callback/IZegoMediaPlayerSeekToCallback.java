// Stand-in for ZEGO Express (not served): the answer to a seek, 0 for success.
package im.zego.zegoexpress.callback;

public interface IZegoMediaPlayerSeekToCallback {
    void onSeekToTimeCallback(int errorCode);
}
