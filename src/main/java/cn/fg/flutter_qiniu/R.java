package cn.fg.flutter_qiniu;

public final class R {
    private R() {
    }
}
