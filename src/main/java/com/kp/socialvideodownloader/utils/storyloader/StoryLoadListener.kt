/*
 * Callback for story loading: a list on success, or a readable message on failure.
 */
package com.kp.socialvideodownloader.utils.storyloader

import com.kp.socialvideodownloader.model.StoryModel

interface StoryLoadListener {
    fun onSuccessful(storiesList: ArrayList<StoryModel>)
    fun onError(message: String)
}
