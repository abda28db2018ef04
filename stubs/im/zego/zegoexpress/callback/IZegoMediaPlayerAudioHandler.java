// Stand-in for ZEGO Express (not served): the media player's audio handler; the stand-in player makes no audio events.
package im.zego.zegoexpress.callback;

public interface IZegoMediaPlayerAudioHandler {
}
