/*
 * Video results reach the game through two methods. The default methods let a plug-in report under
 * its own name and still reach those two.
 */
package plugin;

/**
 * Rewarded-video results handed back to the game. The ad plug-ins report under their own names,
 * which lead to the same two results.
 */
public interface AdCallback {
    void onVideoReady(String placement);

    void onVideoFailed(String placement, String message);

    /**
     * onSuccess becomes onVideoReady, while onFailure and onAdFailed both become onVideoFailed.
     */
    default void onSuccess(String placement) {
        onVideoReady(placement);
    }

    default void onFailure(String placement, String message) {
        onVideoFailed(placement, message);
    }

    default void onAdFailed(String placement, String message) {
        onVideoFailed(placement, message);
    }
}
