// Stand-in for the Singular SDK (SingularLinkHandler): called only by whoever delivers a link.
package com.singular.sdk;

public interface SingularLinkHandler {
    void onResolved(SingularLinkParams params);
}
