/*
 * Checks MSPManager's start-up and its user id handling against the shared LocalServices. Init
 * reports success once and creates adapter metadata for each network. The user id is fetched once
 * and then read from its cache, and setPpid stores the id at once but fetches only after init. A
 * refused fetch caches nothing, and lifecycle changes are tracked as user signals. Because the
 * services live for the whole JVM, each test counts calls relative to a count taken first.
 */
package com.almevia.msp

import com.almevia.mes.android.data.MesSdkInitEvent
import com.almevia.mes.android.data.MesUserSignalEvent
import com.almevia.mes.android.data.UserSignalType
import com.almevia.msp.adapter.AdNetwork
import com.almevia.msp.api.MSPInitStatus
import com.almevia.msp.util.UserId
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MSPManagerTest {
    @Test
    fun initCreatesAndStartsTheAdaptersThenReportsSuccessOnceAndTracksIt() {
        val fetches = services.callCount("getId")
        val statuses = startSdk(networks = setOf(AdNetwork.Google, AdNetwork.Nova))
        assertEquals(listOf(MSPInitStatus.SUCCESS), statuses)
        assertEquals(setOf(AdNetwork.Google, AdNetwork.Nova), MSPManager.adapterMetadataMap?.keys)

        waitUntil { tracked<MesSdkInitEvent>().isNotEmpty() }
        // Init must make exactly one getId call: a count that jumps past fetches + 1 never equals
        // it, and the wait times out.
        waitUntil { services.callCount("getId") == fetches + 1 }
        val event = tracked<MesSdkInitEvent>().single()
        // org and app are tracked as strings, here "7" and "42" from ORG and APP, and the
        // per-network times have one key for each started network.
        assertEquals(listOf("7", "42", setOf("Google", "Nova")), listOf(event.org, event.app, event.completeTimeByAdNetwork.keys))
    }

    @Test
    fun userIdIsFetchedOnceThenServedFromTheCache() {
        startSdk()
        waitUntil { UserId.cachedUserId.isNotEmpty() }
        val id = UserId.cachedUserId
        val fetches = services.callCount("getId")

        // A second start must not call getId again, because an id is already cached.
        startSdk()
        settle()
        assertEquals(fetches, services.callCount("getId"))
        assertEquals(id, UserId.cachedUserId)
        assertEquals(id, MSPManager.mesMspUserId)
    }

    @Test
    fun setPpidStoresItAndFetchesOnlyAfterInitWithoutACachedId() {
        // Clears initParams by reflection, so setPpid runs as though the SDK had not been
        // initialised.
        MSPManager::class.java.getDeclaredField("initParams").apply { isAccessible = true }.set(MSPManager, null)
        MSPManager.setPpid("alice")
        // Before init, setPpid also makes the ppid the user id.
        assertEquals(listOf("alice", "alice"), listOf(MSPManager.ppid, MSPManager.mesMspUserId))

        startSdk()
        waitUntil { UserId.cachedUserId.isNotEmpty() }
        var fetches = services.callCount("getId")
        // With an id already cached, a new ppid triggers no fetch.
        MSPManager.setPpid("bob")
        settle()
        assertEquals(fetches, services.callCount("getId"))

        // Emptying the id's preferences file removes the cached id, so the next setPpid must fetch
        // once.
        context.getSharedPreferences("msp_sdk_userId", 0).edit().clear().commit()
        MSPManager.setPpid("carol")
        waitUntil { UserId.cachedUserId.isNotEmpty() }
        assertEquals(fetches + 1, services.callCount("getId"))
    }

    @Test
    fun userIdServiceRefusalLeavesNoIdCached() {
        val fetches = services.callCount("getId")
        // An appId the services refuse: getId is still called, but the cached id stays empty.
        startSdk(AppParameters(appId = 999))
        waitUntil { services.callCount("getId") > fetches }
        settle()
        assertEquals("", UserId.cachedUserId)
    }

    @Test
    fun foregroundAndBackgroundAreTrackedWithTheSignals() {
        startSdk()
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup()
        // Setting up an activity brings the foreground and attribution signals; pausing and
        // stopping it then brings the background signal, in that order.
        waitUntil { tracked<MesUserSignalEvent>().size >= 2 }
        activity.pause().stop()
        waitUntil { tracked<MesUserSignalEvent>().size >= 3 }

        val events = tracked<MesUserSignalEvent>()
        assertEquals(
            listOf(UserSignalType.USER_SIGNAL_TYPE_INTO_FOREGROUND, UserSignalType.USER_SIGNAL_TYPE_INTO_ATTRIBUTION,
                UserSignalType.USER_SIGNAL_TYPE_INTO_BACKGROUND),
            events.map { it.type }
        )
        with(events.last()) {
            assertEquals(listOf(7, 42), listOf(sdkSignal.org, sdkSignal.app))
            assertEquals("ai.themsp.mspcore", appSignal.bundle_id)
            assertEquals("Android", deviceSignal.os)
        }
    }
}
