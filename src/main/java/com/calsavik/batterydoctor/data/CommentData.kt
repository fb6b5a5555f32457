package com.calsavik.batterydoctor.data

import com.calsavik.batterydoctor.app.KingApp
import com.calsavik.batterydoctor.util.getVersionCode

/**
 * The rating prompt from the config answer's FirstTipInfo ("title|message|negative|positive"),
 * stored by PreferenceStore. needShow is cleared once the user answers it; versionNumber is the app
 * version it was stored under, so a dismissed prompt comes back after an update.
 */
class CommentData(
    var title: String,
    var message: String,
    var negativeButtonText: String,
    var positiveButtonText: String,
    var needShow: Boolean = true,
    var versionNumber: Int = KingApp.instance.getVersionCode()
)
