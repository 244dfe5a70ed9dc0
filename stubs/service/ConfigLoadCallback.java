// Stand-in for the publisher backend SDK: told when the remote config load ends.
package service;

import org.json.JSONObject;

public interface ConfigLoadCallback {
    void onLoaded(JSONObject config);

    void onFail(String message);
}
