package im.zego.zegoexpress;

import im.zego.zegoexpress.callback.IZegoMediaPlayerAudioHandler;
import im.zego.zegoexpress.callback.IZegoMediaPlayerEventHandler;
import im.zego.zegoexpress.callback.IZegoMediaPlayerLoadResourceCallback;
import im.zego.zegoexpress.callback.IZegoMediaPlayerSeekToCallback;
import im.zego.zegoexpress.callback.IZegoMediaPlayerVideoHandler;
import im.zego.zegoexpress.constants.ZegoMediaPlayerState;
import im.zego.zegoexpress.constants.ZegoVideoFrameFormat;
import im.zego.zegoexpress.entity.ZegoCanvas;

/**
 * 即构 SDK 的媒体播放相关功能接口，集成了音视频文件播放和音视频资源播放功能。
 *
 * 可实现如下功能：
 * * 播放网络音视频资源
 * * 播放本地音视频文件
 * * 播放进度回调
 * * 音视频帧数据回调
 * * 支持设置本地视图预览
 * * 设置播放音量
 * * 混音到发布流
 * * 静音
 * * 循环播放
 * * 支持播放，暂停，停止，恢复
 * * 拖动播放进度
 *
 */
public class ZegoMediaPlayer {
	/**
	 * Not assigned anywhere in this class; getIndex returns whatever value this field holds.
	 */
	private int index;

	/**
	 * 创建媒体播放器
	 * @return 返回一个媒体播放器对象
	 */
	@Deprecated
	public static ZegoMediaPlayer createMediaPlayer() {
		// Instances come from ZegoMediaPlayerJni; the constructor below is package-private, so
		// outside code cannot create one directly.
		return ZegoMediaPlayerJni.createMediaPlayer();
	}

	/**
	 * 销毁媒体播放器对象
	 *
	 */
	@Deprecated
	public void destroyMediaPlayer() {
		// Each method passes this instance to ZegoMediaPlayerJni, so the object itself identifies
		// the player and must not be used after it is destroyed.
		ZegoMediaPlayerJni.destroyMediaPlayer(this);
	}

	/**
	 * 设置播放器相关回调
	 *
	 * @param eventHandler 事件回调，状态改变和播放进度的回调，可用 yourSdkEngine.getMediaPlayer().setEventHandler(null); 取消回调
	 */
	public void setEventHandler(IZegoMediaPlayerEventHandler eventHandler){
		ZegoMediaPlayerJni.setEventHandler(this, eventHandler);
	}

	/**
	 * 设置视频帧数据回调处理
	 *
	 * @param videoHandler 视频数据帧回调，可用 “yourSdkEngine.getMediaPlayer().setVideoHandler(null, ZegoVideoFrameFormatUnknown);”取消回调
	 * @param format 视频帧格式
	 */
	public void setVideoHandler(IZegoMediaPlayerVideoHandler videoHandler, ZegoVideoFrameFormat format) {
		// The JNI call takes the format before the handler, the reverse of this method's parameter
		// order.
		ZegoMediaPlayerJni.setVideoHandler(this, format, videoHandler);
	}

	/**
	 * 设置音频数据帧回调，收到的是pcm裸数据。
	 *
	 * @param audioHandler 音频数据帧回调，可用 yourSdkEngine.getMediaPlayer().setAudioHandler(null) 取消回调
	 */
	public void setAudioHandler(IZegoMediaPlayerAudioHandler audioHandler) {
		ZegoMediaPlayerJni.setAudioHandler(this, audioHandler);
	}

	/**
	 * 加载媒体资源
	 *
	 * @param path 资源路径，支持本地文件绝对路径和网络 URL
	 * @param callback 加载音视频资源回调
	 */
	public void loadResource(String path, IZegoMediaPlayerLoadResourceCallback callback) {
		// Call this before start, seekTo or getTotalDuration, because they depend on a loaded
		// resource.
		ZegoMediaPlayerJni.loadResource(this, path, callback);
	}

