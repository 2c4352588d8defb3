package com.galvivik.netNew.ui

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView

/** WebView made on a plain configuration context on Android 5.0-5.1, where the app's context crashes it. */
class LollipopFixedWebView(context: Context, attrs: AttributeSet?) : WebView(
    if (Build.VERSION.SDK_INT in 21..22) context.createConfigurationContext(Configuration()) else context, attrs)
