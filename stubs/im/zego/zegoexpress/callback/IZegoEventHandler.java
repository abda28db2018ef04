// Stand-in for ZEGO Express (not served): the engine's event handler; the stand-in engine sends it no events.
package im.zego.zegoexpress.callback;

public abstract class IZegoEventHandler {
}
