// Stand-in for the Cocos2d-x script engine bridge: it prints and keeps each script it is handed.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> scripts = new ArrayList<>();

    public static int evalString(String script) {
        scripts.add(script);
        System.out.println("evalString: " + script);
        return 0;
    }
}
