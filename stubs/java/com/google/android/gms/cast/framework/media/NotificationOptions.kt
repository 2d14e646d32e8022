// Stand-in for the Cast SDK's NotificationOptions (Cast needs a device; the SDK is not on this
// build's class path): the cast notification's actions and target activity.
package com.google.android.gms.cast.framework.media

class NotificationOptions private constructor(
    val actions: List<String>,
    val compatActionIndices: IntArray,
    val targetActivityClassName: String?
) {
    class Builder {
        private var actions: List<String> = listOf(MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK, MediaIntentReceiver.ACTION_STOP_CASTING)
        private var compatActionIndices = intArrayOf(0, 1)
        private var targetActivityClassName: String? = null

        /** At most 5 actions; at most 3 compact-view indices, each naming one of the actions. */
        fun setActions(actions: List<String>, compatActionIndices: IntArray) = apply {
            require(actions.size <= 5) { "At most 5 actions, got ${actions.size}" }
            require(compatActionIndices.size <= 3 && compatActionIndices.all { it in actions.indices }) {
                "Invalid compat action indices ${compatActionIndices.toList()}"
            }
            this.actions = actions.toList()
            this.compatActionIndices = compatActionIndices.copyOf()
        }

        fun setTargetActivityClassName(name: String) = apply { targetActivityClassName = name }

        fun build() = NotificationOptions(actions, compatActionIndices, targetActivityClassName)
    }
}
