/*
 * Wraps the private app_preferences file. Counters are read as ints that default to 0 and are
 * raised by one, and the sort type is kept as an enum ordinal.
 */
package core.app.base.prefs

import android.content.Context
import android.content.SharedPreferences

class Preferences(context: Context) {

    enum class SortType { DATE_DESC, DATE_ASC, TYPE_ASC, NAME_ASC, SIZE_DESC, TYPE_DESC }

    @JvmField
    val sharedPreferences: SharedPreferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
    /**
     * Stores the ordinal, so an absent key yields DATE_DESC, and reordering SortType changes what
     * the stored numbers mean. A stored value outside 0..5 throws.
     */
    fun getSortType(): SortType = SortType.values()[sharedPreferences.getInt(PrefKey.SORT_TYPE.key, 0)]
    fun getOpenCount(): Int = read(PrefKey.OPEN_COUNT)
    fun countOpen() = count(PrefKey.OPEN_COUNT)
    fun getImagesTabCount(): Int = read(PrefKey.IMAGES_TAB_COUNT)
    fun countImagesTab() = count(PrefKey.IMAGES_TAB_COUNT)
    fun countImageOpen() = count(PrefKey.IMAGE_OPEN_COUNT)
    fun countFileOpen() = count(PrefKey.FILE_OPEN_COUNT)
    fun getGuideDismissCount(): Int = read(PrefKey.GUIDE_DISMISS_COUNT)
    fun countGuideDismiss() = count(PrefKey.GUIDE_DISMISS_COUNT)

    /**
     * True only until dismissGuideBg is called, and only while no file open has been counted.
     */
    fun isGuideBgEnabled(): Boolean =
        !sharedPreferences.getBoolean(PrefKey.GUIDE_BG_DISMISSED.key, false) && read(PrefKey.FILE_OPEN_COUNT) == 0
    fun dismissGuideBg() = sharedPreferences.edit().putBoolean(PrefKey.GUIDE_BG_DISMISSED.key, true).apply()
    private fun read(key: PrefKey) = sharedPreferences.getInt(key.key, 0)
    /**
     * An absent key reads as 0, so the first call stores 1. apply updates the in-memory values at
     * once and writes them to disk later.
     */
    private fun count(key: PrefKey) = sharedPreferences.edit().putInt(key.key, read(key) + 1).apply()
}
