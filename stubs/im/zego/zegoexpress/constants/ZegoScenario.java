// Stand-in for ZEGO Express (not served): what the engine is tuned for.
package im.zego.zegoexpress.constants;

public enum ZegoScenario { GENERAL, COMMUNICATION, LIVE }
