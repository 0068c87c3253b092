/*
 * Parses the JSON string returned by the sort step into fields, and requestLocalSearch reads
 * bestCheck, message and result from it.
 */
package com.vivo.ai.gptlinksdk.skilllocal.search

import org.json.JSONObject

class SortedSearchResult(inputJson: String) {

    var bestCheck = false

    val code: Int

    val message: String

    val resultJson: String

    val sort: SortDTO

    init {
        // JSONObject throws JSONException on malformed input, and absent keys fall back to the opt
        // defaults of false, 0, an empty string and 0.0.
        val jsonObject = JSONObject(inputJson)
        bestCheck = jsonObject.optBoolean("bestCheck", false)
        code = jsonObject.optInt("code", 0)
        message = jsonObject.optString("message", "")
        resultJson = jsonObject.optString("result", "")
        sort = SortDTO()
        val jsonSort = jsonObject.optJSONObject("sort")
        // Without a sort object, the SortDTO stays as newly constructed.
        if (jsonSort != null) {
            sort.setSchedule(jsonSort.optDouble("schedule", 0.0))
            sort.setContacts(jsonSort.optDouble("contacts", 0.0))
            sort.setNote(jsonSort.optDouble("note", 0.0))
            sort.setFile(jsonSort.optDouble("file", 0.0))
            sort.setSms(jsonSort.optDouble("sms", 0.0))
        }
    }
    

}
