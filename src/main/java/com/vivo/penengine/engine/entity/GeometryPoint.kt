/*
 * Two-dimensional float vector with arithmetic operators, length, normalization and squared
 * distance, plus a mutable index. plus, minus and times return points with index 0. equals and
 * hashCode use only x and y, so two points that differ only in index are equal.
 */
package com.vivo.penengine.engine.entity

import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.pow

data class GeometryPoint @JvmOverloads constructor(val x: Float, val y: Float, var index: Int = 0) {

  operator fun plus(other: GeometryPoint): GeometryPoint {
    return GeometryPoint(x + other.x, y + other.y)
  }

  operator fun minus(other: GeometryPoint): GeometryPoint {
    return GeometryPoint(x - other.x, y - other.y)
  }

  operator fun times(b: Float): GeometryPoint {
    return GeometryPoint(x * b, y * b)
  }

  fun normalized(): GeometryPoint {
    val len = this.length()
    // A zero-length vector comes back unchanged instead of dividing by zero and producing NaN
    // coordinates.
    return if (len == 0f) this else GeometryPoint(x / len, y / len)
  }

  fun length(): Float {
    return hypot(x, y)
  }

  override fun toString(): String {
    return "index->$index, x->$x, y->$y"
  }

  fun distanceSquareTo(other: GeometryPoint): Double {
    // Squared distance avoids the square root, which is enough when comparing distances.
    return (this.x - other.x).toDouble().pow(2) + (this.y - other.y).toDouble().pow(2)
  }

  override fun hashCode(): Int {
    // Built only from x and y, matching equals; the double is truncated to Int before the absolute
    // value is taken.
    return abs((this.x + (this.y + (this.x + 1) / 2).toDouble().pow(2)).toInt())
  }

  override fun equals(other: Any?): Boolean {
    if (other !is GeometryPoint) {
      return false
    }
    // Primitive float comparison, so 0.0 equals -0.0 and a point with a NaN coordinate is not
    // equal even to itself.
    return this.x == other.x && this.y == other.y
  }
}
