/*
 * Pairs a header label with an optional entry; FileAdapter requires the entry to be present.
 */
package core.app.base.model

class ListItem(@JvmField val header: String, @JvmField val item: DownloadMode?)
