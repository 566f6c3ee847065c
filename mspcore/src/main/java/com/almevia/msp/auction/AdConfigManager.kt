package com.almevia.msp.auction

import android.content.Context
import com.almevia.msp.adapter.InitializationParameters
import com.almevia.msp.api.AdRequest
import com.almevia.msp.util.Logger
import com.almevia.msp.util.UserId
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Manages ad configuration retrieval, local storage, and external configuration overrides.
 */
internal object AdConfigManager {
    private lateinit var appContext: Context

    private const val configFileName = "msp_ad_config.json"

    private val jsonParser = Json { ignoreUnknownKeys = true }

    /**
     * Lazily initialized Retrofit instance.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("msp.adconfig.url", "https://ads-config.example/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Lazily initialized AdConfigApi instance.
     */
    private val api: AdConfigApi by lazy { retrofit.create(AdConfigApi::class.java) }

    /**
     * This is written on an IO thread and read from callers' threads.
     */
    @Volatile
    internal var cachedAdConfig: AdConfig? = null

    private val externalAdConfigs = mutableMapOf<String, Placement>()

    var shouldLogMESEvent: Boolean = false
        private set



    /**
     * Initializes the AdConfigManager with the given application context and initialization parameters.
     * Loads the locally saved configuration and fetches the latest configuration from the server.
     */
    fun initialize(context: Context, initParams: InitializationParameters) {
        // This must be set before any save or load, because appContext is lateinit and using it
        // earlier throws.
        appContext = context.applicationContext

        // first load from local storage to reduce latency
        cachedAdConfig = loadConfigFromLocalStorage()
        Logger.verbose("ad config loaded from local file: $cachedAdConfig")

        // initialize returns before the remote fetch finishes. Until then, getAdConfig serves the
        // local file's config or the default.
        CoroutineScope(Dispatchers.Main).launch {
            Logger.info("sync ad config from remote server ...")
            fetchAdConfigFromServer(initParams.appId, initParams.orgId, initParams.prebidAPIKey)
        }
    }

    /**
     * Calculates whether MES events should be logged based on the log configuration.
     *
     * Logging is enabled if the cached user id is within the whitelist provided by the
     * log configuration. Otherwise a random number is compared against the sample rate
     * to determine whether the log should be enabled.
     *
     * @param logConfig The LogConfig containing the whitelist and sample rate.
     * @return Boolean indicating whether MES event logging is enabled.
     */
    private fun calculateShouldLogMESEvent(
        logConfig: LogConfig,
    ): Boolean {
        Logger.info("Calculate Should log MES event. logConfig: $logConfig")
        val userId = UserId.cachedUserId

        userId?.let {
            // The id is matched by its string form. A whitelisted id always logs, whatever the
            // sample rate.
            if (logConfig.msp_id_whitelist.contains(it)) {
                return true
            }
        }

        // nextDouble() returns a value in [0, 1), so a rate of 0 never enables logging and a rate
        // of 1 always does. A rate of 0.1 enables it for about one user in ten.
        return Random.nextDouble() < logConfig.log_sample_rate
    }

