/*
 * Manages per-placement auction settings and related logging switches. On initialize it loads a
 * config saved earlier in an app-private JSON file, then launches a coroutine that posts the app
 * id, org id and prebid key to a remote endpoint. When the response code is 0, it parses the
 * returned ad_config string, saves it and replaces the cached copy; log_config and
 * event_sampling_rate in the same response set the sampling flags, whitelist, retention days and
 * device log collection. getAdConfig prefers placements injected through ad request custom params,
 * then the cached server config, then a built-in default. initialize must run first because
 * appContext is lateinit.
 */
package com.almevia.msp.auction

import android.content.Context
import com.almevia.msp.MSPManager
import com.almevia.msp.adapter.InitializationParameters
import com.almevia.msp.api.AdRequest
import com.almevia.msp.util.AdIdRepo
import com.almevia.msp.util.Logger
import com.almevia.msp.util.MSPDeviceLogUploader
import com.almevia.msp.util.UserId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import kotlin.random.Random

internal object AdConfigManager {

    /**
     * Built lazily, so no client exists until the first fetch reaches api.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl("https://msp-platform.example/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    private val api: AdConfigApi by lazy {
        retrofit.create(AdConfigApi::class.java)
    }

    private lateinit var appContext: Context

    /**
     * Unknown keys are skipped, so extra fields from the server or from an older saved file do not
     * fail decoding.
     */
    private val jsonParser = Json {
        ignoreUnknownKeys = true

    }
    /**
     * Written on an IO thread and read from callers on other threads; replacing the whole
     * reference means readers see either the old or the new config.
     */
    @Volatile private var cachedAdConfig: AdConfig? = null

    private const val configFileName = "msp_ad_config.json"

    /**
     * Keyed by placement, filled only by setExternalAdConfigFromAdRequest and never cleared here;
     * an entry overrides the server config for that placement.
     */
    private val externalAdConfigs: MutableMap<String, Placement> = mutableMapOf()

    /**
     * Stays false until a response carries log_config, then is decided again on each successful
     * fetch.
     */
    private var _shouldLogMESEvent = false
    val shouldLogMESEvent: Boolean get() = _shouldLogMESEvent

    private var _shouldLogAdBidLostEvent = false
    val shouldLogAdBidLostEvent: Boolean get() = _shouldLogAdBidLostEvent

    /**
     * Replaced only when log_config is present and empty before that; read by both upload paths.
     */
    var logWhiteList: List<String> = emptyList()
        private set

    /**
     * appContext must be assigned before the disk load, which reads it. Each call starts a new
     * unattached scope on Main; the fetch itself switches to IO.
     */
    fun initialize(context: Context, initParams: InitializationParameters) {
        appContext = context.applicationContext
        cachedAdConfig = loadConfigFromLocalStorage()
        Logger.verbose("ad config loaded from local file: $cachedAdConfig")
        CoroutineScope(Dispatchers.Main).launch {
            Logger.info("sync ad config from remote server ...")
            fetchAdConfigFromServer(
                appId = initParams.appId,
                orgId = initParams.orgId,
                prebidApiKey = initParams.prebidAPIKey
            )
        }
    }

    /**
     * Parsing comes first, so a malformed string leaves both file and cache untouched. If saving
     * throws, the catch also skips the cache assignment.
     */
    private fun updateAdConfig(settings: AdConfigSettings) {
        try {
            Logger.verbose("Ad config returned from remote server: ${settings.ad_config}")
            val adConfig = jsonParser.decodeFromString<AdConfig>(settings.ad_config)
            saveConfigToLocalStorage(adConfig)
            cachedAdConfig = adConfig
        } catch (e: Exception) {
            Logger.error("Failed to parse and update ad config: ${e.message}")
        }
    }

