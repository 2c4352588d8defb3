/*
 * Keys for the app's SharedPreferences. Preferences and the tests read and write through key, so
 * changing a string here leaves any value stored under the old string unread.
 */
package core.app.base.prefs

enum class PrefKey(@JvmField val key: String) {
    FIRST_RUN("first_run"),
    ONBOARDING_IS_SHOWN("onboarding_is_shown"),
    ACTIVATED_USER("activated_user"),
    PDF_CREATED("pdf_created"),
    SORT_TYPE("sort_type"),
    OPEN_COUNT("open_count"),
    IMAGES_TAB_COUNT("images_tab_count"),
    IMAGE_OPEN_COUNT("image_open_count"),
    FILE_OPEN_COUNT("file_open_count"),
    GUIDE_DISMISS_COUNT("guide_dismiss_count"),
    GUIDE_BG_DISMISSED("guide_bg_dismissed")
}
