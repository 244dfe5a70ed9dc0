/*
 * Wraps creation of an AudioFocusRequest.Builder for the given focus gain.
 */
package audio;

import android.media.AudioFocusRequest;

public abstract class AudioFocus {

    public static AudioFocusRequest.Builder createBuilder(int focusGain) {
        return new AudioFocusRequest.Builder(focusGain);
    }
}
