package decoder

import android.graphics.Point
import com.vivo.camerascan.utils.DataParser
import org.json.JSONObject

/**
 * Reads the AI engine's results: the text of an OCR answer ({"ocrResult":[{"words":...}]}, one
 * line per entry) and the corners of a document detection ({"DocPoints":[{"x","y"}...]}).
 */
object ResultDecoder {

    /** The text of the answer's page [index] (its first result), null when there is none. */
    @JvmStatic
    fun decode(results: Array<out Any?>, index: Int): String? {
        val json = results.firstOrNull() as? String ?: return null
        return DataParser.parseOcrResult(json)
    }

    /** Puts the four detected corners into [points]; fewer than four leave them as they are. */
    @JvmStatic
    fun fillPoints(results: Array<out Any?>, points: Array<Point>, index: Int) {
        val json = results.firstOrNull() as? String ?: return
        val corners = JSONObject(json).optJSONArray("DocPoints") ?: return
        if (corners.length() != points.size) {
            return
        }
        for (i in points.indices) {
            val corner = corners.optJSONObject(i)
            points[i] = Point(corner.optString("x").toFloat().toInt(), corner.optString("y").toFloat().toInt())
        }
    }
}
