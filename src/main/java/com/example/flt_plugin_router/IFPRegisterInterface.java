/*
 * Hook that FPPageRouter calls to register plugins on Boost's engine.
 */
package com.example.flt_plugin_router;

import io.flutter.embedding.engine.FlutterEngine;

public interface IFPRegisterInterface {
    void registerWith(FlutterEngine flutterEngine);
}
