package com.welrabex.videoderbeta.utils;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * Runs plug-in JavaScript with Rhino (interpreted, as Android cannot load generated classes).
 */
public class JsEvaluator {

    /**
     * Evaluates the script, then calls its top-level function with the arguments. Returns the
     * result as a Java value (strings, numbers, booleans), or null for undefined.
     */
    public static Object evaluateJavascript(String script, String functionName, Object[] args) {
        Context rhino = Context.enter();
        try {
            rhino.setOptimizationLevel(-1);
            Scriptable scope = rhino.initStandardObjects();
            rhino.evaluateString(scope, script, "plugin", 1, null);
            Object function = scope.get(functionName, scope);
            if (!(function instanceof Function)) {
                throw new IllegalArgumentException("No function " + functionName);
            }
            Object[] jsArgs = new Object[args == null ? 0 : args.length];
            for (int i = 0; i < jsArgs.length; i++) jsArgs[i] = Context.javaToJS(args[i], scope);
            Object result = ((Function) function).call(rhino, scope, scope, jsArgs);
            return result instanceof org.mozilla.javascript.Undefined ? null : Context.jsToJava(result, Object.class);
        } finally {
            Context.exit();
        }
    }
}