    /**
     * A whitelisted id always logs; any other id is sampled. With log_sample_rate 0.1, nextDouble
     * in [0, 1) falls below it about one time in ten; 0 never logs and 1 or more always does.
     */
    private fun calculateShouldLogMESEvent(logConfig: LogConfig): Boolean {
        Logger.info("Calculate Should log MES event. logConfig: $logConfig")
        val mspId = UserId.cachedUserId
        if (mspId != null) {
            // check if the mspId is in the log config whitelist
            if (logConfig.msp_id_whitelist.contains(mspId.toString())) {
                return true
            }
        }
        // check if current request should be sampled based on the log config
        return Random.nextDouble() < logConfig.log_sample_rate
    }

    /**
     * The same sampling without a whitelist: a rate of 0.25 enables the event on roughly a quarter
     * of fetches.
     */
    private fun calculateShouldLogAdBidLostEvent(eventSamplingRate: EventSamplingRate): Boolean {
        Logger.info("Calculate Should log ad_bid_lost event. eventSamplingRate: $eventSamplingRate")
        return Random.nextDouble() < eventSamplingRate.ad_bid_lost
    }

    private suspend fun fetchAdConfigFromServer(appId: Int, orgId: Int, prebidApiKey: String) {
        withContext(Dispatchers.IO) {
            try {
                val request = AdConfigRequest(appId, orgId, prebidApiKey)
                val response = api.fetchAdConfig(request)

                // A nonzero code only logs the message, so the disk-loaded config and all flags
                // stay as they were.
                if (response.code == 0) {
                    Logger.info("ad config fetched successfully. placements=${response.ad_config_settings?.ad_config?.length ?: 0}B")
                    response.ad_config_settings?.let {
                        updateAdConfig(it)
                    } ?: run {
                        Logger.error("Ad Config settings are null.")
                    }
                    response.log_config?.let {
                        Logger.info("log config. whitelistSize=${it.msp_id_whitelist.size} retentionDays=${it.device_log_retention_days} mesRate=${it.log_sample_rate}")
                        _shouldLogMESEvent = calculateShouldLogMESEvent(it)
                        Logger.info("Should log MES event: $_shouldLogMESEvent")
                        logWhiteList = it.msp_id_whitelist
                        // Only a positive value replaces the retention days; null or zero keep the
                        // current setting.
                        it.device_log_retention_days?.takeIf { d -> d > 0 }
                            ?.let { d -> MSPManager.deviceLogRetentionDays = d }
                        // Called after the whitelist and retention are set, since it reads both.
                        setupDeviceLogCollection()
                    }
                    response.event_sampling_rate?.let {
                        _shouldLogAdBidLostEvent = calculateShouldLogAdBidLostEvent(it)
                        Logger.info("Should log ad_bid_lost event: $_shouldLogAdBidLostEvent")
                    }
                } else {
                    Logger.error("Failed to fetch ad config: ${response.message}")
                }
            } catch (e: Exception) {
                // Network and decoding failures end here, leaving earlier state in place.
                Logger.error("Exception occurred: ${e.message}")
            }
        }
    }

    /**
     * Method to get the ad configuration for the specified placement ID.
     * The configuration is retrieved from external ad configs if available,
     * otherwise it falls back to the cached config from the server.
     * If neither is available, it returns a default config.
     */
    fun getAdConfig(placementId: String): Placement? {
        externalAdConfigs[placementId]?.let {
            Logger.verbose("Ad config returned from external cache: $it. MSP server config is ignored")
            return it
        } ?: Logger.verbose("Ad config returned from server cache")
        // Example: with no external entry and no cached placement "home_android", the result is
        // the default with timeout 30000 and one "msp" bidder, so a Placement is always returned.
        return cachedAdConfig?.placements?.find { it.placementId == placementId } ?: defaultAdConfig(placementId)
    }

    /**
     * Method to set the ad configuration for the specified placement ID from the ad request custom parameters.
     * The ad config should be a json string and parsed to a Placement object. the custom params map in the AdRequest should contain a key "msp_ad_config".
     */
    fun setExternalAdConfigFromAdRequest(placement: String, adRequest: AdRequest) {
        (adRequest.customParams["msp_ad_config"] as? String)?.let { adConfigString ->
            try {
                // On invalid JSON the error is logged and any earlier entry for this placement
                // stays.
                val adPlacementConfig = jsonParser.decodeFromString<Placement>(adConfigString)
                externalAdConfigs[placement] = adPlacementConfig
                Logger.verbose("Set Ad config from external: ${adConfigString}")
            } catch (e: Exception) {
                Logger.error("Exception occurred when parse external Ad config: ${e.message}")
            }
        }
    }

