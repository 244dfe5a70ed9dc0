/*
 * Helpers for adapter tests: a proxy listener that logs each callback's name and arguments, a
 * builder for response parameters from key/value pairs, and a main-looper drain. names and args
 * grow together, one entry per recorded callback, so index i of each describes the same call.
 */
package com.applovin.mediation;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Records what MAX would receive: each callback on a listener of any adapter listener type. */
final class Calls {
    final List<String> names = new ArrayList<>();
    final List<Object[]> args = new ArrayList<>();

    /** A listener of this type whose callbacks are recorded ("onXLoadFailed(204)" for an error). */
    <T> T of(Class<T> type) {
        // Object methods are answered here and not recorded: equals is identity, hashCode is 0 and
        // toString gives "Calls".
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, a) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == a[0] : method.getName().equals("hashCode") ? 0 : "Calls";
            }
            // Only a MaxAdapterError as the first argument adds its code, so a no-fill error logs
            // as onInterstitialAdLoadFailed(204).
            boolean error = a != null && a.length > 0 && a[0] instanceof MaxAdapterError;
            names.add(method.getName() + (error ? "(" + ((MaxAdapterError) a[0]).getErrorCode() + ")" : ""));
            args.add(a);
            return null;
        }));
    }

    static MaxAdapterResponseParameters custom(Object... keysAndValues) {
        Bundle bundle = new Bundle();
        // Arguments come as key then value, so the count must be even; Double values go in as
        // doubles and anything else is cast to String.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value instanceof Double) bundle.putDouble((String) keysAndValues[i], (Double) value);
            else bundle.putString((String) keysAndValues[i], (String) value);
        }
        return new MaxAdapterResponseParameters(bundle);
    }

    /** Runs what the stand-ins posted; with waiting, also what background threads post meanwhile. */
    static void idle(int waits) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < waits; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
