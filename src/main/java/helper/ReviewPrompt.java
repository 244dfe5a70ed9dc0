package helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the game's page in the store so the player can leave a review.
 */
public abstract class ReviewPrompt {
    public static void show(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName()));
        // NEW_TASK starts the store in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
