/*
 * Contract for popping navigation back to its root with a parameter map.
 */
package com.example.flt_plugin_router;

import java.util.Map;

public interface IFPPageRouterRoot {
    void popToRoot(Map params);
}
