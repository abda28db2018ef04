/*
 * Copies the launching intent's "url" string extra into HGWebviewActivity.url when ARouter's
 * injection runs; if the extra is absent the field becomes null.
 */
package com.beltetor.cp.webview;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class HGWebviewActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The target must be an HGWebviewActivity, or this cast throws ClassCastException.
    HGWebviewActivity substitute = (HGWebviewActivity)target;
    substitute.url = substitute.getIntent().getStringExtra("url");
  }
}
