/*
 * Hosts the engine's OpenGL ES 2 rendering and is the path from the activity into native code.
 * Every forwarding method except saveState wraps its native call in a Runnable and passes it to
 * queueEvent, so calls reach the engine on the GL thread in the order they were made. The three
 * renderer callbacks already run on that thread and call native code directly. The constructor
 * registers the view in the ServiceLocator and starts the engine, and finishJobs lets a caller
 * block until the queue has drained.
 */
package com.zf;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEvent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.zf3.core.ServiceLocator;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's GL view. The engine renders through it, and every event that ZActivity hands it
 * reaches the engine on the GL (game) thread.
 */
public class ZView extends GLSurfaceView implements GLSurfaceView.Renderer {

    private AbstractIntentInterpreter intentInterpreter;

    public ZView(Context context) {
        super(context);
        // GLSurfaceView accepts the client version only before setRenderer, which is why this line
        // comes first.
        setEGLContextClientVersion(2);
        // Setting the renderer starts the GL thread that every queueEvent call below feeds.
        setRenderer(this);
        // AndroidThreadManager.runOnGameThread queues its work on this view.
        ServiceLocator.instance().set(GLSurfaceView.class, this);
        // The engine starts here, before the SDK can answer.
        nativeOnCreate();
    }

    public void setIntentInterpreter(AbstractIntentInterpreter intentInterpreter) {
        this.intentInterpreter = intentInterpreter;
    }

    /**
     * The event number is held in a final local so the Runnable can read it later on the GL
     * thread.
     */
    public void addEvent(final int event) {
        queueEvent(new Runnable() {
            public void run() {
                nativeAddEvent(event);
            }
        });
    }

    public void onStart() {
        queueEvent(new Runnable() {
            public void run() {
                nativeOnStart();
            }
        });
    }

    public void onStop() {
        queueEvent(new Runnable() {
            public void run() {
                nativeOnStop();
            }
        });
    }

    public void onRestart() {
        queueEvent(new Runnable() {
            public void run() {
                nativeOnRestart();
            }
        });
    }

    @Override
    public void onPause() {
        // The pause is queued before super.onPause pauses the GL thread, so it sits ahead of
        // anything queued while paused.
        queueEvent(new Runnable() {
            public void run() {
                nativeOnPause();
            }
        });
        super.onPause();
    }

    @Override
    public void onResume() {
        // super.onResume restarts the GL thread first, and the engine's resume is queued after it.
        super.onResume();
        queueEvent(new Runnable() {
            public void run() {
                nativeOnResume();
            }
        });
    }

    public void onDestroy() {
        queueEvent(new Runnable() {
            public void run() {
                nativeOnDestroy();
            }
        });
    }

    /**
     * Waits (at most a second) until the GL thread has run everything queued before this call.
     */
    public void finishJobs() {
        // The lock is taken before queueing and wait releases it, so the Runnable's notifyAll
        // cannot run before this thread waits; otherwise the signal could be lost and the call
        // would always sit out the full second.
        final Object done = new Object();
        synchronized (done) {
            queueEvent(new Runnable() {
                public void run() {
                    synchronized (done) {
                        done.notifyAll();
                    }
                }
            });
            try {
                // After 1000 ms the call returns even if the GL thread has not reached the marker,
                // and the caller is not told which case happened.
                done.wait(1000);
            } catch (InterruptedException e) {
                // The interrupt flag is set again so callers further up can still see the
                // interruption.
                Thread.currentThread().interrupt();
            }
        }
    }

    public void onMenuPressed() {
        queueEvent(new Runnable() {
            public void run() {
                nativeOnMenuPressed();
            }
        });
    }

    public void onBackPressed() {
        queueEvent(new Runnable() {
            public void run() {
                nativeOnBackPressed();
            }
        });
    }

    public void onSensorChanged(SensorEvent sensorEvent, final int rotation) {
        // The values are copied now because the sensor framework may reuse the same SensorEvent
        // for later readings before the GL thread runs.
        final float[] values = sensorEvent.values.clone();
        queueEvent(new Runnable() {
            public void run() {
                nativeOnSensorChanged(values, rotation);
            }
        });
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        queueEvent(new Runnable() {
            public void run() {
                nativeOnActivityResult(requestCode, resultCode, data);
            }
        });
    }

    public void onNewIntent(final Intent intent) {
        queueEvent(new Runnable() {
            public void run() {
                nativeOnNewIntent(intent);
            }
        });
    }

    /**
     * The engine's state is taken at once, since the bundle is written before this returns.
     */
    public void saveState(Bundle outState) {
        // The key must match the one restoreState reads back.
        outState.putByteArray("zview", nativeSaveState());
    }

    public void restoreState(Bundle savedState) {
        // getByteArray gives null when the bundle has no such key, and that null is passed to the
        // engine unchanged.
        final byte[] state = savedState.getByteArray("zview");
        queueEvent(new Runnable() {
            public void run() {
                nativeRestoreState(state);
            }
        });
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Renderer callbacks already run on the GL thread, so unlike the forwarding methods above
        // they call native code without queueing.
        nativeOnSurfaceCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        nativeOnSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        nativeOnDrawFrame();
    }

    /**
     * Each native method is bound through JNI to the engine library.
     */
    private native void nativeOnCreate();
    private native void nativeAddEvent(int event);
    private native void nativeOnStart();
    private native void nativeOnStop();
    private native void nativeOnRestart();
    private native void nativeOnPause();
    private native void nativeOnResume();
    private native void nativeOnDestroy();
    private native void nativeOnMenuPressed();
    private native void nativeOnBackPressed();
    private native void nativeOnSensorChanged(float[] values, int rotation);
    private native void nativeOnActivityResult(int requestCode, int resultCode, Intent data);
    private native void nativeOnNewIntent(Intent intent);
    private native byte[] nativeSaveState();
    private native void nativeRestoreState(byte[] state);
    private native void nativeOnSurfaceCreated();
    private native void nativeOnSurfaceChanged(int width, int height);
    private native void nativeOnDrawFrame();
}
