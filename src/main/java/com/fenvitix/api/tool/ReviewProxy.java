/*
 * Drives each step of the review flow through reflection. getReviewManager makes the manager,
 * requestReviewFlow and launchReviewFlow return task objects, and the addOn…Listener methods and
 * the task getters work on those tasks. No library type is named here, so a missing class or
 * method, or any exception, becomes null, false or a skipped call.
 */
package com.fenvitix.api.tool;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.function.Consumer;

/**
 * Play in-app review, reached by reflection so that the review library stays optional: each handle
 * is an Object, and null (no library, no manager, no task) makes every call do nothing.
 */
public class ReviewProxy {
    public interface OnCompleteListener {
        void onComplete(Object task);
    }

    public interface OnSuccessListener {
        void onSuccess(Object result);
    }

    public interface OnFailureListener {
        void onFailure(Exception e);
    }

    /**
     * Looks up a public method, inherited ones included, with exactly these parameter types. It
     * returns null for a null target, for a missing method, or for any exception the call throws.
     */
    private static Object call(Object target, String name, Class<?>[] types, Object... args) {
        if (target == null) {
            return null;
        }
        try {
            Method method = target.getClass().getMethod(name, types);
            // The method is public, but the class behind the handle may not be, and invoking it
            // without this step would fail with an access error.
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object getReviewManager(Activity activity) {
        try {
            Class<?> factory = Class.forName("com.google.android.play.core.review.ReviewManagerFactory");
            // create is static, so it is invoked with a null receiver, and the activity is passed
            // as its Context.
            return factory.getMethod("create", Context.class).invoke(null, activity);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object requestReviewFlow(Object manager) {
        return call(manager, "requestReviewFlow", new Class<?>[0]);
    }

    public static Object launchReviewFlow(Object manager, Activity activity, Object reviewInfo) {
        if (manager == null || reviewInfo == null) {
            return null;
        }
        // The method is matched by name and argument count rather than by types, so the
        // review-info class need not be loaded here; the first two-argument launchReviewFlow found
        // is used.
        for (Method method : manager.getClass().getMethods()) {
            if (method.getName().equals("launchReviewFlow") && method.getParameterCount() == 2) {
                try {
                    method.setAccessible(true);
                    return method.invoke(manager, activity, reviewInfo);
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    /** Hands the task's one-argument addOn...Listener a proxy of its listener type that calls back. */
    private static void listen(Object task, String name, Consumer<Object> callback) {
        if (task == null) {
            return;
        }
        for (Method method : task.getClass().getMethods()) {
            // Only the one-argument, interface-typed form is chosen, which passes over overloads
            // that also take an executor or an activity; only the first match gets a listener.
            if (method.getName().equals(name) && method.getParameterCount() == 1 && method.getParameterTypes()[0].isInterface()) {
                Class<?> type = method.getParameterTypes()[0];
                Object listener = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
                    // equals, hashCode and toString also reach the proxy; they are answered here
                    // by identity and by the type's name, so the task can keep the listener in its
                    // collections without triggering the callback.
                    if (m.getDeclaringClass() == Object.class) {
                        return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode")
                                ? System.identityHashCode(proxy) : type.getName();
                    }
                    // Every other method is treated as the callback and passes on its first
                    // argument, or null when it has none.
                    callback.accept(args == null ? null : args[0]);
                    return null;
                });
                try {
                    method.setAccessible(true);
                    method.invoke(task, listener);
                } catch (Exception ignored) {
                }
                return;
            }
        }
    }

    public static void addOnCompleteListener(Object task, OnCompleteListener listener) {
        listen(task, "addOnCompleteListener", listener::onComplete);
    }

    public static void addOnSuccessListener(Object task, OnSuccessListener listener) {
        listen(task, "addOnSuccessListener", listener::onSuccess);
    }

    public static void addOnFailureListener(Object task, OnFailureListener listener) {
        listen(task, "addOnFailureListener", e -> listener.onFailure((Exception) e));
    }

    public static boolean isSuccessful(Object task) {
        // A null or non-Boolean answer counts as false.
        return Boolean.TRUE.equals(call(task, "isSuccessful", new Class<?>[0]));
    }

    public static Object getResult(Object task) {
        return call(task, "getResult", new Class<?>[0]);
    }

    public static Exception getException(Object task) {
        return (Exception) call(task, "getException", new Class<?>[0]);
    }
}
