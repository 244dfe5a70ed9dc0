package com.cytatix.supermarketsortingpuzzle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.sdk.StandInFills;
import com.google.android.gms.ads.mediation.*;
import com.google.android.gms.ads.rewarded.RewardItem;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as Android does (the manifest's application, then AppActivity through its
 * life cycle) and plays the game script's part: each line of the file named by -Dcalls is a
 * GameSdk method name and its arguments ("wait MS" lets MS milliseconds of clock time pass).
 * It prints each call, its result and what the program hands back. It asserts nothing.
 * "fill UNIT REVENUE [NETWORK]" sets what the MAX stand-in fills that ad unit with;
 * "admob FORMAT {server parameters}" does the Google Mobile Ads SDK's part for AdapterV1.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final Set<View> seenViews = new HashSet<>();
    private Activity activity;
    private Adapter adapter;

    @Test
    public void run() throws Exception {
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).create();
        activity = controller.get();
        System.out.println("activity created: " + activity.getClass().getName());
        report();
        controller.start().postCreate(null).resume().visible();
        System.out.println("activity resumed");
        report();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            List<String> words = split(line.trim());
            if (words.isEmpty() || words.get(0).startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            if (words.get(0).equals("wait")) {
                ShadowLooper.idleMainLooper(Long.parseLong(words.get(1)), java.util.concurrent.TimeUnit.MILLISECONDS);
            } else if (words.get(0).equals("fill")) {
                StandInFills.setFill(words.get(1), Double.parseDouble(words.get(2)), words.size() > 3 ? words.get(3) : null);
            } else if (words.get(0).equals("admob")) {
                admob(words.get(1), words.size() > 2 ? words.get(2) : "{}");
            } else {
                Object result = call(Class.forName("app.sdk.GameSdk"), words.get(0), words.subList(1, words.size()));
                System.out.println("  returns: " + result);
            }
            report();
        }
    }

    /** Creates AdapterV1 by class name as the SDK does, loads one format, shows what came. */
    private void admob(String format, String parameters) throws Exception {
        if (adapter == null) {
            adapter = (Adapter) Class.forName("com.google.ads.mediation.AdapterV1").getDeclaredConstructor().newInstance();
            System.out.println("  adapter " + adapter.getVersionInfo() + ", SDK " + adapter.getSDKVersionInfo());
            adapter.initialize(activity, host(InitializationCompleteCallback.class, "adapter", null, null), new ArrayList<>());
        }
        Bundle bundle = new Bundle();
        JSONObject json = new JSONObject(parameters);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            bundle.putString(key, json.getString(key));
        }
        Object[] ad = new Object[1];
        if (format.equals("banner")) {
            adapter.loadBannerAd(new MediationBannerAdConfiguration(activity, bundle), host(MediationAdLoadCallback.class, format, MediationBannerAdCallback.class, ad));
        } else if (format.equals("interstitial")) {
            adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, bundle), host(MediationAdLoadCallback.class, format, MediationInterstitialAdCallback.class, ad));
        } else if (format.equals("rewarded")) {
            adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity, bundle), host(MediationAdLoadCallback.class, format, MediationRewardedAdCallback.class, ad));
        } else {
            adapter.loadNativeAdMapper(new MediationNativeAdConfiguration(activity, bundle), host(MediationAdLoadCallback.class, format, MediationNativeAdCallback.class, ad));
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (ad[0] instanceof MediationBannerAd && ((MediationBannerAd) ad[0]).getView().getParent() == null) {
            activity.addContentView(((MediationBannerAd) ad[0]).getView(), new ViewGroup.LayoutParams(-1, -2));
        } else if (ad[0] instanceof MediationInterstitialAd) {
            ((MediationInterstitialAd) ad[0]).showAd(activity);
        } else if (ad[0] instanceof MediationRewardedAd) {
            ((MediationRewardedAd) ad[0]).showAd(activity);
        } else if (ad[0] instanceof NativeAdMapper) {
            FrameLayout container = new FrameLayout(activity);
            activity.addContentView(container, new ViewGroup.LayoutParams(-1, -2));
            ((NativeAdMapper) ad[0]).trackViews(container, new HashMap<>(), new HashMap<>());
        }
    }

    /** A host callback that prints each call; onSuccess keeps the ad and answers with the next one. */
    static <T> T host(Class<T> type, String name, Class<?> adCallback, Object[] ad) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : name;
            }
            Object arg = args == null ? "" : args[0];
            String text = arg instanceof RewardItem ? "amount " + ((RewardItem) arg).getAmount() + ", type \"" + ((RewardItem) arg).getType() + "\""
                    : arg.getClass().getName().startsWith("mediation.") ? arg.getClass().getName() : String.valueOf(arg);
            System.out.println("  host <- " + name + "." + method.getName() + "(" + text + ")");
            if (!method.getName().equals("onSuccess")) {
                return null;
            }
            ad[0] = arg;
            return host(adCallback, name, null, null);
        }));
    }

    static Object call(Class<?> owner, String name, List<String> args) throws Exception {
        for (Method method : owner.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.size()) {
                continue;
            }
            Object[] values = new Object[args.size()];
            try {
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(method.getParameterTypes()[i], args.get(i));
                }
            } catch (NumberFormatException e) {
                continue;
            }
            return method.invoke(null, values);
        }
        throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
    }

    static Object convert(Class<?> type, String value) {
        if (type == int.class) return Integer.parseInt(value);
        if (type == double.class) return Double.parseDouble(value);
        if (type == float.class) return Float.parseFloat(value);
        if (type == long.class) return Long.parseLong(value);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(value);
        return value;
    }

    /** Splits on blanks; a JSON object or array, or a "quoted" text, stays one word. */
    static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (c == ' ' || c == '\t') {
                i++;
                continue;
            }
            int start = i;
            if (c == '{' || c == '[') {
                int depth = 0;
                boolean quoted = false;
                do {
                    char d = line.charAt(i);
                    if (d == '"' && line.charAt(i - 1) != '\\') quoted = !quoted;
                    if (!quoted && (d == '{' || d == '[')) depth++;
                    if (!quoted && (d == '}' || d == ']')) depth--;
                    i++;
                } while (depth > 0 && i < line.length());
                words.add(line.substring(start, i));
            } else if (c == '"') {
                i = line.indexOf('"', i + 1) + 1;
                words.add(line.substring(start + 1, i - 1));
            } else {
                while (i < line.length() && line.charAt(i) != ' ' && line.charAt(i) != '\t') i++;
                words.add(line.substring(start, i));
            }
        }
        return words;
    }

    private void report() {
        shadowOf(Looper.getMainLooper()).idle();
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("  started: " + intent);
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        Set<View> shown = new HashSet<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            shown.add(content.getChildAt(i));
            if (seenViews.add(content.getChildAt(i))) {
                System.out.println("  view added: " + content.getChildAt(i).getClass().getName());
            }
        }
        for (View view : new ArrayList<>(seenViews)) {
            if (!shown.contains(view) && seenViews.remove(view)) {
                System.out.println("  view removed: " + view.getClass().getName());
            }
        }
    }
}
