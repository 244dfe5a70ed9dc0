// Stand-in for the Firebase app start that MyFireBase runs before Firebase Analytics: it only
// prints that the app started.
package startup;

import android.content.Context;

public abstract class AppStartup {
    public static void init(Context context) {
        System.out.println("[Firebase] app start " + context.getPackageName());
    }
}
