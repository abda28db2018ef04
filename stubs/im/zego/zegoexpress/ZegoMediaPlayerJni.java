// Stand-in for ZEGO Express's native media player (not served): it plays nothing, and keeps each
// player's resource, state, volume and settings as the player's calls set them.
package im.zego.zegoexpress;

import im.zego.zegoexpress.callback.IZegoMediaPlayerAudioHandler;
import im.zego.zegoexpress.callback.IZegoMediaPlayerEventHandler;
import im.zego.zegoexpress.callback.IZegoMediaPlayerLoadResourceCallback;
import im.zego.zegoexpress.callback.IZegoMediaPlayerSeekToCallback;
import im.zego.zegoexpress.callback.IZegoMediaPlayerVideoHandler;
import im.zego.zegoexpress.constants.ZegoMediaPlayerState;
import im.zego.zegoexpress.constants.ZegoVideoFrameFormat;
import im.zego.zegoexpress.entity.ZegoCanvas;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each created player's state in a static map, and any call but destroy on a destroyed
 * player throws IllegalStateException. A player turns PLAYING only after a resource has loaded,
 * pause and resume swap PLAYING and PAUSING, and stop resets the state and progress; the progress
 * never advances on its own and PLAY_ENDED is never reached.
 */
class ZegoMediaPlayerJni {
    private static class Player {
        String resource;
        ZegoMediaPlayerState state = ZegoMediaPlayerState.NO_PLAY;
        int volume = 60;
        long progress;
    }

    private static final Map<ZegoMediaPlayer, Player> players = new HashMap<>();

    private static Player of(ZegoMediaPlayer player) {
        Player p = players.get(player);
        if (p == null) throw new IllegalStateException("media player destroyed");
        return p;
    }

    static synchronized ZegoMediaPlayer createMediaPlayer() {
        ZegoMediaPlayer player = new ZegoMediaPlayer();
        players.put(player, new Player());
        return player;
    }

    static synchronized void destroyMediaPlayer(ZegoMediaPlayer player) {
        players.remove(player);
    }

    static void setEventHandler(ZegoMediaPlayer player, IZegoMediaPlayerEventHandler handler) {
    }

    static void setVideoHandler(ZegoMediaPlayer player, ZegoVideoFrameFormat format, IZegoMediaPlayerVideoHandler handler) {
    }

    static void setAudioHandler(ZegoMediaPlayer player, IZegoMediaPlayerAudioHandler handler) {
    }

    static synchronized void loadResource(ZegoMediaPlayer player, String path, IZegoMediaPlayerLoadResourceCallback callback) {
        // Only an existing local file loads; any other path, a network URL included, gets a
        // nonzero code.
        boolean found = path != null && new File(path).isFile();
        of(player).resource = found ? path : null;
        if (callback != null) callback.onLoadResourceCallback(found ? 0 : 1008001);
    }

    static synchronized void start(ZegoMediaPlayer player) {
        Player p = of(player);
        if (p.resource != null) p.state = ZegoMediaPlayerState.PLAYING;
    }

    static synchronized void stop(ZegoMediaPlayer player) {
        of(player).state = ZegoMediaPlayerState.NO_PLAY;
        of(player).progress = 0;
    }

    static synchronized void pause(ZegoMediaPlayer player) {
        if (of(player).state == ZegoMediaPlayerState.PLAYING) of(player).state = ZegoMediaPlayerState.PAUSING;
    }

    static synchronized void resume(ZegoMediaPlayer player) {
        if (of(player).state == ZegoMediaPlayerState.PAUSING) of(player).state = ZegoMediaPlayerState.PLAYING;
    }

    static synchronized void seekTo(ZegoMediaPlayer player, long millisecond, IZegoMediaPlayerSeekToCallback callback) {
        of(player).progress = millisecond;
        if (callback != null) callback.onSeekToTimeCallback(0);
    }

    static void enableRepeat(ZegoMediaPlayer player, boolean enable) {
    }

    static void enableAux(ZegoMediaPlayer player, boolean enable) {
    }

    static void muteLocal(ZegoMediaPlayer player, boolean mute) {
    }

    static void setPlayerCanvas(ZegoMediaPlayer player, ZegoCanvas canvas) {
    }

    static synchronized void setVolume(ZegoMediaPlayer player, int volume) {
        of(player).volume = volume;
    }

    static void setProgressInterval(ZegoMediaPlayer player, long interval) {
    }

    static synchronized int getVolume(ZegoMediaPlayer player) {
        return of(player).volume;
    }

    /** nothing is decoded, so no length is known */
    static long getTotalDuration(ZegoMediaPlayer player) {
        return 0;
    }

    static synchronized long getCurrentProgress(ZegoMediaPlayer player) {
        return of(player).progress;
    }

    static synchronized ZegoMediaPlayerState getCurrentState(ZegoMediaPlayer player) {
        return of(player).state;
    }
}
