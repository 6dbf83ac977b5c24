// Stand-in for the QuickJS wrapper's QuickJSObject: a script object of the Rhino engine.
package com.amplitude.quickjs.wrapper;

import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class QuickJSObject implements JSObject {
    final QuickJSContext context;
    final Scriptable object;

    QuickJSObject(QuickJSContext context, Scriptable object) {
        this.context = context;
        this.object = object;
    }

    @Override
    public JSObject getJSObject(String key) {
        Object value = getProperty(key);
        return value instanceof JSObject ? (JSObject) value : null;
    }

    @Override
    public void setProperty(String name, JSCallFunction value) {
        ScriptableObject.putProperty(object, name, context.toJs(value));
    }

    @Override
    public void setProperty(String name, JSObject value) {
        ScriptableObject.putProperty(object, name, context.toJs(value));
    }

    @Override
    public Object getProperty(String name) {
        // A function read from an object keeps the object as its `this`.
        return context.toJava(ScriptableObject.getProperty(object, name), object);
    }

    public String stringify() {
        return (String) context.run(cx -> NativeJSON.stringify(cx, context.scope, object, null, null));
    }

    /** Rhino objects are garbage collected: there is no handle to free. */
    @Override
    public void release() {
    }
}
