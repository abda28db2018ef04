/*
 * Callback that receives either a location result map or an error code with a message.
 */
package beltetor.com.fp_flt_location.core;

import java.util.Map;

public interface ILocationHandler {
        void getLocationSuccess(Map<String, Object> resultMap);
        void getLocationFail(int errorCode, String message);
}
