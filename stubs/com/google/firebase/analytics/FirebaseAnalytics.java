// Stand-in for Firebase Analytics: one instance; logEvent keeps and prints what it is given.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAnalytics {

    /** One logged event: its name and (a copy of) its parameters. */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    /** Every logEvent call, in order; a test reads (and may clear) it. */
    public static final List<Event> logged = new CopyOnWriteArrayList<>();

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
            System.out.println("[FirebaseAnalytics] getInstance");
        }
        return instance;
    }

    /**
     * Nothing checks the name or the parameters here. Firebase Analytics drops events whose names
     * or parameters break its rules.
     */
    public void logEvent(String name, Bundle params) {
        Event event = new Event(name, params == null ? null : new Bundle(params));
        logged.add(event);
        System.out.println("[FirebaseAnalytics] logEvent " + event);
    }
}
