package unnamed

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children

// Yields the view itself first, then the views of a group.
fun View.viewChildren(): Sequence<View> = sequence {
    yield(this@viewChildren)
    // Only direct children are yielded. Grandchildren are not visited.
    if (this@viewChildren is ViewGroup) yieldAll(children)
}
