/*
 * Builds one request for the startTime to endTime window from the queue's own fields and passes it
 * back to that queue. If it.f.r() is false, nothing is built.
 */
package app.network

import bo.app.ez
import bo.app.gf_2
import bo.app.mf_2
import bo.app.qm
import com.braze.support.BrazeLogger
import com.braze.support.BrazeLogger.brazelog

object RequestEnqueuer {

    /**
     * queue must be an mf_2, or the cast throws ClassCastException.
     */
    fun enqueueRequest(queue: ez, startTime: Long, endTime: Long) {
        (queue as mf_2).let {
            if (!it.f.r()) {
                // A warning is logged and nothing is enqueued.
                it.brazelog(BrazeLogger.Priority.W, message = gf_2.a)
            } else {
                it.a(
                    qm(
                        it.f,
                        it.e.getBaseUrlForRequests(),
                        startTime,
                        endTime,
                        it.b,
                        0
                    )
                )
            }
        }

    }
}
