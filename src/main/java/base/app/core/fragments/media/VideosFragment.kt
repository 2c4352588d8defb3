package base.app.core.fragments.media

import base.app.core.utils.MediaScanner

/** The videos tab of the finished tab. */
class VideosFragment : MediaFragment(MediaScanner.VIDEOS)
