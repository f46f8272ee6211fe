/*
 * Builds a dynamic proxy over the interfaces that PlatformCipher implements and returns it as a
 * SecurityKeyService. The real PlatformCipher is created from the stored context on the first
 * forwarded call, using double-checked locking. Each later call is passed to it by reflection. Any
 * failure reaches the caller as a SecurityKeyException: one thrown by the target is rethrown as
 * is, and anything else is wrapped with code -1000.
 */
package app.cipher.platform;

import android.content.Context;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import common.LogUtils;

/**
 * Forwards calls to a lazily created {@link PlatformCipher}.
 */
public class PlatformCipherProxy implements InvocationHandler {
    private final Context context;
    /**
     * Both flags are volatile, and target is written before initialized. A thread that sees
     * initialized as true therefore also sees the target.
     */
    private volatile boolean initialized = false;
    private volatile PlatformCipher target = null;

    private PlatformCipherProxy(Context context) {
        this.context = context;
    }

    public static SecurityKeyService createProxy(Context context) {
        if (context == null) {
            return null;
        }

        ClassLoader classLoader = PlatformCipher.class.getClassLoader();
        if (classLoader == null) {
            LogUtils.error("PlatformCipherProxy", "classLoader is null");
            return null;
        }
        PlatformCipherProxy proxyHandler = new PlatformCipherProxy(context);
        return (SecurityKeyService) Proxy.newProxyInstance(classLoader, PlatformCipher.class.getInterfaces(), proxyHandler);
    }

    private void initTarget() {
        // The fast path skips the lock once creation has been attempted. Because initialized is
        // set even when create returns null, a null target is never retried and every later call
        // throws.
        if (initialized) {
            return;
        }
        synchronized (this) {
            if (!initialized) {
                LogUtils.info("PlatformCipherProxy", "init target");
                target = PlatformCipher.create(context);
                initialized = true;
            }
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws SecurityKeyException {
        // toString is answered by the handler itself, so printing the proxy never creates the
        // target. equals and hashCode still go to the target.
        if (method.getName().equals("toString")) {
            return toString();
        }
        initTarget();
        if (target == null) {
            LogUtils.error("PlatformCipherProxy", "target is null");
            throw new SecurityKeyException("target is null", -1000);
        }

        try {
            return method.invoke(target, args);
        } catch (Throwable e) {
            // Method.invoke wraps the target's own exception in InvocationTargetException.
            // Unwrapping it keeps the error code the target threw.
            Throwable realCause = e;
            if (e instanceof InvocationTargetException) {
                realCause = e.getCause();
            }
            LogUtils.error("PlatformCipherProxy", method.getName() + " invoke error, msg=" + realCause.toString());
            if (realCause instanceof SecurityKeyException) {
                throw (SecurityKeyException) realCause;
            } else {
                throw new SecurityKeyException(realCause, -1000);
            }
        }
    }
}
