// Stand-in for ZEGO Express (not served): the media player's event handler; the stand-in player makes no event events.
package im.zego.zegoexpress.callback;

public interface IZegoMediaPlayerEventHandler {
}
