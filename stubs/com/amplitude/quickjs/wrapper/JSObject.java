// Stand-in for the QuickJS wrapper's JSObject: a handle on a script object (engine: Rhino).
package com.amplitude.quickjs.wrapper;

public interface JSObject {
    JSObject getJSObject(String key);

    void setProperty(String name, JSCallFunction value);

    void setProperty(String name, JSObject value);

    Object getProperty(String name);

    void release();
}
