/*
 * Keeps 2-D points in a k-d tree that splits on x and y in turn and stays weight-balanced by
 * rebuilding subtrees. The constructor builds the tree by median selection, reordering the given
 * list in place. Insert descends to a leaf. Delete only marks a node. After either one, the code
 * walks up and rebuilds the highest subtree that fails the balance or deletion threshold. Each
 * node caches size and deleteCount, and every change refreshes these up to the root. Nodes that a
 * rebuild drops go to deletedNodeList, where insert reuses them or rebuildInplace restores them.
 */
package com.vivo.penengine.engine.util.kdtree

import android.util.Pair
import com.vivo.penengine.common.util.LogUtil
import com.vivo.penengine.engine.entity.GeometryPoint
import java.util.PriorityQueue
import java.util.Random
import kotlin.math.max

/**
 * Dynamic KDTree, make each KDTreeNode subtree is weight-balanced.
 */
class KDTree(pointList: MutableList<GeometryPoint>) {

    /**
     * Null when the tree is built from an empty list, or when a rebuild of the whole tree leaves
     * no live node.
     */
    private var root: KDTreeNode?

    companion object {
        const val TAG = "KDTree"
        const val DIMENSION_COUNT = 2
        // Balance factor read by isNeedRebuild: a subtree is rebuilt once one child holds at least
        // 75% of its nodes, or at least 25% of its nodes are deleted.
        const val ALPHA = 0.75f

        private fun <T>swap(fromIndex: Int, toIndex: Int, targetList: MutableList<T>) {
            val temp = targetList[toIndex]
            targetList[toIndex] = targetList[fromIndex]
            targetList[fromIndex] = temp
        }
    }

    /**
     * Holds nodes that rebuild cuts out of the tree; insert takes from the front to reuse them,
     * and rebuildInplace puts all of them back.
     */
    private val deletedNodeList = mutableListOf<KDTreeNode>()
    /**
     * A fixed seed makes the pivot choices, and so the tree shapes, repeat for the same input.
     */
    private val random = Random(20240101)

    /**
     * Ties compare as 0, and insert and delete then take the right branch.
     */
    private val xComparator = Comparator<GeometryPoint> { a, b -> a.x.compareTo(b.x) }
    private val yComparator = Comparator<GeometryPoint> { a, b -> a.y.compareTo(b.y) }

    /**
     * Same keys on nodes, used when rebuilding from existing node objects.
     */
    private val nodeXComparator = Comparator<KDTreeNode> { a, b -> a.point.x.compareTo(b.point.x) }
    private val nodeYComparator = Comparator<KDTreeNode> { a, b -> a.point.y.compareTo(b.point.y) }

    /**
     * The ordering is reversed on distance, so a PriorityQueue of these is a max-heap whose head
     * is the farthest of the kept candidates.
     */
    private class PQItem(var point: GeometryPoint, var distanceSquare: Double): Comparable<PQItem> {
        override fun compareTo(other: PQItem): Int {
            return other.distanceSquare.compareTo(distanceSquare)
        }
    }

    init {
        // For points spanning x 0..10 and y 0..50 the y spread is larger, so the root splits on y.
        // With an empty list both spreads are negative infinity, the flag is 0 and build returns
        // null.
        var maxX = -Float.MAX_VALUE
        var minX = Float.MAX_VALUE
        var maxY = -Float.MAX_VALUE
        var minY = Float.MAX_VALUE
        for (point in pointList) {
            maxY = maxOf(point.y, maxY)
            maxX = maxOf(point.x, maxX)
            minY = minOf(point.y, minY)
            minX = minOf(point.x, minX)
        }
        // Split first on the axis with the larger spread (0: x, 1: y).
        root = build(null, 0, pointList.size - 1, pointList,
            if (maxY - minY > maxX - minX) {
                1
            } else {
                0
            }
        )
    }

