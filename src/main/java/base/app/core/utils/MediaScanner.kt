/*
 * Lists files as DownloadMode records: every image anywhere under App.appDir(), or the folders and
 * chosen-kind files of one directory. It also builds the copy/move title. A file's kind is its
 * extension in lower case, checked against the extension sets in the companion. toMode copies a
 * file's time, path, name, extension, size and folder flag into the record.
 */
package base.app.core.utils

import android.content.Context
import com.galvivik.netNew.App
import com.galvivik.netNew.R
import core.app.base.model.DownloadMode
import java.io.File
import java.util.Locale

/** Finds the app's files by kind. */
class MediaScanner {

    /**
     * walk() goes down into every subfolder of appDir, so images nested at any depth are included.
     */
    fun getImages(context: Context?): ArrayList<DownloadMode> =
        App.appDir().walk().filter { it.isFile && kind(it) in IMAGES }.mapTo(ArrayList()) { toMode(it) }

    /** Folders, then files of the given kinds (null: all) in dir, by name. */
    fun list(dir: File, extensions: Set<String>?): List<DownloadMode> =
        (dir.listFiles() ?: emptyArray()).filter { it.isDirectory || extensions == null || kind(it) in extensions }
            .sortedWith(compareBy({ !it.isDirectory }, { it.name.lowercase(Locale.ROOT) })).map { toMode(it) }

    /**
     * Chooses the move or copy string resource and formats the mode's name into it.
     */
    fun getModeTitle(moveMode: Boolean, mode: DownloadMode): String =
        App.instance.getString(if (moveMode) R.string.mode_move else R.string.mode_copy, mode.name)

    /**
     * Lower case, so "PNG" and "png" both match the lower-case sets below.
     */
    private fun kind(file: File) = file.extension.lowercase(Locale.ROOT)

    private fun toMode(f: File) = DownloadMode(f.lastModified(), f.path, f.name, f.extension, f.length(), f.isDirectory)

    companion object {
        val IMAGES = setOf("jpg", "jpeg", "png", "gif", "webp", "bmp")
        val VIDEOS = setOf("mp4", "3gp", "webm", "mkv", "mov")
        val AUDIOS = setOf("mp3", "m4a", "aac", "wav", "ogg")
    }
}