    /**
     * Fetches the ad configuration from the server.
     *
     * @param appId App ID.
     * @param orgId Organization ID.
     * @param prebidApiKey Prebid API Key.
     */
    private suspend fun fetchAdConfigFromServer(appId: Int, orgId: Int, prebidApiKey: String) {
        withContext(Dispatchers.IO) {
            try {
                val request = AdConfigRequest(app_id = appId, org_id = orgId, token = prebidApiKey)
                val response = api.fetchAdConfig(request)

                if (response.code == 0) {
                    val adConfigSettings = response.ad_config_settings
                    if (adConfigSettings != null) {
                        // Deserialize ad_config to AdConfig object

                        Logger.verbose("Ad config returned from remote server: ${adConfigSettings.ad_config}")
                        val adConfigJson = adConfigSettings.ad_config
                        // A decode failure is caught below and leaves cachedAdConfig unchanged.
                        // The file is saved before the cache is set, so a failed write also keeps
                        // the old cached config.
                        val adConfig: AdConfig = jsonParser.decodeFromString(adConfigJson)

                        // Save configuration to local storage
                        saveConfigToLocalStorage(adConfig)

                        cachedAdConfig = adConfig
                    } else {
                        Logger.error("Ad Config settings are null.")
                    }

                    // This runs even when ad_config_settings is null. Without log_config,
                    // shouldLogMESEvent keeps its previous value, which starts as false.
                    response.log_config?.let { logConfig ->
                        this@AdConfigManager.shouldLogMESEvent = calculateShouldLogMESEvent(logConfig)
                        Logger.info("Should log MES event: ${this@AdConfigManager.shouldLogMESEvent}")
                    }
                } else {
                    Logger.error("Failed to fetch ad config: ${response.message}")
                }
            } catch (e: Exception) {
                // Every failure is only logged, and the previously cached config stays in use.
                Logger.error("Exception occurred: ${e.message}")
            }
        }
    }

    /**
     * Retrieves the Placement config for a given placement ID.
     */
     fun getAdConfig(placementId: String): Placement? {

        // An external entry overrides the server config for its placement. Entries are never
        // removed here, so it stays in force until replaced.
        val external = externalAdConfigs[placementId]
        if (external != null) {
            Logger.verbose("Ad config returned from external cache: $external. MSP server config is ignored")
            return external
        }
        Logger.verbose("Ad config returned from server cache")
        val adPlacementConfig = cachedAdConfig?.placements?.find { it.placementId == placementId }
        // When no config is cached or no placement matches, this returns the default: 8000 and a
        // single msp bidder whose bidder placement id is the placement id.
        return adPlacementConfig ?: defaultAdConfig(placementId)
    }

    /**
     * Sets an external ad configuration from the AdRequest's custom params.
     */
    fun setExternalAdConfigFromAdRequest(placement: String, adRequest: AdRequest) {
        // Non-string values are ignored. A parse failure keeps any earlier external entry for this
        // placement.
        val msp_ad_config = adRequest.customParams["msp_ad_config"] as? String
        if (msp_ad_config != null) {
            try {
                val adPlacementConfig: Placement = jsonParser.decodeFromString(msp_ad_config)
                externalAdConfigs[placement] = adPlacementConfig
                Logger.verbose("Set Ad config from external: $msp_ad_config")
            } catch (e: Exception) {
                Logger.error("Exception occurred when parse external Ad config: ${e.message}")
            }
        }
    }

    internal fun getPlacementIds(): List<String> {
        val placements = cachedAdConfig?.placements ?: return emptyList()
        return placements
            .map { it.placementId }
            .filter { it.contains("android", ignoreCase = true) }
    }

    /**
     * Provides a default Placement config when none is found.
     */
    private fun defaultAdConfig(placementId: String): Placement {
        return Placement(placementId, 8000, listOf(BidderInfo(
            name = "msp",
            bidderPlacementId = placementId
        )))
    }

    /**
     * Saves the AdConfig JSON to a local file.
     */
    internal fun saveConfigToLocalStorage(adConfig: AdConfig) {
        Logger.verbose("Save ad config from server to local file: $adConfig")
        val adConfigJson = jsonParser.encodeToString(adConfig)
        appContext.openFileOutput(
            /* name = */ configFileName,
            /* mode = */ Context.MODE_PRIVATE,
        ).use {
            // MODE_PRIVATE replaces the whole file on each save.
            it.write(adConfigJson.toByteArray())
        }
    }

    /**
     * Loads the AdConfig from a local file if available.
     */
    private fun loadConfigFromLocalStorage(): AdConfig? {
        return try {
            val adConfigJson = appContext.openFileInput(
                configFileName,
            ).bufferedReader().use { it.readText() }

            // A missing file, as on first run, or any read or parse error yields null.
            jsonParser.decodeFromString<AdConfig?>(adConfigJson)
        } catch (e: Exception) {
            null // No config file found or error reading it.
        }
    }
}
