/*
 * Copies the "params" and "pageName" string extras of the target's launching intent into the
 * matching public fields of a HUFlutterActivity, so it must run after the activity has its intent
 * and before those fields are read.
 */
package com.beltetor.cp.flutter;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class HUFlutterActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The cast throws ClassCastException when the target is anything other than a
    // HUFlutterActivity.
    HUFlutterActivity substitute = (HUFlutterActivity)target;
    substitute.params = substitute.getIntent().getStringExtra("params");
    substitute.pageName = substitute.getIntent().getStringExtra("pageName");
  }
}