    /**
     * Time complexity is O(nlogn).
     */
    private fun build(parent: KDTreeNode?, start: Int, end:Int, pointList: MutableList<GeometryPoint>, dimensionFlag: Int): KDTreeNode? {
        // An empty range ends the recursion. build reorders pointList in place, so the caller's
        // list comes back permuted.
        if (end < start) {
            return null
        }

        // quickSelect may return the first index of a run equal to the median key rather than
        // median itself. For x keys 1,2,2,2,3, medianIndex is 1, so only 1 goes left and 2,2,3 go
        // right, which matches insert and delete sending ties right.
        val median = start + (end - start) / 2
        val medianIndex = quickSelect(start, end, median, if (dimensionFlag == 0) xComparator else yComparator, pointList)
        val point = pointList[medianIndex]
        val node = KDTreeNode(point.index, point, parent, null, null, dimensionFlag)

        val nextDimension = (dimensionFlag + 1) % DIMENSION_COUNT
        node.left = build(node, start, medianIndex - 1, pointList, nextDimension)
        node.right = build(node, medianIndex + 1, end, pointList, nextDimension)

        // Children are finished first, so their size and deleteCount are already correct when this
        // node sums them.
        updateStatInfo(node)
        return node
    }

    /**
     * Walks breadth-first from root, and logs and stops at the first node met twice. Because nodes
     * are equal by index, two distinct nodes that share an index are also reported. The tree is
     * not changed.
     */
    private fun detectCycle(root: KDTreeNode) {
        val set = hashSetOf<KDTreeNode>()
        val nodeQueue = arrayListOf<KDTreeNode>()
        nodeQueue.add(root)
        while (nodeQueue.isNotEmpty()) {
            val tempQueue = arrayListOf<KDTreeNode>()
            for (item in nodeQueue) {
                if (set.contains(item)) {
                    LogUtil.e(TAG, "has cycle!")
                    return
                }

                set.add(item)
                item.left?.let {
                    tempQueue.add(it)
                }

                item.right?.let {
                    tempQueue.add(it)
                }
            }

            nodeQueue.clear()
            nodeQueue.addAll(tempQueue)
        }
    }

    private fun generateRandomPivotIndex(low: Int, high: Int): Int {
        // Picks uniformly in [low, high], both ends included.
        return low + random.nextInt(high - low + 1)
    }

    private fun inorderTraversal(root: KDTreeNode?, outputList: MutableList<KDTreeNode>) {
        if (root == null) {
            return
        }

        // An explicit stack replaces recursion, so a deep, unbalanced subtree uses heap memory
        // instead of call-stack frames.
        val stack = ArrayDeque<KDTreeNode>()
        var current: KDTreeNode? = root
        while (current != null || stack.isNotEmpty()) {
            while (current != null) {
                stack.addLast(current)
                current = current.left
            }
            val top = stack.removeLast()
            outputList.add(top)
            current = top.right
        }
    }

    /**
     * During inplace rebuild, we remove the delete point.
     */
    private fun inorderTraversalForRebuild(root: KDTreeNode?, outputList: MutableList<KDTreeNode>) {
        if (root == null) {
            return
        }

        val stack = ArrayDeque<KDTreeNode>()
        var current: KDTreeNode? = root
        while (current != null || stack.isNotEmpty()) {
            while (current != null) {
                stack.addLast(current)
                current = current.left
            }
            val top = stack.removeLast()
            // Deleted nodes are left out of the rebuilt subtree and parked in deletedNodeList for
            // reuse.
            if (!top.isDeleted) {
                outputList.add(top)
            } else {
                deletedNodeList.add(top)
            }
            current = top.right
        }
    }

    /**
     * Weight-balance judge: whether the subtree needs to be rebuilt.
     **/
    private fun isNeedRebuild(subTreeRoot: KDTreeNode?): Boolean {
        if (subTreeRoot == null) {
            return false
        }

        // A single node never needs a rebuild, even when it is itself deleted.
        if (subTreeRoot.size == 1) {
            return false
        }

        // ALPHA is above 0.5, so the max below is always size*0.75. For size 8, a child of 6 or
        // more nodes or 2 or more deleted nodes triggers a rebuild. For size 4, a child of 3 or
        // one deleted node does.
        val heavyChildSize = max(subTreeRoot.left?.size ?: 0, subTreeRoot.right?.size ?: 0)
        return if (max(subTreeRoot.size * ALPHA, subTreeRoot.size * (1 - ALPHA)) <= heavyChildSize) {
            true
        } else subTreeRoot.size * (1 - ALPHA) <= subTreeRoot.deleteCount
    }

