/*
 * Runs a place search from a dialog and lists the results in it. The keyboard action listener and
 * the Search button both call startPlaceSearch. It trims the query, takes a new id from the shared
 * SearchRequest, shows a status line and launches searchPlacesInto with the device's recent
 * position. searchPlacesInto applies the backend's answer only while its id is still the latest
 * and the dialog is showing, refilling the shared results list behind the adapter.
 * SearchResultClickListener reads that same list to close the dialog and route to the tapped
 * place.
 */
package unnamed

import android.app.Dialog
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.fensavik.vision.ui.VehicleDashboardActivity
import unnamed.AlertLocationHelper.getRecentLocation
import kotlinx.coroutines.launch

/**
 * requestId is the id this search got when it started, while request holds the id of the newest
 * search, so comparing the two tells whether this answer is stale.
 */
private suspend fun VehicleDashboardActivity.searchPlacesInto(requestId: Int, request: SearchRequest, dialog: Dialog, query: String, lat: Double?, lng: Double?, results: MutableList<Any?>, adapter: PlaceAdapter, listView: ListView, emptyText: TextView) {
        val result = runCatching { backendRepository.searchPlaces(query, lat, lng) }
        // Drop the result if a newer search started or the dialog is gone.
        if (requestId != request.requestId || !dialog.isShowing) return
        // The shared list is refilled in place rather than replaced, because the adapter and
        // SearchResultClickListener both hold this same list.
        result.onSuccess { places ->
            results.clear()
            results.addAll(places)
            adapter.notifyDataSetChanged()
            if (places.isEmpty()) {
                showSearchMessage(emptyText, "Nothing found. Try adding the area or city, for example \"Seasons Mall Pune\".")
            } else {
                showSearchMessage(emptyText, null)
                // The list is made visible only when there are places; an empty answer leaves its
                // visibility as it was and shows the hint instead.
                listView.visibility = View.VISIBLE
            }
        }.onFailure { error ->
            showSearchMessage(
                emptyText,
                error.message ?: "Place search is not available right now."
            )
        }
}

/** The search dialog's state: the id of the latest search; older results are dropped. */
class SearchRequest {
    /**
     * Starts at 0, so the first search gets id 1.
     */
    @JvmField var requestId = 0
}

/** Starts a place search for the query in the field, near the device's recent position if known. */
private fun VehicleDashboardActivity.startPlaceSearch(queryInput: EditText, request: SearchRequest, listView: ListView, statusText: TextView, dialog: Dialog, results: MutableList<Any?>, adapter: PlaceAdapter) {
    val query = queryInput.text.toString().trim()
    if (query.isEmpty()) {
        showSearchMessage(statusText, "Type a place to search for.")
        return
    }
    // Pre-increment gives each search a new id. Example: two quick searches get ids 1 and 2. When
    // search 1 answers, request.requestId is already 2, so its result is dropped.
    val requestId = ++request.requestId
    showSearchMessage(statusText, "Searching…")
    // With no recent position, lat and lng are passed as null.
    val here = getRecentLocation()
    // The search runs in lifecycleScope, so it is cancelled when the activity's lifecycle ends.
    lifecycleScope.launch {
        searchPlacesInto(requestId, request, dialog, query, here?.latitude, here?.longitude, results, adapter, listView, statusText)
    }
}

/** The keyboard's search (or done) key in the query field. */
class SearchEditorActionListener(
    private val queryInput: EditText,
    private val activity: VehicleDashboardActivity,
    private val request: SearchRequest,
    private val listView: ListView,
    private val statusText: TextView,
    private val dialog: Dialog,
    private val results: MutableList<Any?>,
    private val adapter: PlaceAdapter,
) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        activity.startPlaceSearch(queryInput, request, listView, statusText, dialog, results, adapter)
        // actionId is not checked, so any editor action in the field starts a search, and
        // returning true marks the action as handled.
        return true
    }
}

/** The dialog's Search button. */
class SearchClickListener(
    private val queryInput: EditText,
    private val activity: VehicleDashboardActivity,
    private val request: SearchRequest,
    private val listView: ListView,
    private val statusText: TextView,
    private val dialog: Dialog,
    private val results: MutableList<Any?>,
    private val adapter: PlaceAdapter,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.startPlaceSearch(queryInput, request, listView, statusText, dialog, results, adapter)
    }
}

/** A tapped result: the dialog closes and a route from the device to that place is made. */
class SearchResultClickListener(
    private val results: MutableList<Any?>,
    private val dialog: Dialog,
    private val activity: VehicleDashboardActivity,
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The safe cast returns quietly when the position is out of range or the item is not a
        // Place.
        val place = results.getOrNull(position) as? Place ?: return
        dialog.dismiss()
        activity.routeToPlace(place.latitude, place.longitude, place.name)
    }
}
