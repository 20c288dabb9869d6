/*
 * A single process-wide registry that other code uses to share the current Android activity,
 * application and context, and objects registered under a Class key. Code registers a service with
 * set and looks it up with get by the same Class. setActivity also fills the global context when
 * none has been set yet. cleanup empties the registry and clears the activity and context, but it
 * keeps the application.
 */
package com.zf3.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ServiceLocator {

    public static ServiceLocator instance() {
        return m_instance;
    }
    
    private static final ServiceLocator m_instance = new ServiceLocator();
    
    private ServiceLocator() {
    }
    
    private final Map<Class, Object> m_instances = new HashMap<>();
    private Activity m_activity = null;
    private Application m_application = null;
    private Context m_globalContext = null;
    
    public EventBus getEventBus() {
        return EventBus.getDefault();
    }
    
    public Activity getActivity() {
        return m_activity;
    }
    
    public Application getApplication() {
        return m_application;
    }
    
    public Context getGlobalContext() {
        return m_globalContext;
    }
    
    public void setActivity(Activity activity) {
        m_activity = activity;
        
        // The activity's application context fills the global context only if nothing has been
        // stored yet, so a context passed to setGlobalContext earlier is kept.
        if (m_globalContext == null && (m_activity != null)) {
            m_globalContext = m_activity.getApplicationContext();
        }
    }
    
    public void setApplication(Application application) {
        m_application = application;
    }
    
    public void setGlobalContext(Context context) {
        m_globalContext = context;
    }

    public <T> T get(Class<T> type) {
        // Returns null when nothing is registered for the class. It throws ClassCastException if
        // the stored object is not an instance of that class.
        return type.cast(m_instances.get(type));
    }

    @SuppressWarnings("unchecked")
    public <T> void set(T inst) {
        // The key is the runtime class, so an object stored this way is found only by its exact
        // class and not by an interface or superclass. Use the two-argument form for those. A null
        // inst throws NullPointerException here.
        m_instances.put(inst.getClass(), inst);
    }
    
    public <T> void set(Class<T> t, T inst) {
        // A null class is ignored. A null instance is stored as the value, which makes get return
        // null and is how a service unregisters itself.
        if (t != null) {
            m_instances.put(t, inst);
        }
    }
    
    /**
     * m_application is left as it was, so it survives cleanup while the activity and context must
     * be set again.
     */
    public void cleanup() {
        m_instances.clear();
        m_activity = null;
        m_globalContext = null;
    }
}
