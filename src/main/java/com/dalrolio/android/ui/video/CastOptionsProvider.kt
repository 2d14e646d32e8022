/*
 * Supplies the Cast framework configuration: the receiver application id, media options with a
 * custom image picker, and notification controls, with both the expanded controller and the
 * notification's target activity set to ExpandedControlsActivity. getCastOptions pulls in
 * mediaOptions, which pulls in notificationOptions. Both are getters, so every call builds fresh
 * objects. ImagePickerImpl chooses which metadata image the framework displays.
 */
package com.dalrolio.android.ui.video

import android.content.Context

import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.ImageHints
import com.google.android.gms.cast.framework.media.ImagePicker
import com.google.android.gms.cast.framework.media.MediaIntentReceiver
import com.google.android.gms.cast.framework.media.NotificationOptions
import com.google.android.gms.common.images.WebImage

import java.util.ArrayList

/**
 * Provides default [com.google.android.gms.cast.framework.CastOptions] for the application.
 */
@Suppress("Unused")
class CastOptionsProvider : OptionsProvider {

    /**
     * No extra session providers are registered; a new empty list is returned on each call.
     */
    override fun getAdditionalSessionProviders(context: Context?): List<SessionProvider> =
        ArrayList()

    /**
     * The receiver id string is passed through unchanged. Media options are attached so the
     * framework uses this image picker and these notification settings.
     */
    override fun getCastOptions(context: Context?): CastOptions = CastOptions.Builder()
        .setReceiverApplicationId("CC1AD845")
        .setCastMediaOptions(mediaOptions).build()

    private val mediaOptions: CastMediaOptions
        get() = CastMediaOptions.Builder()
            .setImagePicker(ImagePickerImpl())
            .setNotificationOptions(notificationOptions)
            .setExpandedControllerActivityClassName(ExpandedControlsActivity::class.java.name)
            .build()

    /**
     * The second argument holds indexes into the action list that the compact notification shows.
     * Here 0 and 1 select skip-previous and skip-next, so toggle-playback and stop-casting appear
     * only in the expanded notification.
     */
    private val notificationOptions: NotificationOptions
        get() = NotificationOptions.Builder()
            .setActions(
                listOf(
                    MediaIntentReceiver.ACTION_SKIP_PREV,
                    MediaIntentReceiver.ACTION_SKIP_NEXT,
                    MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK,
                    MediaIntentReceiver.ACTION_STOP_CASTING
                ), intArrayOf(0, 1)
            )
            .setTargetActivityClassName(ExpandedControlsActivity::class.java.name)
            .build()

    inner class ImagePickerImpl : ImagePicker() {
        /**
         * pick thumbnail image
         */
        override fun onPickImage(mediaMetadata: MediaMetadata?, imageHints: ImageHints): WebImage? {
            // Returns null when the metadata is missing or has no images.
            return if (mediaMetadata != null && mediaMetadata.images != null && mediaMetadata.images.isNotEmpty()) {
                if (mediaMetadata.images.size == 1) {
                    mediaMetadata.images[0]
                } else {
                    // With two or more images, hint type 0 gets the first image and any other type
                    // gets the second. For example, images [a, b] with type 2 returns b.
                    if (imageHints.type == 0) {
                        mediaMetadata.images[0]
                    } else {
                        mediaMetadata.images[1]
                    }
                }
            } else null

        }
    }
}
