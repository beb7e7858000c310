package app.persistence

import com.datadog.android.core.internal.persistence.file.FileOrchestrator
import com.datadog.android.core.internal.persistence.file.j
import java.io.File

/**
 * Specific implementation of the [FileOrchestrator] that always returns a single file
 * as writable and readable.
 *
 * @param file the file to be always returned in [getWritableFile]
 */
internal class SingleFileOrchestrator(private val file: File) : FileOrchestrator {

    /**
     * estimatedMsgSize is ignored; the same file is returned however large the write.
     */
    override fun getWritableFile(estimatedMsgSize: Int): File? {
        file.parentFile?.let { j(it) }
        return file
    }

    override fun getReadableFile(excludeFiles: Set<File>): File? {
        file.parentFile?.let { j(it) }
        // A file already in excludeFiles yields null, since there is no other file to offer.
        return if (file in excludeFiles) {
            null
        } else {
            file
        }
    }

    /**
     * Always null; this orchestrator manages only the one file.
     */
    override fun a(): File? {
        return null
    }
}
