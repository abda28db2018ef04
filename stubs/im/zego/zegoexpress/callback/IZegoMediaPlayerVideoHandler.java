// Stand-in for ZEGO Express (not served): the media player's video handler; the stand-in player makes no video events.
package im.zego.zegoexpress.callback;

public interface IZegoMediaPlayerVideoHandler {
}
