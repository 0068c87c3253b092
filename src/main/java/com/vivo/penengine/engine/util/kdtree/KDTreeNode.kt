/*
 * Holds one k-d tree node: a point, its parent and child links, its split axis and cached counts
 * that KDTree keeps current through lazy deletion and rebuilds.
 */
package com.vivo.penengine.engine.util.kdtree

import com.vivo.penengine.engine.entity.GeometryPoint

class KDTreeNode(
    var index: Int,
    var point: GeometryPoint,
    var parent: KDTreeNode? = null,
    var left: KDTreeNode? = null,
    var right: KDTreeNode? = null,
    var dimensionFlag: Int = 0, // 0: x, 1: y
    var isDeleted: Boolean = false,
) {

    var deleteCount = 0         // include current node and its children.
    /**
     * The constructor computes size from the given children, so a node built without children
     * starts at 1.
     */
    var size: Int = (left?.size ?: 0) + 1 + (right?.size ?: 0)

    fun addDeleteCount(subCount: Int) {
        this.deleteCount += subCount
    }

    fun addSize(subSize: Int) {
        this.size += subSize
    }

    fun update(
        index: Int = this.index,
        point: GeometryPoint = this.point,
        parent: KDTreeNode? = this.parent,
        left: KDTreeNode? = this.left,
        right: KDTreeNode? = this.right,
        dimensionFlag: Int = this.dimensionFlag,
        isDeleted: Boolean = this.isDeleted) {
        // Size is recomputed from the new children, but deleteCount keeps its old value.
        this.index = index
        this.point = point
        this.parent = parent
        this.left = left
        this.right = right
        this.dimensionFlag = dimensionFlag
        this.isDeleted = isDeleted
        this.size = (left?.size ?: 0) + 1 + (right?.size ?: 0)
    }

    /**
     * Returns the point's coordinate on this node's split axis.
     */
    fun getDimension(): Float {
        return if (this.dimensionFlag == 0) {
            point.x
        } else {
            point.y
        }
    }

    /**
     * Equality and hashing use index only, so two nodes with the same index count as one in hash
     * sets and in equality checks such as rebuild's parent-side test.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is KDTreeNode) {
            other.index == this.index
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return index.hashCode()
    }

    override fun toString(): String {
        return "[delCount=$deleteCount, size=$size, deleted=${if (isDeleted) 1 else 0}]$point"
    }
}
