// Stand-in for Sophix (not served): the stub application. It creates the application class that a
// nested @SophixEntry class of the subclass names, attaches it to the same base context, hands it
// onCreate and the other application callbacks, and forwards every activity lifecycle event to it,
// so the callbacks that application registers see the activities.
package com.taobao.sophix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SophixApplication extends Application {

    private Application realApplication;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Class<? extends Application> entry = findEntry();
        if (entry == null) {
            return;
        }
        try {
            realApplication = entry.getDeclaredConstructor().newInstance();
            Method attach = Application.class.getDeclaredMethod("attach", Context.class);
            attach.setAccessible(true);
            attach.invoke(realApplication, base);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("cannot attach " + entry.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + entry.getName(), e);
        }
    }

    private Class<? extends Application> findEntry() {
        for (Class<?> c = getClass(); c != null && c != SophixApplication.class; c = c.getSuperclass()) {
            for (Class<?> nested : c.getDeclaredClasses()) {
                SophixEntry entry = nested.getAnnotation(SophixEntry.class);
                if (entry != null) {
                    return entry.value();
                }
            }
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (realApplication != null) {
            registerActivityLifecycleCallbacks(new Forwarder());
            realApplication.onCreate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (realApplication != null) {
            realApplication.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (realApplication != null) {
            realApplication.onLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (realApplication != null) {
            realApplication.onTrimMemory(level);
        }
    }

    /** Hands each event to the real application's own dispatch, which calls its registered callbacks. */
    private final class Forwarder implements ActivityLifecycleCallbacks {

        private void forward(String event, Activity activity, Bundle bundle, boolean withBundle) {
            try {
                Method dispatch = withBundle
                        ? Application.class.getDeclaredMethod("dispatch" + event, Activity.class, Bundle.class)
                        : Application.class.getDeclaredMethod("dispatch" + event, Activity.class);
                dispatch.setAccessible(true);
                if (withBundle) {
                    dispatch.invoke(realApplication, activity, bundle);
                } else {
                    dispatch.invoke(realApplication, activity);
                }
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new IllegalStateException(cause);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot forward " + event, e);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            forward("ActivityCreated", activity, savedInstanceState, true);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            forward("ActivityStarted", activity, null, false);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            forward("ActivityResumed", activity, null, false);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            forward("ActivityPaused", activity, null, false);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            forward("ActivityStopped", activity, null, false);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            forward("ActivitySaveInstanceState", activity, outState, true);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            forward("ActivityDestroyed", activity, null, false);
        }
    }
}
