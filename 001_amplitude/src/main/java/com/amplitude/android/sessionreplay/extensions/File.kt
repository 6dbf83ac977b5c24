package com.amplitude.android.sessionreplay.extensions

import java.io.File
import java.io.FileOutputStream
import java.util.LinkedList

/**
 * Creates the [File] if necessary.
 * Returns true if the file already existed, otherwise the result of creating it.
 * If file in a non existent folder, the folder will be created.
 *
 */
internal fun File.createNewFileSafe(): Boolean {
    if (!exists()) {
        // If mkdirs fails, createNewFile below reports the failure.
        parentFile?.mkdirs()
        return createNewFile()
    }
    // Also true when the path exists as a directory.
    return true
}

internal fun File.writeContent(
    content: String,
    append: Boolean = false,
) {
    // With append false, the existing content is truncated.
    FileOutputStream(this, append).use { fos ->
        fos.write(content.toByteArray(Charsets.UTF_8))
        fos.flush()
    }
}

internal fun File.getDirectorySize(): Long {
    if (!exists()) return 0L
    if (!isDirectory) return length()

    var result = 0L
    // Breadth-first walk over a queue, so deep trees do not grow the call stack.
    val dirs = LinkedList<File>()
    dirs.add(this)
    while (dirs.isNotEmpty()) {
        val dir = dirs.removeAt(0)
        if (!dir.exists()) {
            continue
        }
        val listFiles = dir.listFiles()
        // listFiles returns null for unreadable directories; these count as zero bytes.
        if (listFiles.isNullOrEmpty()) {
            continue
        }
        for (file in listFiles) {
            if (file.isDirectory) {
                dirs.add(file)
            } else {
                result += file.length()
            }
        }
    }
    return result
}
