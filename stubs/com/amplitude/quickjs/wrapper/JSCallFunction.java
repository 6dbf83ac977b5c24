// Stand-in for the QuickJS wrapper's JSCallFunction: a native function that scripts can call.
package com.amplitude.quickjs.wrapper;

public interface JSCallFunction {
    Object call(Object... args);
}
