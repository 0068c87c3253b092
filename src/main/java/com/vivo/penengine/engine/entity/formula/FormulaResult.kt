/*
 * Parcelable recognized formula holding its result text, strokes, bounding box, a formula-level
 * extend map and a per-stroke list of extend maps. The init block snapshots each stroke's
 * extendParams into that list. writeToParcel writes the fields in a fixed order and then the list
 * as a Serializable. The parcel constructor reads them back in the same order, retries the list
 * with readList when needed and hands each map back to the stroke at the same index. The
 * formula-level map is not written here, and equals and hashCode ignore both sets of extend data.
 */
package com.vivo.penengine.engine.entity.formula

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.vivo.doodle.engine.entity.Stroke
import com.vivo.penengine.common.util.LogUtil

data class FormulaResult(val id: Long,
    val result: String,
    val strokes: List<Stroke>,
    var x: Float,
    var y: Float,
    var width: Float,
    var height: Float) :
    Parcelable {
  companion object CREATOR : Parcelable.Creator<FormulaResult> {

    private const val TAG = "FormulaResult"

    override fun createFromParcel(parcel: Parcel): FormulaResult {
      return FormulaResult(parcel)
    }

    override fun newArray(size: Int): Array<FormulaResult?> {
      return arrayOfNulls(size)
    }
  }

  private var extendParams: HashMap<String, Any>? = null

  fun getFormulaExtendParams(): HashMap<String, Any> {
    // Unset params yield a new empty map each time, so entries put into it are not kept.
    return extendParams ?: HashMap()
  }

  fun setFormulaExtendParams(formulaExtendParams: HashMap<String, Any>?) {
    // Null or empty input is ignored, so this cannot clear a map that was set earlier.
    if (!formulaExtendParams.isNullOrEmpty()) {
      extendParams = formulaExtendParams
    }
  }

  private var strokeExtendParams: ArrayList<HashMap<String, Any>>? = null

  init {
    initStrokeExtendParams()
  }

  private fun initStrokeExtendParams() {
    // Built only once and only when there are strokes; with no strokes the list stays null and
    // null is what gets serialized.
    if (strokes.isNotEmpty() && strokeExtendParams == null) {
      strokeExtendParams = ArrayList(strokes.map { stroke ->
        stroke.extendParams
      })
    }
  }

  private fun linkStrokeExtendParamsToStrokes() {
    strokes.forEachIndexed { index, stroke ->
      val extendParam = strokeExtendParams?.getOrNull(index)
      // Matched by index; missing entries leave their stroke's params as they were, and extra
      // entries are ignored.
      if (extendParam != null) {
        stroke.extendParams = extendParam
      }
    }
  }

  var isClear: Boolean
    get() = this.strokes.firstOrNull()?.isClearByDelete ?: false
    @JvmName("setIsClear")
    set(value) {
      strokes.forEach { stroke ->
        stroke.isClearByDelete = value
      }
    }

  private fun readStrokeExtendParamsFromParcel(parcel: Parcel): ArrayList<HashMap<String, Any>> {
    // Saved so the readList fallback can reread the same bytes.
    val startPos = parcel.dataPosition()

    var result: ArrayList<HashMap<String, Any>>? = null
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // On API 33 and above the typed overload is used; in both branches entries that are not
        // HashMaps are dropped, and a null read keeps result null.
        result = parcel.readSerializable(HashMap::class.java.classLoader,
            ArrayList::class.java)?.mapNotNullTo(ArrayList()) { it as? HashMap<String, Any> }
            ?: result
      } else {
        result = (parcel.readSerializable() as? ArrayList<*>)
            ?.mapNotNullTo(ArrayList()) { it as? HashMap<String, Any> }
            ?: result
      }
      LogUtil.d(TAG, "成功通过 readSerializable 读取扩展参数")
    } catch (e: Exception) {
      LogUtil.e(TAG, "readSerializable 失败", e)
    }

    // Falls back when the result is null or empty, including after an exception. Bytes that do not
    // read as a list either are skipped, and the params stay empty.
    if (result.isNullOrEmpty()) {
      val endPos = parcel.dataPosition()
      parcel.setDataPosition(startPos)
      result = ArrayList()
      try {
        parcel.readList(result, HashMap::class.java.classLoader)
        LogUtil.d(TAG, "成功通过 readList 读取扩展参数")
      } catch (e: Exception) {
        LogUtil.e(TAG, "readList 失败", e)
        // After a failed readList, the position returns to where readSerializable stopped rather
        // than to a half-read point.
        parcel.setDataPosition(endPos)
      }
    }

    return result
  }

  /**
   * Read order must mirror writeToParcel: id, result, strokes, x, y, width and height, then the
   * extend list; a null string becomes empty.
   */
  constructor(parcel: Parcel) : this(parcel.readLong(),
      parcel.readString().orEmpty(),
      ArrayList<Stroke>().apply {
        parcel.readTypedList(this, Stroke.CREATOR)
      },
      parcel.readFloat(),
      parcel.readFloat(),
      parcel.readFloat(),
      parcel.readFloat()) {
    // Replaces the list that init built from the freshly read strokes.
    strokeExtendParams = readStrokeExtendParamsFromParcel(parcel)
    linkStrokeExtendParamsToStrokes()
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is FormulaResult) return false

    if (id != other.id) return false
    if (result != other.result) return false
    if (strokes != other.strokes) return false
    // compareTo treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==, which keeps
    // equals consistent with Float.hashCode.
    if (x.compareTo(other.x) != 0) return false
    if (y.compareTo(other.y) != 0) return false
    if (width.compareTo(other.width) != 0) return false
    if (height.compareTo(other.height) != 0) return false

    return true
  }

  override fun hashCode(): Int {
    var result1 = id.hashCode()
    result1 = 31 * result1 + result.hashCode()
    result1 = 31 * result1 + strokes.hashCode()
    result1 = 31 * result1 + x.hashCode()
    result1 = 31 * result1 + y.hashCode()
    result1 = 31 * result1 + width.hashCode()
    result1 = 31 * result1 + height.hashCode()
    return result1
  }

  override fun toString(): String {
    return "FormulaResult(id=$id, result='$result', x=$x, y=$y, width=$width, height=$height)"
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeLong(id)
    parcel.writeString(result)
    parcel.writeTypedList(strokes)
    parcel.writeFloat(x)
    parcel.writeFloat(y)
    parcel.writeFloat(width)
    parcel.writeFloat(height)

    // Written last so it matches readStrokeExtendParamsFromParcel running after the primary
    // constructor's reads.
    parcel.writeSerializable(strokeExtendParams)
  }

}