    private fun kNNSearchInternal(root: KDTreeNode?, point: GeometryPoint, k: Int, queue: PriorityQueue<PQItem>) {
        if (root == null) {
            return
        }

        val d = root.point.distanceSquareTo(point)
        // Deleted nodes, and any node whose point equals the query, are never candidates, so the
        // query is not returned as its own neighbour.
        if (!root.isDeleted && point != root.point) {
            if (queue.size < k) {
                queue.offer(PQItem(root.point, d))
            } else if (queue.peek()!!.distanceSquare > d) {
                queue.poll()
                queue.offer(PQItem(root.point, d))
            }
        }

        // Signed gap from the query to the splitting line. A positive value means the query lies
        // on the smaller-key side, so the left subtree is searched first.
        val dx = (root.getDimension() - if (root.dimensionFlag == 0) point.x else point.y).toDouble()
        if (dx > 0) {
            kNNSearchInternal(root.left, point, k, queue)
        } else {
            kNNSearchInternal(root.right, point, k, queue)
        }

        // The far side is searched while fewer than k points are held, or when the splitting line
        // is no farther than the k-th distance, since a closer point may lie across it. With a
        // full queue at worst squared distance 9: dx = 2 gives 4 <= 9, so the far side is visited;
        // dx = 4 gives 16, so it is skipped.
        if (queue.isEmpty() || dx * dx <= queue.peek()!!.distanceSquare || queue.size != k) {
            if (dx > 0) {
                kNNSearchInternal(root.right, point, k, queue)
            } else {
                kNNSearchInternal(root.left, point, k, queue)
            }
        }
    }

    /**
     * Three-way partition: afterwards low..less-1 compare smaller, less..great compare equal to
     * the pivot and great+1..high compare larger. The returned pair is that equal block.
     */
    private fun <T> partition(low: Int, high: Int, pivotIndex: Int, compareFunc: Comparator<T>, numberList: MutableList<T>): Pair<Int, Int> {
        // The pivot value is read before it is swapped to high, so the comparisons keep a fixed
        // reference while elements move.
        val pivot = numberList[pivotIndex]
        swap(pivotIndex, high, numberList)
        var less = low
        var great = high
        var index = low
        while (index <= great) {
            val r = compareFunc.compare(numberList[index], pivot)
            if (r < 0) {
                swap(less, index, numberList)
                less++
                index++
            } else if (r > 0) {
                swap(index, great, numberList)
                great--
            } else {
                index++
            }
        }

        return Pair(less, great)
    }

    /**
     * Refreshes cached counts from startNode up to the root. It must start at the lowest changed
     * node, because each step reads its children's values.
     */
    private fun propagateStatInfo(startNode: KDTreeNode?) {
        var currentNode: KDTreeNode? = startNode
        while (currentNode != null) {
            updateStatInfo(currentNode)
            currentNode = currentNode.parent
        }
    }

    /**
     * Narrows [low, high] until position k falls inside a block equal to the pivot, then returns
     * that block's first index, which can be below k when keys repeat. Afterwards every element
     * before that index compares smaller, and every element after it compares equal or larger.
     */
    private fun <T>quickSelect(start: Int, end: Int, k: Int, compareFunc: Comparator<T>, numberList: MutableList<T>): Int {
        var low = start
        var high = end
        while (true) {
            if (low == high) {
                return low
            }

            val pivotIndex = generateRandomPivotIndex(low, high)
            val rangePair = partition(low, high, pivotIndex, compareFunc, numberList)
            if (k < rangePair.first) {
                high = rangePair.first - 1
            } else if (k <= rangePair.second) {
                return rangePair.first
            } else {
                low = rangePair.second + 1
            }
        }
    }

