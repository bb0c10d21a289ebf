/*
 * Stand-in for Pine, an ART hooking framework, which can't run on the JVM. Pine.a keeps a method's
 * hook; call() runs the method through its hooks: each before, the original, each after.
 */
package top.canyie.pine;

import top.canyie.pine.callback.MethodHook;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Pine {
    private static final Map<Method, List<MethodHook>> hooks = new ConcurrentHashMap<>();

    public static void a(Method method, MethodHook hook) {
        hooks.computeIfAbsent(method, m -> new CopyOnWriteArrayList<>()).add(hook);
    }

    public static Object call(Method method, Object thisObject, Object... args) throws Throwable {
        CallFrame frame = new CallFrame(thisObject);
        List<MethodHook> methodHooks = hooks.getOrDefault(method, List.of());
        for (MethodHook hook : methodHooks) {
            hook.beforeCall(frame);
        }
        method.setAccessible(true);
        Object result = method.invoke(thisObject, args);
        for (MethodHook hook : methodHooks) {
            hook.afterCall(frame);
        }
        return result;
    }

    public static final class CallFrame {
        public final Object thisObject;
        public Object extra;

        CallFrame(Object thisObject) {
            this.thisObject = thisObject;
        }
    }
}
