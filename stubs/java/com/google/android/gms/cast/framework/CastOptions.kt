// Stand-in for the Cast SDK's CastOptions (Cast needs a device; the SDK is not on this build's
// class path): receiver app id and media options.
package com.google.android.gms.cast.framework

import com.google.android.gms.cast.framework.media.CastMediaOptions

class CastOptions private constructor(val receiverApplicationId: String?, val castMediaOptions: CastMediaOptions?) {
    class Builder {
        private var receiverApplicationId: String? = null
        private var castMediaOptions: CastMediaOptions? = null

        fun setReceiverApplicationId(id: String) = apply { receiverApplicationId = id }

        fun setCastMediaOptions(options: CastMediaOptions) = apply { castMediaOptions = options }

        fun build() = CastOptions(receiverApplicationId, castMediaOptions)
    }
}
