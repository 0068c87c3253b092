/*
 * Global registry of protocol versions keyed by business name, plus the map last passed to
 * initBusiness, which getProtocolVersion reads. The chained calls all share this single state.
 */
package com.vivo.ai.gpt.kit.core

import com.vivo.ai.gpt.kit.core.version.IBusinessProtocolVersion

object KitBusinessManage {
    private val businessNameList: HashMap<String, IBusinessProtocolVersion> = HashMap()
    private var currentMap: HashMap<String, String> = HashMap()
    fun addBusiness(business: IBusinessProtocolVersion): KitBusinessManage {
        businessNameList.put(business.businessName(), business)
        return this
    }

    fun getProtocolVersion(): String {
        val protocolVersion = currentMap.get("protocolVersion")
        if (!protocolVersion.isNullOrEmpty()) {
            return protocolVersion
        }
        // Example: a map with businessName=X and no protocolVersion returns X's registered
        // version; an unknown or missing name gives "2.0".
        return businessNameList[currentMap.get("businessName") ?: ""]?.protocolVersion() ?: "2.0"
    }

    fun initBusiness(currentMap: HashMap<String, String>): KitBusinessManage {
        this.currentMap = currentMap
        return this
    }
}
