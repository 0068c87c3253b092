/*
 * Checks whether four corner points form a usable quadrilateral and, when they do not, overwrites
 * them in place with the full width by height rectangle. ensureValidQuad calls isQuadValid, which
 * tests each corner against its two neighbours through pointLineDistance and isFarFromNeighbors,
 * both built on distance. Corners are expected in order around the shape, so each corner's
 * neighbours are the indices on either side of it.
 */
package com.vivo.camerascan.utils

import android.graphics.Point

object QuadValidator {
    /**
     * 判断quads是否有效，如果无效，会生成一个有效的四边形
     * 无效情况：
     * 1.四条边长是否太短
     * 2.某个顶点离对角线太近
     */
    fun ensureValidQuad(quads: Array<Point>, width: Int, height: Int): Boolean {
        val isValid = isQuadValid(quads)
        if (!isValid) {
            // Reset order is top-left, top-right, bottom-right, bottom-left in y-down coordinates;
            // the caller's Point objects are changed, and the returned flag still reports the
            // original validity.
            quads[0].set(0, 0)
            quads[1].set(width, 0)
            quads[2].set(width, height)
            quads[3].set(0, height)
        }
        return isValid;
    }

    fun pointsToString(points: Array<Point>): String {
        var strResult = "{"
        // Wraps each point in brackets inside braces, so two points give "{[p0][p1]}".
        for (point in points) strResult += "[$point]"
        strResult += "}"
        return strResult
    }

    private fun isQuadValid(points: Array<Point>): Boolean {
        var nBadPoint = false
        // Needs at least four points or indexing fails; points after index 3 are not checked, and
        // the loop stops at the first bad corner.
        for (i in 0 until points.size) {
            val vertex = points[i]
            if (i == 0) {
                // Corner 0 is bad if it lies within 80 of the segment joining its neighbours,
                // meaning the shape is nearly flat there.
                val diagonalDistance = pointLineDistance(points[1], points[3], vertex)
                if (diagonalDistance < 80) {
                    nBadPoint = true
                    break
                } else {
                    //判断是否离左边线太近或离右边线太近
                    val bFarFromNeighbors = isFarFromNeighbors(vertex, points[1], points[3])
                    if (!bFarFromNeighbors) {
                        nBadPoint = true
                        break
                    }
                }
            } else if (i == 1) {
                val diagonalDistance = pointLineDistance(points[0], points[2], vertex)
                if (diagonalDistance < 80) {
                    nBadPoint = true
                    break
                } else {
                    //判断是否离左边线太近或离右边线太近
                    val bFarFromNeighbors = isFarFromNeighbors(vertex, points[0], points[2])
                    if (!bFarFromNeighbors) {
                        nBadPoint = true
                        break
                    }
                }
            } else if (i == 2) {
                // Corners 2 and 0 test against the same neighbour pair, as do 3 and 1, only in
                // swapped order.
                val diagonalDistance = pointLineDistance(points[3], points[1], vertex)
                if (diagonalDistance < 80) {
                    nBadPoint = true
                    break
                } else {
                    //判断是否离左边线太近或离右边线太近
                    val bFarFromNeighbors = isFarFromNeighbors(vertex, points[1], points[3])
                    if (!bFarFromNeighbors) {
                        nBadPoint = true
                        break
                    }
                }
            } else if (i == 3) {
                val diagonalDistance = pointLineDistance(points[2], points[0], vertex)
                if (diagonalDistance < 80) {
                    nBadPoint = true
                    break
                } else {
                    //判断是否离左边线太近或离右边线太近
                    val bFarFromNeighbors = isFarFromNeighbors(vertex, points[0], points[2])
                    if (!bFarFromNeighbors) {
                        nBadPoint = true
                        break
                    }
                }
            }
        }
        return !nBadPoint
    }

    private fun isFarFromNeighbors(
        vertex: Point,
        neighbour1: Point,
        neighbour2: Point
    ): Boolean {
        // Both distances must be at least 200, inclusive, so a corner exactly 200 from each
        // neighbour passes.
        return if (distance(vertex, neighbour1) >= 200 && distance(
                vertex,
                neighbour2
            ) >= 200
        ) {
            true
        } else false
    }

    /**
     * 计算两个点之间的距离
     */
    private fun distance(a: Point, b: Point): Double {
        return Math.sqrt((a.x - b.x) * (a.x - b.x) + (a.y - b.y).toDouble() * (a.y - b.y))
    }

    /**
     * 计算点到线的垂直距离
     */
    private fun pointLineDistance(a: Point, b: Point, c: Point): Double {
        // Returns the distance from c to segment ab, not the infinite line: when the angle at b or
        // at a is 90 degrees or more, the distance to that end is returned.
        val ab = distance(a, b)
        val bc = distance(b, c)
        val ca = distance(c, a)
        // c on a or on b gives 0; when a and b coincide, the distance from c to b is used.
        if (ca <= 1e-6) {
            return 0.0
        }
        if (bc <= 1e-6) {
            return 0.0
        }
        if (ab <= 1e-6) {
            return bc
        }

        //直角或钝角三角形
        if (ca * ca >= ab * ab + bc * bc) {
            return bc
        }
        if (bc * bc >= ab * ab + ca * ca) {
            return ca
        }

        // Heron's formula: a=(0,0), b=(6,0), c=(3,4) give sides 6, 5, 5, p=8, area 12 and height
        // 24/6=4.
        val p = (ab + bc + ca) / 2
        val s = Math.sqrt((p - ab) * p * (p - bc) * (p - ca)) //三角形面积
        return 2 * s / ab //点c到ab的距离
    }

}
