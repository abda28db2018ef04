// Stand-in for ZEGO Express's engine (not served; a real-time audio service is not rebuilt). It
// carries no audio: it keeps the room, the published and played streams, and sets the device's
// microphone mute and speaker route.
package im.zego.zegoexpress;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

import im.zego.zegoexpress.callback.IZegoEventHandler;
import im.zego.zegoexpress.constants.ZegoScenario;
import im.zego.zegoexpress.entity.ZegoCanvas;
import im.zego.zegoexpress.entity.ZegoUser;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps one process-wide engine that records the logged-in room, one published stream and an
 * ordered set of played streams, with no network or audio; logging out of the current room clears
 * all three, and mute and speaker calls go straight to the device's AudioManager.
 */
public class ZegoExpressEngine {
    private static ZegoExpressEngine engine;
    private final AudioManager audio;
    private String roomID;
    private String publishingStreamID;
    private final Set<String> playingStreamIDs = new LinkedHashSet<>();

    private ZegoExpressEngine(Application application) {
        audio = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized ZegoExpressEngine createEngine(long appID, String appSign, boolean isTestEnv, ZegoScenario scenario,
                                                              Application application, IZegoEventHandler eventHandler) {
        // Unlike ZEGO, this ignores the app ID, sign, scenario and event handler, so no events
        // ever arrive.
        if (engine == null) engine = new ZegoExpressEngine(application);
        return engine;
    }

    public void loginRoom(String roomID, ZegoUser user) {
        this.roomID = roomID;
    }

    public void logoutRoom(String roomID) {
        if (roomID != null && roomID.equals(this.roomID)) {
            stopPublishingStream();
            playingStreamIDs.clear();
            this.roomID = null;
        }
    }

    public String getRoomID() {
        return roomID;
    }

    public void startPublishingStream(String streamID) {
        publishingStreamID = streamID;
    }

    public void stopPublishingStream() {
        publishingStreamID = null;
    }

    public String getPublishingStreamID() {
        return publishingStreamID;
    }

    public void startPlayingStream(String streamID, ZegoCanvas canvas) {
        playingStreamIDs.add(streamID);
    }

    public void stopPlayingStream(String streamID) {
        playingStreamIDs.remove(streamID);
    }

    public Set<String> getPlayingStreamIDs() {
        return playingStreamIDs;
    }

    public void muteMicrophone(boolean mute) {
        audio.setMicrophoneMute(mute);
    }

    public boolean isMicrophoneMuted() {
        return audio.isMicrophoneMute();
    }

    public void setAudioRouteToSpeaker(boolean defaultToSpeaker) {
        audio.setSpeakerphoneOn(defaultToSpeaker);
    }
}
