/*
 * Decides whether a place search response still reaches the caller. A response from the call whose
 * throttleId the counter still accepts is passed on. A stale, non-empty response is passed on only
 * when currentQuery is still empty or its query is a prefix of searchState.lastResultQuery.
 * Everything else is dropped with a log line.
 */
package app.core2

import app.callback.Failure
import app.callback.Result
import app.callback.Success
import com.obvovo.data.entity.Place

class PlacesResultFilter(
    private val helper: PlacesAutocompleteHelper,
    private val throttleId: Int,
    private val callback: (Any?) -> Unit,
    private val query: String
) : (Any?) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(result: Any?) {
        val response = result as Result<List<Place>>

        when (response) {
            is Success -> {
                val places = response.value
                if (helper.throttle.isValue(throttleId)) {
                    callback(places)
                } else if (places.isNotEmpty()) {
                    // Results of an outdated call are only kept when their query
                    // is a prefix of the reference query
                    val hasCommonPrefix = synchronized(helper.searchState) {
                        // Both fields are read under the searchState lock that ServerResultHandler
                        // holds while writing currentQuery. For example, query "ca" against "cafe"
                        // has the common prefix "ca", whose length 2 equals 2, so it is kept;
                        // "cat" has the same prefix, and length 2 is not 3, so it is dropped.
                        helper.searchState.currentQuery.isEmpty() ||
                            query.commonPrefixWith(helper.searchState.lastResultQuery).length == query.length
                    }
                    if (hasCommonPrefix) {
                        helper.logger.info(
                            "PlacesAutocompleteHelper",
                            "PerfMatters found common prefix with non empty results for '$query'"
                        )
                        callback(places)
                    } else {
                        helper.logger.info(
                            "PlacesAutocompleteHelper",
                            "PerfMatters Dropping ${places.size} " +
                                "results for '$query' due to new call"
                        )
                    }
                } else {
                    helper.logger.info(
                        "PlacesAutocompleteHelper",
                        "PerfMatters Dropping empty results for '$query'"
                    )
                }
            }

            is Failure -> {
                // Failures are only logged and callback is never called, so the caller gets no
                // notice of the error.
                helper.logger.error("PlacesAutocompleteHelper", "PerfMatters Error when tray to get places list", response.exception)
            }
        }
    }
}
