// Stand-in for ZEGO Express (not served): the view a video is drawn in.
package im.zego.zegoexpress.entity;

public class ZegoCanvas {
    public Object view;

    public ZegoCanvas(Object view) {
        this.view = view;
    }
}
