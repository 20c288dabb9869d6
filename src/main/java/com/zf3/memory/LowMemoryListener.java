/*
 * Turns Android memory signals into a four-step pressure scale and passes each one to a native
 * object whose handle is held in m_cppInstance. System trim and low-memory callbacks arrive
 * through the ComponentCallbacks2 methods and are mapped from trim levels. checkMemoryConsumption
 * polls on demand, comparing native heap size with total device RAM. Both routes end in
 * notifyAboutMemoryWarning, which posts the native call to the game thread. After invalidate()
 * zeroes the handle and unregisters, warnings are logged and dropped.
 */
package com.zf3.memory;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Debug;

import com.zf3.core.ServiceLocator;
import com.zf3.core.ZLog;
import com.zf3.threads.IThreadManager;

@SuppressWarnings("unused")
public class LowMemoryListener implements ComponentCallbacks2 {
    /**
     * Pressure values sent to native code; Unknown (-1) only comes from an unrecognised trim
     * level, and the others rise from None (0) to High (3).
     */
    private final static int MemoryPressureUnknown = -1;
    private final static int MemoryPressureNone = 0;
    private final static int MemoryPressureLow = 1;
    private final static int MemoryPressureMedium = 2;
    private final static int MemoryPressureHigh = 3;

    // Reference to C++ part. Set to 0 when listener is removed.
    private long m_cppInstance = 0;

    /**
     * Stores the handle before registering, so a warning that arrives during registration already
     * has a target; with no global context, only the checkMemoryConsumption path can reach native
     * code.
     */
    public LowMemoryListener(long cppInstance) {
        m_cppInstance = cppInstance;

        Context context = ServiceLocator.instance().getGlobalContext();
        if (context != null) {
            // Listen to memory warnings.
            context.registerComponentCallbacks(this);
        } else {
            ZLog.taggedError("Memory", "Can't pass memory warnings - global context is absent.");
        }
    }

    /**
     * Zeroes the handle before unregistering, so a callback racing with this call is dropped by
     * notifyAboutMemoryWarning rather than forwarded.
     */
    public void invalidate() {
        m_cppInstance = 0;
        Context context = ServiceLocator.instance().getGlobalContext();
        if (context != null) {
            context.unregisterComponentCallbacks(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onTrimMemory(final int level) {
        // Unlike checkMemoryConsumption, this forwards every mapped value, including None for
        // UI_HIDDEN and Unknown for unrecognised levels.
        notifyAboutMemoryWarning(convertTrimLevelToMemoryPressureValue(level));
    }

    @Override
    public void onLowMemory() {
        // Treated as the most severe trim level, so native code receives High.
        onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
    }

    public void checkMemoryConsumption() {
        double memoryConsumption = memoryConsumptionPercentage();
        int memoryPressure = convertMemoryConsumptionPercentageToMemoryPressureValue(memoryConsumption);
        // Polling only reports real pressure; a ratio of 0.25 or less, or a failed measurement
        // that returns 0, sends nothing.
        if (memoryPressure != MemoryPressureNone){
            notifyAboutMemoryWarning(memoryPressure);
        }
    }

    private void notifyAboutMemoryWarning(final int memoryPressureValue) {
        if (m_cppInstance == 0) {
            ZLog.taggedWarn("Memory", "Received a memory warning, but listener is already dead.");
            return;
        }

        ServiceLocator serviceLocator = ServiceLocator.instance();
        final IThreadManager threadManager = serviceLocator.get(IThreadManager.class);
        if (threadManager == null) {
            ZLog.taggedError("Memory", "Can't pass memory warning - thread manager is absent or dead.");
            return;
        }

        // The native callback runs on the game thread, not on the thread that delivered the system
        // callback.
        threadManager.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                onMemoryWarning(m_cppInstance, memoryPressureValue);
            }
        });
    }

    /**
     * Returns a fraction from 0 to 1, not a percentage: a 600 MB native heap on a 2000 MB device
     * gives 0.3; every failure path returns 0, which later maps to None.
     */
    private double memoryConsumptionPercentage() {
        Activity activity = ServiceLocator.instance().getActivity();
        if (activity == null) {
            ZLog.taggedError("Memory", "Can't check memory status - game activity is absent.");
            return 0;
        }

        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            ZLog.taggedError("Memory", "Can't check memory status - `ActivityManager` is null.");
            return 0;
        }

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        long nativeHeapSize = Debug.getNativeHeapSize();
        long totalRAM =  memoryInfo.totalMem;

        if (totalRAM == 0) {
            ZLog.taggedError("Memory", "Can't check memory status - total memory size can't be 0.");
            return 0;
        }

        return nativeHeapSize / (double)totalRAM;
    }

    private int convertTrimLevelToMemoryPressureValue(int trimLevel){
        switch (trimLevel){
            // Memory warnings.
            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:  return MemoryPressureHigh;
            case ComponentCallbacks2.TRIM_MEMORY_MODERATE:  return MemoryPressureMedium;

            // Tricky cases.
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:   return MemoryPressureHigh;
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:        return MemoryPressureMedium;
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:   return MemoryPressureLow;

            // Application state changes.
            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:         return MemoryPressureLow;
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:          return MemoryPressureNone;
        }

        return MemoryPressureUnknown;
    }

    /**
     * Strict thresholds on the fraction: 0.3 gives Low, 0.45 gives Medium, exactly 0.5 still gives
     * Medium, and 0.51 gives High.
     */
    private int convertMemoryConsumptionPercentageToMemoryPressureValue(double percentage) {
        if (percentage > 0.5){
            return MemoryPressureHigh;
        } else if (percentage > 0.4) {
            return MemoryPressureMedium;
        } else if (percentage > 0.25) {
            return MemoryPressureLow;
        }

        return MemoryPressureNone;
    }

    private native void onMemoryWarning(long nativeInstance, int memoryPressure);
}
