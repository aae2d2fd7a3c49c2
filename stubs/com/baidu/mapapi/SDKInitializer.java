// stubs/: a plain stand-in for the Baidu map SDK's initializer (not served by any registry). The app
// shows no map, so there is nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
