/*
 * Reads the private mService field of the context's WifiManager by reflection and replaces it with
 * a dynamic proxy of the field's declared type, so every call through that manager reaches
 * MacHandler. The cache is static and shared by every handler. Cached answers therefore hold
 * across later hooks and whatever tag they were made with. Any failure only gets logged, and the
 * manager keeps its original service.
 */
package com.ralmedor.wenwan.tool;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Puts a proxy in front of the context's WifiManager service: MAC address and connection-info
 * look-ups are logged under the caller's tag and answered from a cache after the first one.
 */
public class HookUtils {

    /**
     * Keyed by method name only, so the first answer is returned for every later call whatever its
     * arguments; nothing here removes entries.
     */
    private static final Map<String, Object> cache = new HashMap<>();

    public static void hookMacAddress(String tag, Context context) {
        try {
            Object wifiManager = context.getSystemService(Context.WIFI_SERVICE);
            // A missing field throws NoSuchFieldException, which ends at the catch below: logged,
            // no hook.
            Field field = WifiManager.class.getDeclaredField("mService");
            field.setAccessible(true);
            Object service = field.get(wifiManager);
            // Nothing to wrap, or already wrapped by an earlier call.
            if (service == null || (Proxy.isProxyClass(service.getClass())
                    && Proxy.getInvocationHandler(service) instanceof MacHandler)) {
                return;
            }
            // The proxy must implement the field's own declared type, or field.set rejects it with
            // IllegalArgumentException.
            Class<?> type = field.getType();
            field.set(wifiManager, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                    new MacHandler(tag, service)));
        } catch (Exception e) {
            Log.i(tag, "hookMacAddress: " + e);
        }
    }

    private static class MacHandler implements InvocationHandler {
        private final String tag;
        private final Object service;

        MacHandler(String tag, Object service) {
            this.tag = tag;
            this.service = service;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (!"getConnectionInfo".equals(name) && !"getFactoryMacAddresses".equals(name)) {
                // Every other method passes straight to the real service, uncached.
                return call(method, args);
            }
            Log.i(tag, "WifiManager." + name);
            // Holding the lock across the real call means two threads' first look-ups make only
            // one call to the service.
            synchronized (cache) {
                // containsKey rather than a null check, so a null answer is cached too and not
                // asked again.
                if (!cache.containsKey(name)) {
                    cache.put(name, call(method, args));
                }
                return cache.get(name);
            }
        }

        private Object call(Method method, Object[] args) throws Throwable {
            try {
                return method.invoke(service, args);
            } catch (InvocationTargetException e) {
                // Unwraps the reflection wrapper so the caller sees the service's own exception.
                throw e.getCause();
            }
        }
    }
}
