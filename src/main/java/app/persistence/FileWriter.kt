/*
 * Serializes each element and writes its bytes to the file the orchestrator supplies, using the
 * handler.
 */
package app.persistence

import app.logging.InternalLogger
import app.serialization.SerializationHelper
import app.serialization.Serializer
import app.serialization.Writer
import com.datadog.android.core.internal.persistence.file.FileHandler
import com.datadog.android.core.internal.persistence.file.FileOrchestrator

open class FileWriter<T : Any>(
    private val fileOrchestrator: FileOrchestrator,
    private val serializer: Serializer<T>,
    private val handler: FileHandler,
    private val internalLogger: InternalLogger
) : Writer<T> {

    override fun write(element: T) {
        writeElement(element)
    }

    private fun writeElement(element: T) {
        val data = SerializationHelper.serialize(serializer, element, internalLogger)
        // A null serialization result is dropped without a write. Locking on this writer stops
        // concurrent writes from interleaving file selection and writing.
        data?.let { synchronized(this) { writeBytes(it) } }
    }

    private fun writeBytes(
        data: ByteArray
    ): Boolean {
        val target = fileOrchestrator.getWritableFile(data.size)
        // Returns false when no file is writable or the handler reports failure; write ignores
        // this result.
        return target != null && handler.writeData(target, data, false, null)
    }
}
