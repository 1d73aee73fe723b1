/*
 * A language choice: the name shown in the list and the langCode that identifies it.
 */
package com.kp.socialvideodownloader.model

data class LocaleModel(val name: String, val langCode: String)
