/*
 * Keeps a weak reference to the activity most recently resumed and tells subscribers when it
 * changes. register must run first: it seeds the reference from an activity context and hooks this
 * object onto the Application's lifecycle callbacks. After that, onActivityResumed and
 * onActivityDestroyed update the reference, while subscribe and unsubscribe only edit the listener
 * set. All of this state lives in one object, so every caller shares the same current activity and
 * the same listeners.
 */
package com.amplitude.android.engagement

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.amplitude.android.engagement.utils.getActivity as activityOf
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Process-wide tracker of the resumed activity. Each SDK instance registers it for the
 * application's activity callbacks; subscribers hear of every newly resumed activity.
 */
internal object AmplitudeEngagementActivityMonitor : ActivityMonitor, Application.ActivityLifecycleCallbacks {
    /**
     * Weak, so a destroyed activity can still be collected; get() may then return null.
     */
    private var activityRef = WeakReference<Activity>(null)
    /**
     * Copy-on-write, so a listener can subscribe or unsubscribe while onActivityResumed is
     * iterating. As a set, it holds each listener only once.
     */
    private val listeners = CopyOnWriteArraySet<ActivityMonitorListener>()
    /**
     * Remembers the application whose callbacks are attached, so repeated register calls with the
     * same application do nothing.
     */
    private var registeredApplication: Application? = null

    /**
     * JvmName keeps this getter from clashing on the JVM with the getActivity() override below.
     */
    val activity: Activity?
        @JvmName("currentActivity") get() = activityRef.get()

    override fun getActivity(): Activity? = activity

    /**
     * Registers once per application. A context that is an activity becomes the current one
     * while none is known yet.
     */
    @Synchronized
    fun register(context: Context) {
        // Seeds the reference only while it is empty, so an activity already tracked through the
        // callbacks is not overwritten.
        if (activity == null) activityOf(context)?.let { activityRef = WeakReference(it) }
        // When applicationContext is not an Application, the method returns without registering,
        // and no callbacks will arrive.
        val application = context.applicationContext as? Application ?: return
        if (registeredApplication === application) return
        // Detaches from the previous application first, so callbacks come from only one
        // application.
        registeredApplication?.unregisterActivityLifecycleCallbacks(this)
        application.registerActivityLifecycleCallbacks(this)
        registeredApplication = application
    }

    override fun subscribe(listener: ActivityMonitorListener) {
        listeners.add(listener)
    }

    override fun unsubscribe(listener: ActivityMonitorListener) {
        listeners.remove(listener)
    }

    override fun onActivityResumed(activity: Activity) {
        // Resuming the current activity again, for example after a pause, notifies no one.
        if (activity === this.activity) return
        activityRef = WeakReference(activity)
        listeners.forEach { it.onActivityChanged(activity) }
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Clears the reference only when the current activity is destroyed. Destroying a
        // background activity leaves it untouched.
        if (activity === this.activity) activityRef = WeakReference(null)
    }

    /**
     * The remaining lifecycle callbacks are not needed for tracking and do nothing.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
}
