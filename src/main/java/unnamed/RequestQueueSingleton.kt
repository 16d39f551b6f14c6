/*
 * Keeps one Volley request queue for the whole process and adds requests to it.
 */
package unnamed

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/** The app's one Volley request queue, made on first use with the application context. */
class RequestQueueSingleton private constructor(context: Context) {
    /**
     * The application context keeps the queue from holding an Activity.
     */
    private val requestQueue: RequestQueue = Volley.newRequestQueue(context.applicationContext)

    fun <T> addToRequestQueue(request: Request<T>) {
        requestQueue.add(request)
    }

    companion object {
        @Volatile
        private var instance: RequestQueueSingleton? = null

        /**
         * Reads without the lock first, then checks again inside it, so two threads never both
         * build an instance; contexts passed later are ignored.
         */
        fun getInstance(context: Context) = instance ?: synchronized(this) {
            instance ?: RequestQueueSingleton(context).also { instance = it }
        }
    }
}
