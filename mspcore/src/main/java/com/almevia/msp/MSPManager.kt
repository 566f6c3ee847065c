/*
 * Obtains a user ID when none is cached yet. A cached value ends the work at once. Otherwise, for
 * a non-negative appId, a coroutine on the main dispatcher builds a request from the init
 * parameters, the manager's ppid and the advertising ID, then fetches and caches the ID and logs
 * the outcome.
 */
package com.almevia.msp

import android.Manifest
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.annotation.RequiresPermission
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.almevia.mes.android.MesTracker
import com.almevia.mes.android.data.MesUserSignalEvent
import com.almevia.mes.android.data.UserSignalType
import com.almevia.msp.adapter.AdNetwork
import com.almevia.msp.adapter.AdNetworkAdapter
import com.almevia.msp.adapter.AdapterInitListener
import com.almevia.msp.adapter.AdapterInitStatus
import com.almevia.msp.adapter.InitializationParameters
import com.almevia.msp.api.MSPInitListener
import com.almevia.msp.api.MSPInitStatus
import com.almevia.msp.auction.AdConfigManager
import com.almevia.msp.auction.BidderProvider
import com.almevia.msp.debug.DebugActivity
import com.almevia.msp.util.AdIdRepo
import com.almevia.msp.util.Logger
import com.almevia.msp.util.MesTrackerExt
import com.almevia.msp.util.UserId
import com.almevia.msp.util.UserIdRequest
import com.almevia.msp.util.getAdvertisingId
import com.almevia.msp.util.getAppSignal
import com.almevia.msp.util.getDeviceSignal
import com.almevia.msp.util.getMesTracker
import com.almevia.msp.util.getSDKSignal
import com.almevia.msp.util.isAppFirstLaunch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun fetchMSPIdIfNecessary(initParams: InitializationParameters, context: Context) {
    // Check for cached User ID
    val cachedUserId = UserId.cachedUserId
    // TextUtils.isEmpty treats null and "" alike, so either one falls through to a fetch.
    if (!TextUtils.isEmpty(cachedUserId)) {
        Logger.debug("Cached User ID: $cachedUserId")
        return
    }

    // Fetch new User ID if none is cached
    initParams.appId.takeIf { it >= 0 }?.let {
        Logger.debug("No cached User ID. Fetching from server...")
        CoroutineScope(Dispatchers.Main).launch {
            // Prepare the UserIdRequest data class with the necessary fields
            val userIdRequest = UserIdRequest(
                orgID = initParams.orgId,
                appID = initParams.appId,
                ppid = MSPManager.ppid,
                device_id = getAdvertisingId(context) ?: "", // Handle null adId case
                email = initParams.getParameters()["email"] as? String ?: "", // Empty when no email parameter is given
                token = initParams.prebidAPIKey
            )

            // Fetch and cache the User ID using the UserIdRequest object
            val newUserId = UserId.fetchAndCacheUserId(userIdRequest)

            // An empty or null result is only logged, and no retry is scheduled here.
            if (!TextUtils.isEmpty(newUserId)) {
                Logger.debug("User ID fetched and cached: $newUserId")
            } else {
                Logger.debug("Failed to fetch user ID.")
            }
        }
    } ?: Logger.debug("No appId provided. Skipping User ID fetching.")
}

object MSPManager : DefaultLifecycleObserver {
    var org: String = ""
        private set
    var app: String = ""
        private set
    var adapterMetadataMap: Map<AdNetwork, AdNetworkAdapter.Metadata>? = null
        private set

    var ppid: String = ""
        private set
    var adNetworkAdapterProvider: AdNetworkAdapterProvider? = null
    var bidderProvider: BidderProvider? = null
    var bidLoaderProvider: BidLoaderProvider? = null
    var mesTracker: MesTracker? = null
        private set
    private var mesMspUserIdVal: String = ""

    /**
     * An empty ppid falls back to the cached user ID.
     */
    val mesMspUserId: String
        get() = if (TextUtils.isEmpty(mesMspUserIdVal)) UserId.cachedUserId else mesMspUserIdVal

    private var initParams: InitializationParameters? = null

    private lateinit var appContext: Context

    private var initLatencyMs: Long = 0//Initialization latency of MSP itself

