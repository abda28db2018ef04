/*
 * Entry point for a location request. getLocation stores the caller's handler in the shared
 * instance, and the permission and service code later reads it back to deliver the result. It then
 * hands control to FPLocationPermission.
 */
package beltetor.com.fp_flt_location.core;

import beltetor.com.fp_flt_location.context.FPContextManager;

public class FPLocationCore {

    private static FPLocationCore core;
    private ILocationHandler locationHandler;
    private boolean canResult;

    public boolean isCanResult() {
        return canResult;
    }

    public void setCanResult(boolean canResult) {
        this.canResult = canResult;
    }

    public static FPLocationCore getInstance() {
        if (core == null) {
            core = new FPLocationCore();
        }
        return core;
    }

    public ILocationHandler getLocationHandler() {
        return locationHandler;
    }

    public void getLocation(ILocationHandler handler, FPLocationPermission permission) {
        canResult = true;
        this.locationHandler = handler;
        // Without an Activity no permission check can run, so the handler fails at once with code
        // -1.
        if (FPContextManager.getInstance().context() == null) {
            locationHandler.getLocationFail(-1, "unKnow");
            return;
        }
        permission.startLocation();
    }

}
