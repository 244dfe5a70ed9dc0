// Stand-in for the Singular SDK (SingularDeviceAttributionHandler): called only by whoever delivers an attribution.
package com.singular.sdk;

import java.util.Map;

public interface SingularDeviceAttributionHandler {
    void onDeviceAttributionInfoReceived(Map<String, Object> attributionInfo);
}
