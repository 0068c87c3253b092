/*
 * Parcelable group of FormulaResult objects under one id that also carries each result's
 * formula-level extend map, which FormulaResult does not write itself. The init block snapshots
 * every result's map. writeToParcel writes the id, the results and then that list as a
 * Serializable. The parcel constructor reads them in the same order and rereads the list with
 * readList when that read fails or comes back empty. It then hands each map back to the result at
 * the same index. Equality and hashing use only the id and the results.
 */
package com.vivo.penengine.engine.entity.formula

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.vivo.penengine.common.util.LogUtil

data class FormulaResultContainer(val id: Long, val formulaResults: List<FormulaResult>) :
    Parcelable {
  companion object CREATOR : Parcelable.Creator<FormulaResultContainer> {

    private const val TAG = "FormulaResultContainer"

    override fun createFromParcel(parcel: Parcel): FormulaResultContainer {
      return FormulaResultContainer(parcel)
    }

    override fun newArray(size: Int): Array<FormulaResultContainer?> {
      return arrayOfNulls(size)
    }
  }

  private var formulaResultExtendParams: ArrayList<HashMap<String, Any>>? = null

  init {
    initStrokeExtendParams()
  }

  private fun initStrokeExtendParams() {
    if (formulaResults.isNotEmpty() && formulaResultExtendParams == null) {
      // getFormulaExtendParams supplies an empty map for unset results, so every result gets an
      // entry and indices stay aligned.
      formulaResultExtendParams = ArrayList(formulaResults.map { formulaResult ->
        formulaResult.getFormulaExtendParams()
      })
    }
  }

  private fun linkFormulaExtendParamsToFormulaResults() {
    formulaResults.forEachIndexed { index, formulaResult ->
      val extendParam = formulaResultExtendParams?.getOrNull(index)
      if (extendParam != null) {
        // setFormulaExtendParams ignores empty maps, so an empty entry leaves the result's params
        // unchanged.
        formulaResult.setFormulaExtendParams(extendParam)
      }
    }
  }

  private fun readFormulaExtendParamsFromParcel(parcel: Parcel):
      ArrayList<HashMap<String, Any>> {
    // Saved so the readList fallback starts from the same bytes as readSerializable.
    val startPos = parcel.dataPosition()

    var result: ArrayList<HashMap<String, Any>>? = null
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // Entries that are not HashMaps are dropped; a null read keeps result null and triggers
        // the fallback.
        result = parcel.readSerializable(HashMap::class.java.classLoader,
            ArrayList::class.java)?.mapNotNullTo(ArrayList()) { it as? HashMap<String, Any> }
            ?: result
      } else {
        result = (parcel.readSerializable() as? ArrayList<*>)
            ?.mapNotNullTo(ArrayList()) { it as? HashMap<String, Any> }
            ?: result
      }
      LogUtil.d(TAG, "success to readSerializable")
    } catch (e: Exception) {
      LogUtil.e(TAG, "error to readSerializable", e)
    }

    // Falls back when the result is null or empty, including after an exception. Bytes that do not
    // read as a list either leave the params empty.
    if (result.isNullOrEmpty()) {
      parcel.setDataPosition(startPos)
      result = ArrayList()
      try {
        parcel.readList(result, HashMap::class.java.classLoader)
        LogUtil.d(TAG, "success to readList")
      } catch (e: Exception) {
        LogUtil.e(TAG, "error to readList", e)
      }
    }

    return result
  }

  constructor(parcel: Parcel) : this(parcel.readLong(),
      ArrayList<FormulaResult>().apply {
        // Each element is built by FormulaResult.CREATOR, which also consumes that result's own
        // stroke extend list.
        parcel.readTypedList(this, FormulaResult.CREATOR)
      }) {
    // Replaces the list made in init, whose maps are empty because the parcel-built results carry
    // no formula-level map yet.
    formulaResultExtendParams = readFormulaExtendParamsFromParcel(parcel)
    linkFormulaExtendParamsToFormulaResults()
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is FormulaResultContainer) return false

    if (id != other.id) return false
    if (formulaResults != other.formulaResults) return false

    return true
  }

  override fun hashCode(): Int {
    var result = id.hashCode()
    result = 31 * result + formulaResults.hashCode()
    return result
  }

  override fun toString(): String {
    return "FormulaResultContainer(id=$id, formulaResults=$formulaResults)"
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeLong(id)
    dest.writeTypedList(formulaResults)
    // Null when there are no results, because init builds the list only for a non-empty
    // formulaResults.
    dest.writeSerializable(formulaResultExtendParams)
  }

}
