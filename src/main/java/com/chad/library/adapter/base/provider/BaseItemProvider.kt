package com.chad.library.adapter.base.provider

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import viewutil.inflate
import java.lang.ref.WeakReference

abstract class BaseItemProvider {
    lateinit var context: Context

    // adapter
    private lateinit var weakAdapter: WeakReference<BaseProviderMultiAdapter<*>>
    /**
     * Created lazily with no locking, so these lists must be used from a single thread.
     */
    private val clickViewIds: ArrayList<Int> by lazy(LazyThreadSafetyMode.NONE) { ArrayList<Int>() }
    private val longClickViewIds: ArrayList<Int> by lazy(LazyThreadSafetyMode.NONE) { ArrayList<Int>() }

    /**
     * Returns the live list rather than a copy, so callers can register click view ids through it.
     */
    fun d(): ArrayList<Int> {
        return clickViewIds
    }

    fun e(): ArrayList<Int> {
        return longClickViewIds
    }

    abstract fun h(): Int

    /**
     * layout id
     */
    abstract fun i(): Int

    abstract fun b(helper: BaseViewHolder, item: Any?)

    open fun m(helper: BaseViewHolder, view: View, item: Any?, position: Int) {
    }

    /**
     * Defaults to false when not overridden.
     */
    open fun o(helper: BaseViewHolder, view: View, item: Any?, position: Int): Boolean {
        return false
    }

    open fun k(helper: BaseViewHolder, view: View, item: Any?, position: Int) {}

    open fun l(
        helper: BaseViewHolder,
        view: View,
        item: Any?,
        position: Int
    ): Boolean {
        return false
    }

    open fun p(holder: BaseViewHolder) {
    }

    open fun q(holder: BaseViewHolder) {
    }

    /**
     * Creates a view holder for the inflated layout of [i].
     */
    open fun n(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // viewType is ignored here. Every holder inflates the layout from i().
        return BaseViewHolder(parent.inflate(i()))
    }

    open fun r(viewHolder: BaseViewHolder, position: Int) {
    }

    open fun c(helper: BaseViewHolder, item: Any?, payloads: List<Any>) {
    }

    /**
     * Keeps a weak reference to the adapter.
     */
    fun s(adapter: BaseProviderMultiAdapter<*>) {
        // Holds the adapter weakly so this provider does not keep it alive. weakAdapter is lateinit, so
        // reading it before this call throws.
        weakAdapter = WeakReference(adapter)
    }
}
