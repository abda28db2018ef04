// Stand-in for ZEGO Express (not served): a media player's state.
package im.zego.zegoexpress.constants;

public enum ZegoMediaPlayerState { NO_PLAY, PLAYING, PAUSING, PLAY_ENDED }
