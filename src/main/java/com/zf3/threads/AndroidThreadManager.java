/*
 * Links a native engine instance to Android threads. Native code asks for a main-thread callback
 * that runs its queued UI operations. Java callers can post work to the main thread or to the GL
 * render thread. A native handle of zero marks the instance as cleaned up.
 */
package com.zf3.threads;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.zf3.core.ServiceLocator;
import com.zf3.core.ZLog;

public class AndroidThreadManager implements IThreadManager {

    private long m_nativeInstance;

    public AndroidThreadManager(long nativeInstance) {
        m_nativeInstance = nativeInstance;
        // Registers itself so other code can find the manager through the service locator.
        ServiceLocator.instance().set(IThreadManager.class, this);
    }

    @SuppressWarnings("unused")
    public void requestUICallback() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                tryFetchAndRunQueuedUIOperations();
            }
        });
    }

    // Must be kept in-sync with what we interface with in native code.
    private native void fetchAndRunQueuedUIOperations(long nativeInstance);

    // Synchronize against cleanup.
    private synchronized void tryFetchAndRunQueuedUIOperations() {
        // This method and cleanup both lock the instance. Once cleanup returns, no run can start
        // with the old handle.
        if (m_nativeInstance != 0) {
            fetchAndRunQueuedUIOperations(m_nativeInstance);
        }
    }

    public synchronized void cleanup() {
        m_nativeInstance = 0;
    }

    @Override
    public void runOnUIThread(Runnable runnable) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    @Override
    public void runOnGameThread(Runnable runnable) {
        ServiceLocator serviceLocator = ServiceLocator.instance();
        GLSurfaceView glView = serviceLocator.get(GLSurfaceView.class);
        if (glView != null) {
            // The work runs later on the GL surface's render thread. If no view is registered, it
            // is dropped after the error log.
            glView.queueEvent(runnable);
        }
        else {
            ZLog.taggedError("Threads", "Failed to run operation on the GL thread.");
        }
    }

}
