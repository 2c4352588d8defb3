package base.app.core.utils

import base.app.core.models.ProgressItem
import core.app.base.model.DownloadMode

/** Takes the web link out of a text shared to the app. */
class ShareLinkHandler {

    interface Callback {
        fun onVideosParsed(videoItems: ArrayList<DownloadMode>, isMp3Converted: Boolean, link: String?, title: String?,
                           thumbnail: String?, hasAudio: Boolean, isPlaylist: Boolean, duration: String?,
                           placement: String?, progressItems: ArrayList<ProgressItem>)
    }

    companion object {
        /** The first http(s) link in the text, or null. */
        @JvmStatic
        fun linkIn(text: String?) = text?.let { Regex("https?://\\S+").find(it)?.value }
    }
}
