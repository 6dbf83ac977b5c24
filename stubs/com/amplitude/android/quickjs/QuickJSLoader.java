// Stand-in for the QuickJS wrapper's library loader: the Rhino engine behind the stand-in
// QuickJSContext is pure Java, so there is no native library to load.
package com.amplitude.android.quickjs;

public final class QuickJSLoader {
    private QuickJSLoader() {
    }

    public static void init() {
    }
}
