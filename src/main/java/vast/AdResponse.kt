package vast

import org.json.JSONObject

// parse ad request response
internal class AdResponse(jsonString: String) {
    val vastUrl: String // VAST url

    init {
        val json = JSONObject(jsonString)
        json.optString("ad_request_id")
        // A missing "vast_url" does not throw, but invalid JSON does.
        vastUrl = json.optString("vast_url")
    }
}
