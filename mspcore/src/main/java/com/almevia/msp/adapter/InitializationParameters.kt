package com.almevia.msp.adapter

/**
 * Every property has a default, so implementers override only the values they need.
 */
interface InitializationParameters : AdapterParameters {
    /** Host URL of the prebid server. */
    val prebidHostUrl: String
        get() = ""

    /** API key for the prebid server. */
    val prebidAPIKey: String
        get() = ""

    /** NovaServer API host. */
    val novaServerApiHost: String
        get() = ""

    /** Organization identifier; -1 when not set. */
    val orgId: Int
        get() = -1

    /** Application identifier; -1 when not set. */
    val appId: Int
        get() = -1

    /** MES host URL. */
    val mesHostUrl: String
        get() = "https://mes-msp.example/"
}
