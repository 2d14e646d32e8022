// Stand-in for the Cast SDK's CastMediaOptions (Cast needs a device; the SDK is not on this
// build's class path): image picker, notification options and expanded controller activity.
package com.google.android.gms.cast.framework.media

class CastMediaOptions private constructor(
    val imagePicker: ImagePicker?,
    val notificationOptions: NotificationOptions?,
    val expandedControllerActivityClassName: String?
) {
    class Builder {
        private var imagePicker: ImagePicker? = null
        private var notificationOptions: NotificationOptions? = null
        private var expandedControllerActivityClassName: String? = null

        fun setImagePicker(picker: ImagePicker) = apply { imagePicker = picker }

        fun setNotificationOptions(options: NotificationOptions) = apply { notificationOptions = options }

        fun setExpandedControllerActivityClassName(name: String) = apply { expandedControllerActivityClassName = name }

        fun build() = CastMediaOptions(imagePicker, notificationOptions, expandedControllerActivityClassName)
    }
}
