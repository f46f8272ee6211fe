/*
 * Runs the startup initializers listed as metadata on this package's InitializationProvider entry,
 * creating each one only after the initializers it depends on and keeping every value it creates.
 * discoverAndInitialize fetches that provider's metadata Bundle. initializeFromMetadata turns the
 * matching keys into Initializer classes held in mDiscovered. doInitialize then builds each class
 * depth first and records its result in mInitialized, so a shared dependency is created once.
 * getInstance hands out one lazily built instance per process.
 */
package androidx.startup;

import init.Initializer;
import init.StartupConstants;
import init.StartupException;
import trace.TraceCompat;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppInitializer {
    private static final Object sLock = new Object();
    /**
     * Volatile so that the unlocked first null check in getInstance sees a fully constructed
     * instance published by another thread.
     */
    private static volatile AppInitializer sInstance;
    final Context mContext;
    final Set mDiscovered;
    /**
     * Maps each Initializer class to the object its create call returned; a class present here is
     * never instantiated again.
     */
    final Map mInitialized;

    AppInitializer(Context context) {
        mContext = context.getApplicationContext();
        mDiscovered = new HashSet();
        mInitialized = new HashMap();
    }

    /**
     * The set carries the classes whose creation is still in progress. If A depends on B and B
     * depends on A, A and B are added, then the nested call for A finds A in the set and throws.
     */
    private Object doInitialize(Class cls, Set set) {
        Object obj;
        boolean traceEnabled = TraceCompat.isEnabled();
        try {
            if (traceEnabled) {
                TraceCompat.beginSection(cls.getSimpleName());
            }
            // The set holds the initializers currently in progress along this dependency chain
            if (set.contains(cls)) {
                throw new IllegalStateException(String.format("Cannot initialize %s. Cycle detected.", cls.getName()));
            }
            if (!this.mInitialized.containsKey(cls)) {
                set.add(cls);
                try {
                    // Needs a no-argument constructor. Any Throwable from here on is caught below
                    // and rethrown wrapped in StartupException, including a cycle error or a
                    // StartupException raised by a nested call.
                    Initializer initializer = (Initializer) cls.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
                    List dependencies = initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class dependency : (List<Class>) dependencies) {
                            if (!this.mInitialized.containsKey(dependency)) {
                                doInitialize(dependency, set);
                            }
                        }
                    }
                    obj = initializer.create(this.mContext);
                    // Removed only after create succeeds; if it stayed in the set, a later request
                    // for the same class would hit the cycle check before the cache lookup and
                    // fail.
                    set.remove(cls);
                    this.mInitialized.put(cls, obj);
                } catch (Throwable throwable) {
                    throw new StartupException(throwable);
                }
            } else {
                obj = this.mInitialized.get(cls);
            }
            return obj;
        } finally {
            TraceCompat.endSection();
        }
    }

    public static AppInitializer getInstance(Context context) {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new AppInitializer(context);
                }
            }
        }
        return sInstance;
    }

    void discoverAndInitialize() {
        try {
            TraceCompat.beginSection("Startup");
            initializeFromMetadata(this.mContext.getPackageManager().getProviderInfo(new ComponentName(this.mContext.getPackageName(), InitializationProvider.class.getName()), 128).metaData);
        } catch (PackageManager.NameNotFoundException e) {
            throw new StartupException(e);
        } finally {
            TraceCompat.endSection();
        }
    }

    void initializeFromMetadata(Bundle bundle) {
        // Only metadata entries whose string value equals this resource string are taken as
        // initializers; a null bundle means nothing runs.
        String initializerValue = this.mContext.getString(StartupConstants.METADATA_VALUE);
        if (bundle != null) {
            try {
                HashSet initializing = new HashSet();
                // Metadata entries whose value matches are initializer class names
                for (String key : bundle.keySet()) {
                    if (initializerValue.equals(bundle.getString(key, null))) {
                        Class<?> cls = Class.forName(key);
                        // A key whose class fails to load throws ClassNotFoundException, which
                        // becomes a StartupException; loaded classes that are not Initializers are
                        // skipped.
                        if (Initializer.class.isAssignableFrom(cls)) {
                            this.mDiscovered.add(cls);
                        }
                    }
                }
                Iterator it = this.mDiscovered.iterator();
                while (it.hasNext()) {
                    doInitialize((Class) it.next(), initializing);
                }
            } catch (ClassNotFoundException e) {
                throw new StartupException(e);
            }
        }
    }
}
