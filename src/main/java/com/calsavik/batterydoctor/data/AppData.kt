package com.calsavik.batterydoctor.data

import android.graphics.drawable.Drawable

/**
 * An installed app as the software list shows it.
 */
data class AppData(val name: String, val packageName: String, val icon: Drawable)
