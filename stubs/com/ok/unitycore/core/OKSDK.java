// Stands in for the game SDK that loads this back end: its logging.
package com.ok.unitycore.core;

import android.util.Log;

public class OKSDK {
    public static void log(String format, Object... args) {
        Log.d("OKSDK", String.format(format, args));
    }
}
