// Stand-in for the publisher backend's event reporting: it prints and keeps each report.
package service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import event.LevelStage;
import event.LevelType;
import event.ReportAction;

public class ReportSender {
    public static final List<String> reports = new ArrayList<>();

    private static void report(String line) {
        reports.add(line);
        System.out.println("ReportSender." + line);
    }

    public static void reportStage(LevelStage stage, LevelType type) {
        report("reportStage " + stage + " " + type);
    }

    public static void reportLevel(int level, ReportAction action) {
        report("reportLevel " + level + " " + action);
    }

    public static void reportLevelWithMessage(int level, ReportAction action, String message) {
        report("reportLevelWithMessage " + level + " " + action + " " + message);
    }

    public static void reportEvent(String eventName) {
        report("reportEvent " + eventName);
    }

    public static void logEvent(String eventName) {
        report("logEvent " + eventName);
    }

    public static void reportEventWithValue(String eventName, int value) {
        report("reportEventWithValue " + eventName + " " + value);
    }

    public static void reportEventWithParam(String eventName, String param) {
        report("reportEventWithParam " + eventName + " " + param);
    }

    public static void reportCustomEvent(String eventName, Map params) {
        report("reportCustomEvent " + eventName + " " + params);
    }
}