    private fun rebuild(subTreeRoot: KDTreeNode?): KDTreeNode? {
        if (subTreeRoot == null) {
            return null
        }

        // The capacity matches the number of live nodes the traversal keeps.
        val nodeList: ArrayList<KDTreeNode> = ArrayList(subTreeRoot.size - subTreeRoot.deleteCount)
        inorderTraversalForRebuild(subTreeRoot, nodeList)

        // Parent and side are read first, because rebuildInternal overwrites the parent links of
        // the reused nodes, subTreeRoot's included.
        val parent = subTreeRoot.parent
        var isLeft = (parent != null && subTreeRoot == parent.left)
        val start = 0
        val end = nodeList.size - 1

        // Starting on the old root's axis keeps axes alternating by depth under the parent.
        val newRoot = rebuildInternal(null, start, end, subTreeRoot.dimensionFlag, nodeList)
        if (parent != null) {
            if (isLeft) {
                parent.left = newRoot
            } else {
                parent.right = newRoot
            }
        }

        if (newRoot != null) {
            newRoot.parent = parent
            // rebuildInternal has already set the new subtree's counts, so only the ancestors need
            // refreshing.
            propagateStatInfo(newRoot.parent)
        }
        return newRoot
    }

    private fun rebuildInternal(parent: KDTreeNode?, start: Int, end: Int, dimensionFlag: Int, nodeList: MutableList<KDTreeNode>): KDTreeNode? {
        if (start > end) {
            return null
        }

        val median = start + (end - start) / 2
        val medianIndex = quickSelect(start, end, median,
            if (dimensionFlag == 0) nodeXComparator else nodeYComparator,
            nodeList)
        // Node objects are reused rather than created. update below overwrites every link and
        // clears isDeleted, which is what makes rebuildInplace bring deleted points back.
        val newNode: KDTreeNode = nodeList[medianIndex]
        val nextDimension = (dimensionFlag + 1) % DIMENSION_COUNT
        val left = rebuildInternal(newNode, start, medianIndex - 1, nextDimension, nodeList)
        val right = rebuildInternal(newNode, medianIndex + 1, end, nextDimension, nodeList)

        newNode.update(
            parent = parent,
            left = left,
            right = right,
            dimensionFlag = dimensionFlag,
            isDeleted = false
        )

        // update sets size from the children; this call also recomputes deleteCount.
        updateStatInfo(newNode)
        return newNode
    }

    /**
     * Recomputes size and deleteCount of the node from itself and its direct children.
     */
    private fun updateStatInfo(node: KDTreeNode) {
        // For a deleted leaf this gives size 1 and deleteCount 1.
        node.deleteCount = if (node.isDeleted) 1 else 0
        node.size = 1
        if (node.left != null) {
            node.addDeleteCount(node.left!!.deleteCount)
            node.addSize(node.left!!.size)
        }
        if (node.right != null) {
            node.addDeleteCount(node.right!!.deleteCount)
            node.addSize(node.right!!.size)
        }
    }

    fun delete(pointToDelete: GeometryPoint): Boolean {
        var findNode: KDTreeNode? = root
        // Descends along the split axes, going right on ties as insert does. It passes over
        // already deleted nodes that hold the same point, so a live copy further down can still be
        // found.
        while (findNode != null && (findNode.point != pointToDelete || findNode.isDeleted)) {
            val judgeResult = if (findNode.dimensionFlag == 0) {
                xComparator.compare(pointToDelete, findNode.point)
            } else {
                yComparator.compare(pointToDelete, findNode.point)
            }

            findNode = if (judgeResult < 0) {
                findNode.left
            } else {
                findNode.right
            }
        }

        if (findNode == null) {
            return false
        }
        // Deletion is lazy: the node stays linked, and only its flag and the counts above it
        // change.
        findNode.isDeleted = true
        propagateStatInfo(findNode)

        // Climbs while each ancestor fails the balance check, so currentNode ends at the highest
        // consecutive failing ancestor. If the parent passes, the deleted node itself is checked.
        var currentNode = findNode
        var current = findNode.parent
        while (isNeedRebuild(current)) {
            currentNode = current
            current = currentNode!!.parent
        }

        if (isNeedRebuild(currentNode)) {
            currentNode?.let {
                root?.let { rootNode -> detectCycle(rootNode) }
                // Whether the subtree is the whole tree must be known before rebuild, because root
                // then has to be replaced by the returned node.
                val isRoot = it == root
                val newRoot = rebuild(it)

                if (isRoot) {
                    root = newRoot
                }
                root?.let { rootNode -> detectCycle(rootNode) }
            }
        }
        return true
    }