    fun init(
        initParams: InitializationParameters,
        sdkInitListener: MSPInitListener,
        context: Context,
        initStartTimeMs: Long
    ) {
        // The application context is kept rather than the caller's context, because this object
        // lives for the whole process.
        this.appContext = context.applicationContext
        this.initParams = initParams
        this.org = initParams.orgId.toString()
        this.app = initParams.appId.toString()
        // A ppid that is missing or not a String becomes "".
        this.ppid = initParams.getParameters()["ppid"] as? String ?: ""
        mesTracker = getMesTracker(initParams.mesHostUrl)
        mesMspUserIdVal = initParams.getParameters()["ppid"] as? String ?: ""

        val map = mutableMapOf<AdNetwork, AdNetworkAdapter.Metadata>()
        //create the adapters for each ad networks
        val adapters = AdNetwork.entries.mapNotNull { adNetwork ->
            val adapter = adNetworkAdapterProvider?.getAdNetworkAdapter(adNetwork)

            if (adapter == null) {
                Logger.info("$adNetwork: adapter not found")
            } else {
                Logger.info("$adNetwork: adapter instance created successfully")

                // Metadata is optional, so adapterMetadataMap may hold fewer networks than
                // adapters.
                adapter.metadata?.also {
                    map[adNetwork] = it
                }
            }
            adapter
        }
        adapterMetadataMap = map

        // Initialize the adapters
        val adaptersInitCompleteTimeMs: MutableMap<AdNetwork, Long> = mutableMapOf()
        val adaptersInitStartTimeMs: MutableMap<AdNetwork, Long> = mutableMapOf()
        val adapterInitListener = object : AdapterInitListener {
            private val results = mutableMapOf<AdNetwork, AdapterInitStatus>()
            @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
            override fun onComplete(adNetwork: AdNetwork, adapterInitStatus: AdapterInitStatus, message: String) {
                when (adapterInitStatus) {
                    AdapterInitStatus.SUCCESS -> {
                        Logger.info("adapter $adNetwork is initialized: ${adapterInitStatus.message}")
                    }
                    AdapterInitStatus.FAILURE -> {
                        Logger.info("adapter $adNetwork failed to init: $message")
                    }
                    else -> {}
                }

                results[adNetwork] = adapterInitStatus
                // A duration is recorded only for networks whose start time was stored.
                adaptersInitStartTimeMs[adNetwork]?.let {startTimeMs ->
                    adaptersInitCompleteTimeMs[adNetwork] = System.currentTimeMillis() - startTimeMs
                    Logger.info("Initializing adapter ${adNetwork.name} complete. duration:${adaptersInitCompleteTimeMs[adNetwork]} ms")
                }
                // Fires once every created adapter has reported. results is keyed by network, so a
                // repeated report from the same network does not count twice.
                if (results.size == adapters.size) {
                    handleAllAdaptersComplete(sdkInitListener, initStartTimeMs, adaptersInitCompleteTimeMs, context, UserId.cachedUserId, ppid)
                }
            }
        }

        adapters.forEach { adapter ->
            Logger.info("Initializing adapter start: " + adapter::class.simpleName)
            // The start time must be stored before initialize(): an adapter that reports from
            // inside initialize() would otherwise find no start time, and no duration would be
            // recorded for it.
            adaptersInitStartTimeMs[adapter.adNetwork] = System.currentTimeMillis()
            adapter.initialize(initParams, adapterInitListener, context)
        }

        AdConfigManager.initialize(context, initParams)

        UserId.initialize(context)

        fetchMSPIdIfNecessary(initParams, context)

        // Registered last, so onStart and onStop only run after appContext has been set.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        // Covers only the synchronous setup in init(). Adapter completion is timed separately as
        // duration in handleAllAdaptersComplete.
        initLatencyMs = (System.currentTimeMillis() - initStartTimeMs)
        Logger.info("MSP init latency: $initLatencyMs ms")
    }

    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    internal fun handleAllAdaptersComplete(
        listener: MSPInitListener,
        initStartTsMs: Long,
        completeTimeMs: Map<AdNetwork, Long>,
        context: Context,
        mspId: String,
        ppid: String
    ) {
        // The listener is notified first, and tracking is launched afterwards, so the advertising
        // ID lookup does not delay it.
        listener.onComplete(MSPInitStatus.SUCCESS, MSPInitStatus.SUCCESS.message)
        val duration =System.currentTimeMillis() - initStartTsMs
        Logger.info("Initializing MSP complete. duration:$duration ms")

        // Millisecond durations fit in an Int for about 24 days. For example, 1500L becomes 1500.
        val adapterCompleteTimeMaps: Map<String, Int> = completeTimeMs.map { completeTime ->
            completeTime.key.name to completeTime.value.toInt()
        }.toMap()

        CoroutineScope(Dispatchers.Main).launch {
            val advertisingId = AdIdRepo.get(context)
            with(MesTrackerExt) {
                mesTracker?.trackSdkInit(
                    org,
                    app,
                    initLatencyMs.toInt(),
                    duration.toInt(),
                    adapterCompleteTimeMaps,
                    mspId,
                    context,
                    advertisingId,
                    ppid,
                    getSDKSignal(context),
                    getDeviceSignal(context),
                    getAppSignal()
                )
            }
        }
    }

    fun showMediationDebugger(context: Context) {
        context.startActivity(Intent(context, DebugActivity::class.java))
    }

    fun setPpid(ppid: String) {
        this.ppid = ppid
        this.mesMspUserIdVal = ppid
        // initParams is non-null only after init(), which also set appContext. Before init(), the
        // ppid is just stored and no fetch runs.
        initParams?.let {
            fetchMSPIdIfNecessary(it, appContext)
        }
    }

    const val version = "2.14.1-sampleapp-msp-migration"

    override fun onStart(owner: LifecycleOwner) {
        Logger.info("app moved to foreground")
        CoroutineScope(Dispatchers.Main).launch {
            mesTracker?.trackUserSignal(
                MesUserSignalEvent(
                    UserSignalType.USER_SIGNAL_TYPE_INTO_FOREGROUND,
                    getSDKSignal(appContext),
                    getDeviceSignal(appContext),
                    getAppSignal()
                )
            )

            // On the first launch after install, an attribution signal is sent in addition to the
            // foreground signal.
            if (isAppFirstLaunch(appContext)) {
                Logger.info("app is launched the first time after install")
                mesTracker?.trackUserSignal(
                    MesUserSignalEvent(
                        UserSignalType.USER_SIGNAL_TYPE_INTO_ATTRIBUTION,
                        getSDKSignal(appContext),
                        getDeviceSignal(appContext),
                        getAppSignal()
                    )
                )
            }
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        Logger.info("app moved to background")
        CoroutineScope(Dispatchers.Main).launch {
            mesTracker?.trackUserSignal(
                MesUserSignalEvent(
                    UserSignalType.USER_SIGNAL_TYPE_INTO_BACKGROUND,
                    getSDKSignal(appContext),
                    getDeviceSignal(appContext),
                    getAppSignal()
                )
            )
        }
    }
}