    /**
     * Only ids containing "android" in any case are kept; before any config is loaded the list is
     * empty.
     */
    internal fun getPlacementIds(): List<String> =
        cachedAdConfig?.placements?.map { it.placementId }?.filter { it.contains("android", ignoreCase = true) } ?: emptyList()

    /**
     * The fallback has a single bidder named "msp" whose mspPlacementId repeats the requested id.
     */
    private fun defaultAdConfig(placementId: String): Placement =
        Placement(
            placementId = placementId,
            timeout = 30000,
            bidders = listOf(BidderInfo("msp", mspPlacementId = placementId))
        )

    /**
     * MODE_PRIVATE overwrites the whole file each time; failures propagate to updateAdConfig,
     * which catches them.
     */
    private fun saveConfigToLocalStorage(adConfig: AdConfig) {
        Logger.verbose("Save ad config from server to local file: $adConfig")
        val configJson = jsonParser.encodeToString(adConfig)
        appContext.openFileOutput(configFileName, Context.MODE_PRIVATE).use {
            it.write(configJson.toByteArray(Charsets.UTF_8))
        }
    }

    /**
     * A missing file on first run or unreadable content yields null, so getAdConfig falls back to
     * defaults until a fetch succeeds.
     */
    private fun loadConfigFromLocalStorage(): AdConfig? = try {
        val completeConfigJson = appContext.openFileInput(configFileName).bufferedReader(Charsets.UTF_8).use { it.readText() }
        jsonParser.decodeFromString<AdConfig?>(completeConfigJson)

    } catch (e: Exception) {
        null
    }

    /**
     * File logging is turned on for any non-empty id; only a whitelisted id also triggers an
     * upload.
     */
    private fun setupDeviceLogCollection() {
        val mspId = UserId.cachedUserId
        if (mspId.isEmpty()) {
            Logger.info("setupDeviceLogCollection: mspId not available yet, skipping")
            return
        }
        Logger.info("setupDeviceLogCollection: enabling file logging — mspId=$mspId retentionDays=${MSPManager.deviceLogRetentionDays}")
        Logger.enableFileLogging(appContext, mspId, MSPManager.deviceLogRetentionDays)
        if (!logWhiteList.contains(mspId)) {
            Logger.info("setupDeviceLogCollection: mspId=$mspId not in whitelist (${logWhiteList.size} entries) — file logging ON, upload skipped")
            return
        }
        Logger.info("setupDeviceLogCollection: mspId=$mspId is whitelisted — triggering upload")
        // The advertising id lookup and upload run off the calling thread in a fresh IO scope.
        CoroutineScope(Dispatchers.IO).launch {
            val deviceId = AdIdRepo.get(appContext)
            Logger.info("setupDeviceLogCollection: deviceId=$deviceId")
            MSPDeviceLogUploader(appContext).upload(mspId, deviceId)
        }
    }

    /**
     * Uses the same whitelist gate as setupDeviceLogCollection but does not enable file logging;
     * it does nothing until a log_config has filled logWhiteList.
     */
    fun uploadLogsIfWhitelisted() {
        val mspId = UserId.cachedUserId
        if (mspId.isNotEmpty() && logWhiteList.contains(mspId)) {
            Logger.info("uploadLogsIfWhitelisted: mspId=$mspId triggering background upload")
            CoroutineScope(Dispatchers.IO).launch {
                val deviceId = AdIdRepo.get(appContext)
                Logger.info("uploadLogsIfWhitelisted: deviceId=$deviceId")
                MSPDeviceLogUploader(appContext).upload(mspId, deviceId)
            }
        }
    }
}