    /**
     * Insert a GeometryPoint to kdtree, the location is correct.
     **/
    fun insert(point:GeometryPoint) {
        // Reuses a node that an earlier rebuild dropped, resetting all its fields, before
        // allocating a new one.
        val newNode = if (deletedNodeList.isNotEmpty()) {
            val reuseNode = deletedNodeList.removeAt(0)
            reuseNode.update(point.index, point, null, null, null, 0, false)
            reuseNode
        } else {
            KDTreeNode(point.index, point, null, null, null, 0)
        }

        var findNode: KDTreeNode? = root
        while (findNode != null) {
            val judgeResult = if (findNode.dimensionFlag == 0) {
                xComparator.compare(point, findNode.point)
            } else {
                yComparator.compare(point, findNode.point)
            }

            // Ties go right, matching how build places equal keys and how delete searches.
            if (judgeResult < 0) {
                if (findNode.left != null) {
                    findNode = findNode.left
                } else {
                    findNode.left = newNode
                    break
                }
            } else {
                if (findNode.right != null) {
                    findNode = findNode.right
                } else {
                    findNode.right = newNode
                    break
                }
            }
        }

        // findNode is null only when the tree was empty. The new node then becomes the root,
        // splitting on x.
        findNode?.let {
            newNode.parent = it
            // A child splits on the axis after its parent's, so axes alternate by depth.
            newNode.dimensionFlag = (it.dimensionFlag + 1) % DIMENSION_COUNT
        }

        if (root == null) {
            root = newNode
        }

        propagateStatInfo(newNode.parent)
        // Balance checks start at the new node's parent and climb as in delete.
        var currentNode = findNode
        var current = findNode
        while (isNeedRebuild(current)) {
            currentNode = current
            current = currentNode!!.parent
        }

        if (isNeedRebuild(currentNode)) {
            currentNode!!.let {
                root?.let { rootNode -> detectCycle(rootNode) }
                val isRoot = it == root
                val newRoot = rebuild(it)

                if (isRoot) {
                    root = newRoot
                }

                root?.let { rootNode -> detectCycle(rootNode) }
            }
        }
    }

    /**
     * K nearest neighbor search besides itself.
     **/
    fun kNearestNeighborsSearch(target: GeometryPoint, k: Int): MutableList<GeometryPoint> {
        // A request for fewer than one neighbour returns an empty list without touching the tree.
        if (k < 1) {
            return arrayListOf()
        }

        val priorityQueue = PriorityQueue<PQItem>()
        kNNSearchInternal(root, target, k, priorityQueue)
        // Points come out in the heap's internal order, not sorted by distance. Fewer than k are
        // returned when the tree holds fewer eligible points.
        return priorityQueue.map { it.point }.toMutableList()
    }

    /**
     * Rebuild delete points in KDTree.
     */
    fun rebuildInplace() {
        // Gathers every node still linked, deleted or not, plus the nodes earlier rebuilds cut
        // out, and builds one tree from all of them. Every isDeleted flag is cleared, so all
        // previously deleted points become live again.
        root?.let {
            val pNodeList: ArrayList<KDTreeNode> = ArrayList(it.size)
            inorderTraversal(it, pNodeList)
            pNodeList.addAll(deletedNodeList)
            deletedNodeList.clear()
            root = rebuildInternal(null, 0, pNodeList.size - 1, it.dimensionFlag, pNodeList)
        }
    }
}
