/*
 * An ImageView that starts downloading its image on the IO dispatcher as soon as it is built, and
 * turns taps into onClickPoint calls.
 */
package vast

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.widget.ImageView
import com.eltetor.mobileadssdk.internal.downloadImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** An image resource: downloaded (10 s at most) and shown; taps and failures go to the listeners. */
@SuppressLint("ViewConstructor", "ClickableViewAccessibility")
internal class ImageViewTarget(context: Context, url: String) : ImageView(context) {
    var onError: (String) -> Unit = {}
    var onClickPoint: (Point) -> Unit = {}

    init {
        CoroutineScope(Dispatchers.IO).launch { downloadImage(10_000L, this@ImageViewTarget, url) }
    }

    fun setImageOnTouchListener(listener: (Point) -> Unit) {
        onClickPoint = listener
        // A tap first reports its point and then calls performClick, so click listeners and
        // accessibility still see the click.
        val detector = createTapDetector(context) { onClickPoint(it); performClick() }
        // The detector's answer is returned, so the view consumes only the events the detector
        // handles.
        setOnTouchListener { _, event -> detector.onTouchEvent(event) }
    }

    fun setErrorListener(listener: (String) -> Unit) {
        onError = listener
    }
}
