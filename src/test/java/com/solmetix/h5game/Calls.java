/*
 * Test helper that turns any listener interface into a dynamic proxy that logs each call, and
 * waits for expected calls while driving Robolectric's main looper.
 */
package com.solmetix.h5game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Records, in order, the calls that the SDK makes on a listener, as "name[arguments]".
 */
class Calls {
    /**
     * Synchronized because the SDK may call listeners from worker threads while the test thread
     * reads the list.
     */
    final List<String> list = Collections.synchronizedList(new ArrayList<>());

    <T> T listener(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // A call with no arguments records only its name, e.g. "onPayCancel"; others add the
            // array text, e.g. "onPayFailed[msg]".
            list.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
            // null suits the listeners' void methods.
            return null;
        }));
    }

    void await(String call) {
        idleUntil(() -> list.contains(call));
    }

    /**
     * Runs the main looper until the condition holds; the SDK works on threads of its own too.
     */
    static void idleUntil(BooleanSupplier condition) {
        // A 10 s limit; the assert below fails with "timed out" if the condition never holds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
