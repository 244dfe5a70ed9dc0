package com.cytatix.supermarketsortingpuzzle;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as Android does (the manifest's application, then AppActivity through its
 * life cycle) and plays the game script's part: each line of the file named by -Dcalls is a
 * GameSdk method name and its arguments ("wait MS" lets MS milliseconds of clock time pass).
 * It prints each call, its result and what the program hands back. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final Set<View> seenViews = new HashSet<>();
    private Activity activity;

    @Test
    public void run() throws Exception {
        // The impression report goes to this machine unless -Dreport.url names another address.
        System.setProperty("report.url", System.getProperty("report.url", "http://127.0.0.1:9/"));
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
            } else {
                Object result = call(Class.forName("app.sdk.GameSdk"), words.get(0), words.subList(1, words.size()));
                System.out.println("  returns: " + result);
            }
            report();
        }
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
