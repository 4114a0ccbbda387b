/*
 * Shows place search results in a two-line list row.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/** The place search results: name on the first line, address on the second. */
class PlaceAdapter(
    context: Context,
    resource: Int,
    textViewResourceId: Int,
    private val places: MutableList<Any?>,
) : ArrayAdapter<Any?>(context, resource, textViewResourceId, places) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // super reuses or inflates the row and fills its text view with toString; both lines are
        // then overwritten, and a line whose id is missing is skipped.
        val view = super.getView(position, convertView, parent)
        // Every entry must be a Place, or the cast throws.
        val place = places[position] as Place
        view.findViewById<TextView>(android.R.id.text1)?.text = place.name
        view.findViewById<TextView>(android.R.id.text2)?.text = place.address
        return view
    }
}
