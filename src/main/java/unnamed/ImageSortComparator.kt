/*
 * Orders DownloadMode entries by a mode fixed at construction. Modes 1 and 4 break type ties
 * newest first, and any mode outside 0..4 falls through to newest first.
 */
package unnamed

import core.app.base.model.DownloadMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Modes: 0 day newest first, larger first; 1 type Z-A; 2 name; 3 oldest first; 4 type A-Z; 5 newest first. */
class ImageSortComparator(private val mode: Int) : Comparator<DownloadMode> {

    private val day = SimpleDateFormat("yyyyMMdd", Locale.US)

    private fun type(m: DownloadMode) = m.extension.uppercase(Locale.ROOT)

    override fun compare(a: DownloadMode, b: DownloadMode): Int = when (mode) {
        // Day strings in yyyyMMdd order compare like dates, so a file from 20240302 sorts before
        // one from 20240301, and files from the same day go larger first. The day is taken in the
        // default time zone.
        0 -> compareValuesBy(b, a, { day.format(Date(it.modifiedDate)) }, { it.size })
        1 -> compareValuesBy(b, a, ::type).takeIf { it != 0 } ?: b.modifiedDate.compareTo(a.modifiedDate)
        2 -> a.name.compareTo(b.name, ignoreCase = true)
        3 -> a.modifiedDate.compareTo(b.modifiedDate)
        4 -> compareValuesBy(a, b, ::type).takeIf { it != 0 } ?: b.modifiedDate.compareTo(a.modifiedDate)
        else -> b.modifiedDate.compareTo(a.modifiedDate)
    }
}