	/**
	 * 开始播放
	 * 在成功加载本地或线上音视频文件后，方可进行播放，如未成功加载，播放会失败。
	 *
	 */
	public void start() {
		ZegoMediaPlayerJni.start(this);
	}

	/**
	 * 停止播放
	 *
	 */
	public void stop() {
		ZegoMediaPlayerJni.stop(this);
	}

	/**
	 * 暂停播放
	 *
	 */
	public void pause() {
		ZegoMediaPlayerJni.pause(this);
	}

	/**
	 * 恢复播放
	 *
	 */
	public void resume() {
		ZegoMediaPlayerJni.resume(this);
	}

	/**
	 * 拖动播放进度
	 *
	 * @param millisecond 拖动到当前进度的毫秒数，请确保 millisecond 需要大于等于0，小于总时长
	 * @param callback 拖动播放进度回调
	 */
	public void seekTo(long millisecond, IZegoMediaPlayerSeekToCallback callback) {
		// The millisecond range (0 up to, but not including, the total duration) is not checked
		// here; it goes to native code as given.
		ZegoMediaPlayerJni.seekTo(this, millisecond, callback);
	}

	/**
	 * 设置播放循环模式
	 * 在播放中调用：如设置为循环播放，则会在当前播放结束后继续循环播放
	 *
	 * @param enable 循环播放。true：开启循环播放。false：取消循环播放
	 */
	public void enableRepeat(boolean enable) {
		ZegoMediaPlayerJni.enableRepeat(this, enable);
	}

	/**
	 * 设置是否开启混音到发布流
	 *
	 * @param enable 播放发布。true：开启播放发布，即混音到发布流，推流端可听。false：关闭播放发布，不混音到发布流，推流端不可听
	 */
	public void enableAux(boolean enable) {
		ZegoMediaPlayerJni.enableAux(this, enable);
	}

	/**
	 * 设置是否开启静音播放
	 * 此静音是本地静音。
	 *
	 * @param mute 是否开启静音播放。true：开启静音播放。false：关闭静音播放
	 */
	public void muteLocal(boolean mute) {
		ZegoMediaPlayerJni.muteLocal(this, mute);
	}

	/**
	 * 设置视频渲染画布，在即构默认的渲染器中呈现视频内容数据。
	 *
	 * @param canvas 预览视频的画布
	 */
	public void setPlayerCanvas(ZegoCanvas canvas) {
		ZegoMediaPlayerJni.setPlayerCanvas(this, canvas);
	}

	/**
	 * 设置播放音量。在播放音频或视频时使用。
	 *
	 * @param volume 播放音量
	 */
	public void setVolume(int volume) {
		ZegoMediaPlayerJni.setVolume(this, volume);
	}

	/**
	 * 设置播放进度回调间隔
	 *
	 * @param interval 间隔。请确保数值大于 0
	 */
	public void setProgressInterval(long interval) {
		// Interval must be greater than 0; this method does not check it.
		ZegoMediaPlayerJni.setProgressInterval(this, interval);
	}

	/**
	 * 获取当前设置的播放音量
	 *
	 * @return 播放音量
	 */
	public int getVolume() {
		return ZegoMediaPlayerJni.getVolume(this);
	}

	/**
	 * 获取音视频文件时长
	 * 在调用加载音视频资源后，可成功调用此方法获取总时长
	 *
	 * @return 音视频文件的长度，单位为毫秒（ms）
	 */
	public long getTotalDuration() {
		return ZegoMediaPlayerJni.getTotalDuration(this);
	}

	/**
	 * 获取播放进度
	 *
	 * @return 当前播放进度，单位为毫秒（ms）
	 */
	public long getCurrentProgress() {
		return ZegoMediaPlayerJni.getCurrentProgress(this);
	}

	/**
	 * 获取当前播放器状态
	 *
	 * @return 当前播放器状态
	 */
	public ZegoMediaPlayerState getCurrentState() {
		return ZegoMediaPlayerJni.getCurrentState(this);
	}

	/**
	 * 获取当前播放器 index
	 *
	 * @return 当前播放器 index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Package-private so instances can only be made inside this package.
	 */
	ZegoMediaPlayer() {}

}
