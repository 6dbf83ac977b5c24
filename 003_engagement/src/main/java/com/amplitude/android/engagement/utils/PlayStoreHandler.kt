/*
 * Asks Google Play for an in-app review from the activity currently tracked by the activity
 * monitor, and opens the app's store page instead when the request or launch fails and a package
 * name was given. The review request and the launch run one after the other, each reporting
 * through its own completion listener, and the launch starts only after the request succeeds. The
 * store page is tried first through a market link, then through a web link. The review manager
 * comes from a replaceable factory held in shared object state.
 */
package com.amplitude.android.engagement.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.net.toUri
import com.amplitude.android.engagement.AmplitudeEngagementActivityMonitor
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

internal object PlayStoreHandler {
    // Play's review manager; a test hands in Play's FakeReviewManager.
    internal var reviewManagerFactory: (Context) -> ReviewManager = ReviewManagerFactory::create

    fun handleAppReviewAction(packageName: String? = null) {
        // The activity is read once and captured by both listeners, so the later launch and
        // fallback use this same activity even if the monitor has moved on.
        val activity = AmplitudeEngagementActivityMonitor.activity
        if (activity == null) {
            AmplitudeEngagementImpl.logger.error("PlayStoreHandler: No current activity available for app review.")
            return
        }

        // The factory is called on every action, so a replaced reviewManagerFactory takes effect
        // on the next call.
        val reviewManager = reviewManagerFactory(activity)
        val requestReviewFlow = reviewManager.requestReviewFlow()
        requestReviewFlow.addOnCompleteListener { request ->
            if (request.isSuccessful) {
                val reviewInfo = request.result
                // The ReviewInfo from the successful request is what launchReviewFlow needs, which
                // is why the launch is nested in the request's success branch.
                val launchReviewFlow = reviewManager.launchReviewFlow(activity, reviewInfo)
                launchReviewFlow.addOnCompleteListener { launchTask ->
                    if (launchTask.isSuccessful) {
                        AmplitudeEngagementImpl.logger.log("PlayStoreHandler: Play Store review requested via ReviewManagerFactory.")
                    } else {
                        // Launching the review flow failed; fall back to the store listing if possible.
                        AmplitudeEngagementImpl.logger.error("Failed to request review flow: ${launchTask.exception?.message}")
                        // With no package name, a failed launch ends here with only the error
                        // above logged.
                        if (packageName != null) {
                            openPlayStoreListing(packageName, activity)
                        }
                    }
                }
            } else {
                // There was some problem. Log error, launch play store listing if packageName provided.
                AmplitudeEngagementImpl.logger.error("PlayStoreHandler: Failed to request review flow: ${request.exception?.message}")
                if (packageName != null) {
                    openPlayStoreListing(packageName, activity)
                } else {
                    AmplitudeEngagementImpl.logger.error("PlayStoreHandler: Failed to open app page - no package name.")
                }
            }
        }
    }

    private fun getStoreUri(packageName: String): Uri {
        return "market://details?id=$packageName".toUri()
    }

    private fun getWebUri(packageName: String): Uri {
        return "https://play.google.com/store/apps/details?id=$packageName".toUri()
    }

    /**
     * Open the Play Store listing using either the store app or the browser
     * @param packageName The package name of the app to link to
     * @param activity The activity to launch from
     */
    private fun openPlayStoreListing(
        packageName: String,
        activity: Activity,
    ) {
        val goToMarket = Intent(Intent.ACTION_VIEW, getStoreUri(packageName))
        val goToWeb = Intent(Intent.ACTION_VIEW, getWebUri(packageName))

        try {
            // If no installed app handles the market scheme, startActivity throws
            // ActivityNotFoundException, which sends control to the web fallback.
            activity.startActivity(goToMarket)
            AmplitudeEngagementImpl.logger.log("PlayStoreHandler: Play Store listing opened via ${goToMarket.data}.")
        } catch (e: ActivityNotFoundException) {
            try {
                activity.startActivity(goToWeb)
                AmplitudeEngagementImpl.logger.log("PlayStoreHandler:Play Store listing opened via ${goToWeb.data}.")
            } catch (e: ActivityNotFoundException) {
                // When neither link can be opened, the failure is only logged and no exception
                // leaves this method.
                AmplitudeEngagementImpl.logger.error("PlayStoreHandler: Failed to open Play Store for package: $packageName.")
            }
        }
    }
}
