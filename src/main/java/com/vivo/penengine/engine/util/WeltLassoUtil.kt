package com.vivo.penengine.engine.util

import com.vivo.penengine.engine.entity.GeometryPoint

/**
 * 计算向量 this 相对于向量 other 的带符号二维叉积（z 分量）。
 * 几何意义：
 * - 结果 > 0 表示 this 方向在 other 的 **逆时针方向（CCW）**
 * - 结果 < 0 表示 this 方向在 other 的 **顺时针方向（CW）**
 * - 结果 ≈ 0 表示 this 与 other 共线（或反向共线）
 * 该值的绝对值等于以这两个向量为邻边的平行四边形的面积（即 ‖this‖ · ‖other‖ · sin(θ)）。
 */
infix fun GeometryPoint.cross(other: GeometryPoint): Float = x * other.y - y * other.x
