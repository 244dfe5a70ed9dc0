// Stand-in for the AppLovin MAX SDK (com.applovin): only the members this project calls.
package com.applovin.mediation.adapter;

import com.applovin.impl.mediation.MaxErrorImpl;

public class MaxAdapterError extends MaxErrorImpl {
    public static final MaxAdapterError NO_FILL = new MaxAdapterError(204, "No Fill", 0, "");
    public static final MaxAdapterError BAD_REQUEST = new MaxAdapterError(-5203, "Bad Request", 0, "");
    public static final MaxAdapterError INVALID_LOAD_STATE = new MaxAdapterError(-5201, "Invalid Load State", 0, "");
    public static final MaxAdapterError AD_DISPLAY_FAILED = new MaxAdapterError(-4205, "Ad Display Failed", 0, "");

    private final int thirdPartyCode;
    private final String thirdPartyMessage;

    public MaxAdapterError(int code, String message, int thirdPartyCode, String thirdPartyMessage) {
        super(code, message);
        this.thirdPartyCode = thirdPartyCode;
        this.thirdPartyMessage = thirdPartyMessage;
    }

    @Override
    public String toString() {
        return "MaxAdapterError{code=" + getErrorCode() + ", message=" + getErrorMessage()
                + ", thirdPartyCode=" + thirdPartyCode + ", thirdPartyMessage=" + thirdPartyMessage + "}";
    }
}
