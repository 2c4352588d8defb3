package base.app.core.fragments.media

import base.app.core.utils.MediaScanner

/** The audios tab of the finished tab. */
class AudiosFragment : MediaFragment(MediaScanner.AUDIOS)
