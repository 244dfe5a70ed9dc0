// Stand-in for the Singular SDK (Singular): keeps and prints what it is given; sends nothing.
package com.singular.sdk;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Singular {

    /** One call: the method's name and its arguments (the context of init is not kept). */
    public static final class Call {
        public final String method;
        public final List<Object> args;

        Call(String method, Object... args) {
            this.method = method;
            this.args = Collections.unmodifiableList(Arrays.asList(args));
        }

        @Override
        public String toString() {
            return method + args;
        }
    }

    /** Every call, in order; a test reads (and may clear) it. */
    public static final List<Call> calls = new CopyOnWriteArrayList<>();

    /** The config given to the last init (its handlers are there for whoever delivers an attribution or link). */
    public static volatile SingularConfig config;

    private Singular() {
    }

    private static void record(Call call) {
        calls.add(call);
        System.out.println("[Singular] " + call);
    }

    public static void init(Context context, SingularConfig singularConfig) {
        config = singularConfig;
        record(new Call("init", singularConfig));
    }

    public static void setCustomUserId(String customUserId) {
        record(new Call("setCustomUserId", customUserId));
    }

    public static void adRevenue(SingularAdData data) {
        record(new Call("adRevenue", data));
    }

    public static void customRevenue(String eventName, String currency, double amount, Object purchase) {
        record(new Call("customRevenue", eventName, currency, amount, purchase));
    }
}
