// Stand-in for the QuickJS wrapper's QuickJSContext: runs scripts on the pure-Java Rhino engine
// (ES6 level, interpreted), with `window` and `globalThis` naming the global object. Promise jobs
// run after every outermost evaluate or call (timer callbacks come in as calls).
package com.amplitude.quickjs.wrapper;

import java.util.function.Function;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.UniqueTag;
import org.mozilla.javascript.Wrapper;

public class QuickJSContext {
    public interface Console {
        void log(String info);

        void info(String info);

        void warn(String info);

        void error(String info);

        void debug(String info);
    }

    final ScriptableObject scope;
    private Context context;
    private int depth;

    private QuickJSContext() {
        // The context stays entered on the creating thread (the JS thread) until close().
        context = enter();
        scope = context.initStandardObjects();
        scope.put("window", scope, scope);
        scope.put("globalThis", scope, scope);
    }

    public static QuickJSContext create() {
        return new QuickJSContext();
    }

    private static Context enter() {
        Context cx = Context.enter();
        cx.setLanguageVersion(Context.VERSION_ES6);
        cx.setOptimizationLevel(-1);
        return cx;
    }

    public Object evaluate(String script) {
        return run(cx -> cx.evaluateString(scope, script, "evaluate", 1, null));
    }

    /** The bundle is evaluated as a plain script. */
    public Object evaluateModule(String script) {
        return run(cx -> cx.evaluateString(scope, script, "module", 1, null));
    }

    public void setConsole(Console console) {
        Scriptable object = ((QuickJSObject) createNewJSObject()).object;
        for (String level : new String[] {"log", "info", "warn", "error", "debug"}) {
            ScriptableObject.putProperty(object, level, new LambdaFunction(scope, level, 1, (cx, s, thisObj, args) -> {
                StringBuilder text = new StringBuilder();
                for (Object arg : args) {
                    if (text.length() > 0) text.append(' ');
                    text.append(Context.toString(arg));
                }
                switch (level) {
                    case "log": console.log(text.toString()); break;
                    case "info": console.info(text.toString()); break;
                    case "warn": console.warn(text.toString()); break;
                    case "error": console.error(text.toString()); break;
                    default: console.debug(text.toString());
                }
                return Undefined.instance;
            }));
        }
        scope.put("console", scope, object);
    }

    public JSObject getGlobalObject() {
        return new QuickJSObject(this, scope);
    }

    public JSObject createNewJSObject() {
        return (JSObject) run(cx -> cx.newObject(scope));
    }

    public Object getProperty(JSObject object, String name) {
        return object.getProperty(name);
    }

    public void close() {
        if (context != null && Context.getCurrentContext() == context) Context.exit();
        context = null;
    }

    /** Runs body in a context (entering one on a foreign thread), then the pending Promise jobs. */
    Object run(Function<Context, Object> body) {
        Context cx = Context.getCurrentContext();
        boolean entered = cx == null;
        // A call from a thread other than the creating one enters its own Rhino context here,
        // unlike the QuickJS wrapper, which rejects calls made off the thread that created the
        // context.
        if (entered) cx = enter();
        depth++;
        try {
            Object result = body.apply(cx);
            if (depth == 1) cx.processMicrotasks();
            return toJava(result, null);
        } finally {
            depth--;
            if (entered) Context.exit();
        }
    }

    Object toJava(Object value, Scriptable thisObject) {
        if (value == null || value instanceof Undefined || value instanceof UniqueTag) return null;
        if (value instanceof CharSequence) return value.toString();
        if (value instanceof Wrapper) return ((Wrapper) value).unwrap();
        if (value instanceof org.mozilla.javascript.Function) {
            return new JSFunction(this, (org.mozilla.javascript.Function) value, thisObject);
        }
        if (value instanceof Scriptable) return new QuickJSObject(this, (Scriptable) value);
        // whole numbers arrive as Integer, the rest as Double
        if (value instanceof Number && ((Number) value).doubleValue() == ((Number) value).intValue()) {
            return ((Number) value).intValue();
        }
        return value;
    }

    Object toJs(Object value) {
        if (value == null || value.getClass().getName().equals("kotlin.Unit")) return Undefined.instance;
        if (value == JSNull.VALUE) return null;
        if (value instanceof QuickJSObject) return ((QuickJSObject) value).object;
        if (value instanceof Number) return ((Number) value).doubleValue();
        if (value instanceof JSCallFunction) {
            JSCallFunction function = (JSCallFunction) value;
            return new LambdaFunction(scope, 0, (cx, s, thisObj, args) -> {
                Object[] javaArgs = new Object[args.length];
                for (int i = 0; i < args.length; i++) javaArgs[i] = toJava(args[i], null);
                return toJs(function.call(javaArgs));
            });
        }
        return Context.javaToJS(value, scope);
    }
}
