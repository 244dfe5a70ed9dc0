// Stand-in for the publisher backend SDK's settings: read by nothing here.
package settings;

public class AdSettings {
    public static boolean debugMode;
    public static boolean statEnabled;
}
