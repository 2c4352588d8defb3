/*
 * Mutable record of one listed file or folder; modifiedDate is epoch milliseconds, as
 * ImageSortComparator passes it to Date.
 */
package core.app.base.model

class DownloadMode(
    @JvmField var modifiedDate: Long,
    @JvmField var path: String,
    @JvmField var name: String,
    @JvmField var extension: String,
    @JvmField var size: Long,
    @JvmField var isDirectory: Boolean
)
