// Stand-in for the AppLovin MAX SDK (com.applovin): only the members this project calls.
package com.applovin.mediation.adapters;

import android.app.ActivityThread;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.sdk.AppLovinSdk;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Base of the custom network adapters. Holds the sdk it is given and touches nothing else of it. */
public abstract class MediationAdapterBase implements MaxAdapter {
    private static final ExecutorService CACHING_EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "max-adapter-caching");
        thread.setDaemon(true);
        return thread;
    });

    private final AppLovinSdk wrappingSdk;

    public MediationAdapterBase(AppLovinSdk sdk) {
        this.wrappingSdk = sdk;
    }

    protected AppLovinSdk getWrappingSdk() {
        return wrappingSdk;
    }

    /** The running application. */
    protected Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }

    protected MaxReward getReward() {
        return new MaxReward();
    }

    protected ExecutorService getCachingExecutorService() {
        return CACHING_EXECUTOR;
    }

    /** Downloads and decodes the image at url; the future gives null when it is not an image. */
    protected Future<Drawable> createDrawableFuture(final String url, final Resources resources) {
        return CACHING_EXECUTOR.submit(new Callable<Drawable>() {
            @Override
            public Drawable call() throws Exception {
                try (InputStream in = new URL(url).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    return bitmap != null ? new BitmapDrawable(resources, bitmap) : null;
                }
            }
        });
    }

    protected void e(String message) {
        Log.e(getClass().getSimpleName(), message);
    }
}
