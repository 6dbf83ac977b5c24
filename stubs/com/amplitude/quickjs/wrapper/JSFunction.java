// Stand-in for the QuickJS wrapper's JSFunction: a script function of the Rhino engine.
package com.amplitude.quickjs.wrapper;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class JSFunction extends QuickJSObject {
    private final Scriptable thisObject;

    JSFunction(QuickJSContext context, Function function, Scriptable thisObject) {
        super(context, function);
        this.thisObject = thisObject != null ? thisObject : context.scope;
    }

    public Object call(Object... args) {
        Object[] jsArgs = new Object[args.length];
        for (int i = 0; i < args.length; i++) jsArgs[i] = context.toJs(args[i]);
        return context.run(cx -> ((Function) object).call(cx, context.scope, thisObject, jsArgs));
    }
}
