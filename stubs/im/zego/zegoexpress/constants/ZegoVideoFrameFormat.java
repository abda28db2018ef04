// Stand-in for ZEGO Express (not served): a video frame format.
package im.zego.zegoexpress.constants;

public enum ZegoVideoFrameFormat { UNKNOWN, I420, NV12, NV21, BGRA32, RGBA32 }
