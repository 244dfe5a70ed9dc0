// Stand-in for the Singular SDK (SingularLinkParams): the resolved deep link.
package com.singular.sdk;

public class SingularLinkParams {
    private String deeplink;

    public String getDeeplink() {
        // Always null here.
        return deeplink;
    }
}
