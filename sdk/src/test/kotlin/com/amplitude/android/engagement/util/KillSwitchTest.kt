package com.amplitude.android.engagement.util

import com.amplitude.android.engagement.AmplitudeEngagement
import com.amplitude.android.engagement.AmplitudeEngagementImpl
import com.amplitude.android.engagement.AmplitudeEngagementNoOpStub
import com.amplitude.android.engagement.AmplitudeInitOptions
import com.amplitude.android.engagement.DevelopmentPlatform
import com.amplitude.android.engagement.EngagementTestSupport
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetAddress
import java.net.ServerSocket

/** The kill switch as an app meets it when it creates the SDK (the version rules: RulesTest). */
@RunWith(RobolectricTestRunner::class)
class KillSwitchTest {
    @get:Rule
    internal val gs = EngagementTestSupport()

    @Test
    fun aHigherMinimumVersionGivesTheStubAndASilentServerTheSdk() {
        val higher = DevelopmentPlatform.android.version + ".1"
        assertTrue(gs.start("""{"minimumSDKVersion":"$higher"}""") is AmplitudeEngagementNoOpStub)

        // a server that takes the request and never answers: the SDK starts once the wait runs out
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { silent ->
            val started = System.currentTimeMillis()
            val engagement = AmplitudeEngagement(
                RuntimeEnvironment.getApplication(), EngagementTestSupport.API_KEY,
                AmplitudeInitOptions(serverUrl = "http://127.0.0.1:${silent.localPort}"),
            )
            assertTrue(System.currentTimeMillis() - started >= 1250)
            assertTrue(engagement is AmplitudeEngagementImpl)
            (engagement as AmplitudeEngagementImpl).contextManager.destroy()
        }
    }
}
