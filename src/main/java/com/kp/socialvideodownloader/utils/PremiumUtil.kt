/*
 * Answers the premium and rewarded-video questions with fixed false values.
 */
package com.kp.socialvideodownloader.utils

object PremiumUtil {
    /** The app has no billing, so no user is premium. */
    fun isPremium() = false

    /** The app has no rewarded video source, so no video is ever ready. */
    fun isVideoAvailable() = false
}
