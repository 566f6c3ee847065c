/*
 * STAND-IN for the protobuf messages of the maker's MES event-tracker library: builders with just
 * the fields the SDK sets.
 */
package com.almevia.mes.protos

enum class ErrorCode { ERROR_CODE_SUCCESS, ERROR_CODE_NO_FILL }

enum class SdkPlatform { SDK_PLATFORM_ANDROID }

data class RequestContextExt(val placementId: String, val userId: String) {
    class Builder {
        private var placementId = ""
        private var userId = ""
        fun setPlacementId(value: String) = apply { placementId = value }
        fun setUserId(value: String) = apply { userId = value }
        fun build() = RequestContextExt(placementId, userId)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

data class RequestContext(val tsMs: Long, val ext: RequestContextExt?) {
    class Builder {
        var tsMs: Long = 0
        var ext: RequestContextExt? = null
        fun build() = RequestContext(tsMs, ext)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}

data class GetAdEvent(
    val org: String,
    val app: String,
    val requestContext: RequestContext?,
    val errorCode: ErrorCode,
    val errorMessage: String,
    val mspSdkVersion: String
) {
    class Builder {
        var org = ""
        var app = ""
        var errorCode = ErrorCode.ERROR_CODE_SUCCESS
        var mspSdkVersion = ""
        /**
         * An unset request context stays null in this stub, whereas a generated protobuf message
         * returns the field's default instance rather than null when it is unset.
         */
        private var requestContext: RequestContext? = null
        private var errorMessage = ""
        fun setRequestContext(value: RequestContext) = apply { requestContext = value }
        fun setErrorMessage(value: String) = apply { errorMessage = value }
        fun build() = GetAdEvent(org, app, requestContext, errorCode, errorMessage, mspSdkVersion)
    }

    companion object {
        @JvmStatic fun newBuilder() = Builder()
    }
}
