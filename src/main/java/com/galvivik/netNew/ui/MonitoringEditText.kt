package com.galvivik.netNew.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** The browser's address field. */
class MonitoringEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs)
