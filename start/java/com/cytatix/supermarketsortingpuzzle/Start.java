/*
 * Runs the app under Robolectric as a scripted host and prints what becomes visible after each
 * step. run builds AppActivity stage by stage, then reads the script and turns each line into
 * words with split. Each line then advances the clock, sets fills, drives an ad adapter through
 * max or admob, or invokes a GameSdk method found by call and convert. max and admob build
 * adapters by reflection and hand them dynamic proxies from printing and host, which print every
 * callback and record the loaded ad or the maxLoaded flag that decides whether the ad is then
 * shown. report drains the main looper and prints toasts, started intents and content views added
 * or removed since the last report.
 */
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


import com.anythink.core.api.ATSDK;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.sdk.AppLovinSdk;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import res.LayoutIds;
import res.ViewIds;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as Android does (the manifest's application, then AppActivity through its
 * life cycle) and plays the game script's part: each line of the file named by -Dcalls is a
 * GameSdk method name and its arguments ("wait MS" advances the main looper's clock by MS ms).
 * It prints each call, its result and what the program hands back. It asserts nothing.
 * "max CLASS FORMAT {server} {custom}" does AppLovin MAX's part for a custom adapter of the
 * com.applovin.mediation package, and "topon-fill PLACEMENT ECPM NETWORK" sets what TopOn fills.
 * "fill UNIT REVENUE [NETWORK]" sets what the MAX stand-in fills that ad unit with;
 * "admob FORMAT {server parameters}" does the Google Mobile Ads SDK's part for AdapterV1.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * The content-root children already printed. report compares the current children with this
     * set to print only additions and removals.
     */
    private final Set<View> seenViews = new HashSet<>();
    private Activity activity;
    /**
     * Set by the printing proxy when any callback name ends in "Loaded". max clears it before each
     * load and shows the ad only if it was set.
     */
    private boolean maxLoaded;
    /** A format's load/show method suffix and listener type. */
    private static final Map<String, Object[]> MAX_FORMATS = Map.of(
            "interstitial", new Object[]{"InterstitialAd", MaxInterstitialAdapterListener.class},
            "native-interstitial", new Object[]{"NativeInterstitialAd", MaxInterstitialAdapterListener.class},
            "rewarded", new Object[]{"RewardedAd", MaxRewardedAdapterListener.class},
            "banner", new Object[]{"AdViewAd", MaxAdViewAdapterListener.class},
            "native", new Object[]{"NativeAd", MaxNativeAdAdapterListener.class});
    /**
     * The AdapterV1 instance. It is created and initialized on the first admob line and reused by
     * every later one, so initialize runs once per run.
     */
    private Adapter adapter;

    @Test
    public void run() throws Exception {
        // The impression report goes to this machine unless -Dreport.url names another address.
        System.setProperty("report.url", System.getProperty("report.url", "http://127.0.0.1:9/"));
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // Only create() runs at first, so the first report shows what exists right after onCreate,
        // before start and resume.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).create();
        activity = controller.get();
        System.out.println("activity created: " + activity.getClass().getName());
        report();
        controller.start().postCreate(null).resume().visible();
        System.out.println("activity resumed");
        report();
        // The script path comes from the calls system property. Blank lines and lines whose first
        // word starts with # are skipped.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            List<String> words = split(line.trim());
            if (words.isEmpty() || words.get(0).startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            if (words.get(0).equals("wait")) {
                // Moves the main looper's clock forward by the given milliseconds and runs the
                // tasks that fall due within that time.
                ShadowLooper.idleMainLooper(Long.parseLong(words.get(1)), java.util.concurrent.TimeUnit.MILLISECONDS);
            } else if (words.get(0).equals("topon-fill")) {
                ATSDK.setFill(words.get(1), Double.parseDouble(words.get(2)), words.get(3));
            } else if (words.get(0).equals("max")) {
                // Both JSON words are required, even if only as {}, because the line is read by
                // position.
                max(words.get(1), words.get(2), new JSONObject(words.get(3)), new JSONObject(words.get(4)));
            } else if (words.get(0).equals("fill")) {
                // The network word is optional; without it the fill gets null for the network.
                StandInFills.setFill(words.get(1), Double.parseDouble(words.get(2)), words.size() > 3 ? words.get(3) : null);
            } else if (words.get(0).equals("admob")) {
                admob(words.get(1), words.size() > 2 ? words.get(2) : "{}");
            } else {
                // Any other first word is a GameSdk method name. A void method prints "returns:
                // null".
                Object result = call(Class.forName("app.sdk.GameSdk"), words.get(0), words.subList(1, words.size()));
                System.out.println("  returns: " + result);
            }
            // Runs after every script line, including wait and fill lines, so every effect is
            // printed under the line that caused it.
            report();
        }
    }

    /**
     * MAX's part: creates the adapter by class name with its (AppLovinSdk) constructor, initializes
     * it with the server parameters, loads the format with the custom parameters and, once loaded,
     * shows it. A banner view or native ad that comes back is put on screen, as MAX does.
     */
    private void max(String name, String format, JSONObject server, JSONObject custom) throws Exception {
        // The class must sit in com.applovin.mediation and have a public constructor that takes an
        // AppLovinSdk.
        Object adapter = Class.forName("com.applovin.mediation." + name).getConstructor(AppLovinSdk.class).newInstance(AppLovinSdk.getInstance(activity));
        System.out.println("  initialize");
        ((MaxAdapter) adapter).initialize(new MaxAdapterInitializationParameters(bundle(server)), activity, (MaxAdapter.OnCompletionListener) printing(MaxAdapter.OnCompletionListener.class));
        MaxAdapterResponseParameters parameters = new MaxAdapterResponseParameters(bundle(custom));
        // The format must be one of the MAX_FORMATS keys; any other gives null here and fails at
        // kind[1].
        Object[] kind = MAX_FORMATS.get(format);
        Object listener = printing((Class<?>) kind[1]);
        maxLoaded = false;
        System.out.println("  load" + kind[0]);
        // Banners go through loadAdViewAd because that method also takes a MaxAdFormat, so the
        // three-argument lookup below would not find it.
        if (format.equals("banner")) {
            ((MaxAdViewAdapter) adapter).loadAdViewAd(parameters, MaxAdFormat.BANNER, activity, (MaxAdViewAdapterListener) listener);
        } else {
            // The method is looked up by exact parameter types. For example, "rewarded" becomes
            // loadRewardedAd(MaxAdapterResponseParameters, Activity, MaxRewardedAdapterListener).
            adapter.getClass().getMethod("load" + kind[0], MaxAdapterResponseParameters.class, Activity.class, (Class<?>) kind[1]).invoke(adapter, parameters, activity, listener);
        }
        settle();
        // Banner and native ads are never shown this way; the listener puts their view on screen
        // when it arrives. Other formats are shown only after a Loaded callback.
        if (maxLoaded && !format.equals("banner") && !format.equals("native")) {
            System.out.println("  show" + kind[0]);
            adapter.getClass().getMethod("show" + kind[0], MaxAdapterResponseParameters.class, Activity.class, (Class<?>) kind[1]).invoke(adapter, parameters, activity, listener);
            settle();
        }
    }

    /** A listener that prints each callback (and puts a banner view or native ad on screen). */
    private Object printing(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // equals, hashCode and toString are answered here rather than passed on, so the proxy
            // can be printed and compared without printing a callback.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
            }
            List<String> shown = new ArrayList<>();
            for (Object arg : args != null ? args : new Object[0]) {
                // Views and native ads are printed by class name, not by their toString.
                shown.add(arg instanceof View || arg instanceof MaxNativeAd ? arg.getClass().getName() : String.valueOf(arg));
            }
            System.out.println("  callback: " + method.getName() + "(" + String.join(", ", shown) + ")");
            // The |= means that once any Loaded callback has arrived, the flag stays true until
            // max resets it.
            maxLoaded |= method.getName().endsWith("Loaded");
            for (Object arg : args != null ? args : new Object[0]) {
                // Only a view with no parent is added; addContentView would throw for a view that
                // is already attached.
                if (arg instanceof View && ((View) arg).getParent() == null) {
                    activity.addContentView((View) arg, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else if (arg instanceof MaxNativeAd) {
                    // The native ad is bound to a MaxNativeAdView built from the project's layout
                    // and view ids, prepared for interaction, then added full-screen.
                    MaxNativeAdView view = new MaxNativeAdView(new MaxNativeAdViewBinder.Builder(LayoutIds.nativeInterstitial).setTitleTextViewId(ViewIds.titleText)
                            .setCallToActionButtonId(ViewIds.ctaButton).setMediaContentViewGroupId(ViewIds.mediaContainer).build(), activity);
                    ((MaxNativeAd) arg).prepareViewForInteraction(view);
                    activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
            return null;
        });
    }

    private static Bundle bundle(JSONObject json) throws Exception {
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            // org.json gives Integer for whole numbers that fit an int and Double for decimals.
            // Anything else, such as a long or a nested object, is stored as its string.
            if (value instanceof Integer) bundle.putInt(key, (Integer) value);
            else if (value instanceof Double) bundle.putDouble(key, (Double) value);
            else if (value instanceof Boolean) bundle.putBoolean(key, (Boolean) value);
            else bundle.putString(key, value.toString());
        }
        return bundle;
    }

    /** Lets the main looper run while the adapters' background work (native assets) comes back. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of idle plus a 10 ms sleep give other threads about 200 ms to post results
        // to the main looper. Work that arrives later waits until the next report.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Creates AdapterV1 by class name as the SDK does, loads one format, shows what came. */
    private void admob(String format, String parameters) throws Exception {
        if (adapter == null) {
            adapter = (Adapter) Class.forName("com.google.ads.mediation.AdapterV1").getDeclaredConstructor().newInstance();
            System.out.println("  adapter " + adapter.getVersionInfo() + ", SDK " + adapter.getSDKVersionInfo());
            // This callback gets no ad callback type and no holder; its calls are only printed.
            adapter.initialize(activity, host(InitializationCompleteCallback.class, "adapter", null, null), new ArrayList<>());
        }
        Bundle bundle = new Bundle();
        JSONObject json = new JSONObject(parameters);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Unlike bundle(), every value is stored as a string, because getString converts
            // numbers and booleans to text.
            bundle.putString(key, json.getString(key));
        }
        // Filled by the host proxy when the load callback's onSuccess fires, then used to show the
        // ad.
        Object[] ad = new Object[1];
        if (format.equals("banner")) {
            adapter.loadBannerAd(new MediationBannerAdConfiguration(activity, bundle), host(MediationAdLoadCallback.class, format, MediationBannerAdCallback.class, ad));
        } else if (format.equals("interstitial")) {
            adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, bundle), host(MediationAdLoadCallback.class, format, MediationInterstitialAdCallback.class, ad));
        } else if (format.equals("rewarded")) {
            adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity, bundle), host(MediationAdLoadCallback.class, format, MediationRewardedAdCallback.class, ad));
        } else {
            // Any format name other than banner, interstitial or rewarded loads a native ad.
            adapter.loadNativeAdMapper(new MediationNativeAdConfiguration(activity, bundle), host(MediationAdLoadCallback.class, format, MediationNativeAdCallback.class, ad));
        }
        // A single idle with no sleep, unlike settle, so only ads delivered during the load or
        // posted to the main looper are shown.
        shadowOf(Looper.getMainLooper()).idle();
        if (ad[0] instanceof MediationBannerAd && ((MediationBannerAd) ad[0]).getView().getParent() == null) {
            activity.addContentView(((MediationBannerAd) ad[0]).getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (ad[0] instanceof MediationInterstitialAd) {
            ((MediationInterstitialAd) ad[0]).showAd(activity);
        } else if (ad[0] instanceof MediationRewardedAd) {
            ((MediationRewardedAd) ad[0]).showAd(activity);
        } else if (ad[0] instanceof NativeAdMapper) {
            // A native ad is tracked in an empty container with empty asset and click maps, so
            // only the container itself is passed.
            FrameLayout container = new FrameLayout(activity);
            activity.addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((NativeAdMapper) ad[0]).trackViews(container, new HashMap<>(), new HashMap<>());
        }
    }

    /** A host callback that prints each call; onSuccess keeps the ad and answers with the next one. */
    static <T> T host(Class<T> type, String name, Class<?> adCallback, Object[] ad) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : name;
            }
            // A callback with no arguments prints as empty parentheses. Otherwise only the first
            // argument is printed.
            Object arg = args == null ? "" : args[0];
            // A reward is printed as its amount and type; an object whose class is in a package
            // starting with "mediation." is printed by class name.
            String text = arg instanceof RewardItem ? "amount " + ((RewardItem) arg).getAmount() + ", type \"" + ((RewardItem) arg).getType() + "\""
                    : arg.getClass().getName().startsWith("mediation.") ? arg.getClass().getName() : String.valueOf(arg);
            System.out.println("  host <- " + name + "." + method.getName() + "(" + text + ")");
            // Only onSuccess keeps the ad; every other callback returns null, which fits the void
            // callbacks.
            if (!method.getName().equals("onSuccess")) {
                return null;
            }
            ad[0] = arg;
            // The returned ad callback has no further callback type and no holder, so its calls
            // are only printed.
            return host(adCallback, name, null, null);
        }));
    }

    static Object call(Class<?> owner, String name, List<String> args) throws Exception {
        // getMethods lists public methods, including inherited ones. The first one whose name and
        // argument count match and whose arguments convert is invoked.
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
                // An overload whose numbers don't parse is skipped. For example, "eventLevel 3.0
                // complete" fails Integer.parseInt for an int version and moves on to a double
                // version.
                continue;
            }
            // The receiver is null, so only static methods can be called this way.
            return method.invoke(null, values);
        }
        throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
    }

    static Object convert(Class<?> type, String value) {
        if (type == int.class) return Integer.parseInt(value);
        if (type == double.class) return Double.parseDouble(value);
        if (type == float.class) return Float.parseFloat(value);
        if (type == long.class) return Long.parseLong(value);
        // This never fails: any text other than "true", in any case, gives false.
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(value);
        // Any other parameter type gets the raw text, so a type that String can't be passed to
        // fails at invoke.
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
            // The bracket depth is counted, and brackets inside quoted text are ignored. For
            // example, {"a":"}"} stays one word.
            if (c == '{' || c == '[') {
                int depth = 0;
                boolean quoted = false;
                do {
                    char d = line.charAt(i);
                    // A quote preceded by a backslash does not toggle quoting. The first character
                    // here is always { or [, so i-1 is never read at the start of the line.
                    if (d == '"' && line.charAt(i - 1) != '\\') quoted = !quoted;
                    if (!quoted && (d == '{' || d == '[')) depth++;
                    if (!quoted && (d == '}' || d == ']')) depth--;
                    i++;
                } while (depth > 0 && i < line.length());
                words.add(line.substring(start, i));
            } else if (c == '"') {
                i = line.indexOf('"', i + 1) + 1;
                // The surrounding quotes are dropped from the word; there is no escape handling
                // inside it.
                words.add(line.substring(start + 1, i - 1));
            } else {
                while (i < line.length() && line.charAt(i) != ' ' && line.charAt(i) != '\t') i++;
                words.add(line.substring(start, i));
            }
        }
        return words;
    }

    private void report() {
        // Runs what is due first, so toasts, intents and views posted by the last step are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the latest toast is printed, even if several were shown. The reset keeps the same
        // toast from being printed again.
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        Intent intent;
        // Each started activity is removed from the queue as it is read, so each intent is printed
        // once.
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
        // Iterates over a copy, because removing views from seenViews while looping over it
        // directly would fail.
        for (View view : new ArrayList<>(seenViews)) {
            if (!shown.contains(view) && seenViews.remove(view)) {
                System.out.println("  view removed: " + view.getClass().getName());
            }
        }
    }
}
