/*
 * Both results carry a JSONObject, so a failure still passes a config object to the receiver.
 */
package plugin;

import org.json.JSONObject;

/**
 * Told by SdkManager.init with the config once the remote load ends.
 */
public interface ConfigCallback {
    void onSuccess(JSONObject config);

    void onFailure(JSONObject config);
}
