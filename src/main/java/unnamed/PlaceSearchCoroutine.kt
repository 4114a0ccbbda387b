package unnamed

import android.app.Dialog
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.fensavik.vision.ui.VehicleDashboardActivity

/**
 * Results reach the shared list and adapter only while this is still the latest request and the
 * dialog is open.
 */
private suspend fun VehicleDashboardActivity.searchPlacesInto(requestId: Int, request: SearchRequest, dialog: Dialog, query: String, lat: Double?, lng: Double?, results: MutableList<Any?>, adapter: PlaceAdapter, listView: ListView, emptyText: TextView) {
        val result = runCatching { backendRepository.searchPlaces(query, lat, lng) }
        // Drop the result if a newer search started or the dialog is gone.
        if (requestId != request.requestId || !dialog.isShowing) return
        // On failure the earlier results stay in the list and only the empty text changes.
        result.onSuccess { places ->
            results.clear()
            results.addAll(places)
            adapter.notifyDataSetChanged()
            if (places.isEmpty()) {
                setEmptyText(emptyText, "Nothing found. Try adding the area or city, for example \"Seasons Mall Pune\".")
            } else {
                setEmptyText(emptyText, null)
                listView.visibility = View.VISIBLE
            }
        }.onFailure { error ->
            setEmptyText(
                emptyText,
                error.message ?: "Place search is not available right now."
            )
        }
}
