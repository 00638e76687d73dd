/*
 * Keeps gate keepers per app id in concurrent maps keyed by gate name.
 */
package app.gate

import java.util.concurrent.ConcurrentHashMap

class GateKeeperStore {
    private val store: ConcurrentHashMap<String, ConcurrentHashMap<String, GateKeeper>> =
        ConcurrentHashMap()

    /**
     * Returns null for an unknown app id. The list order follows the map, not the order given to
     * setGateKeepers.
     */
    fun getGateKeepers(appId: String): List<GateKeeper>? {
        return store[appId]?.map { it.value }
    }

    /**
     * Replaces the app's whole set at once, and a repeated name keeps the last entry in the list.
     */
    fun setGateKeepers(appId: String, gateKeeperList: List<GateKeeper>) {
        val map = ConcurrentHashMap<String, GateKeeper>()
        gateKeeperList.forEach { map[it.name] = it }
        store[appId] = map
    }
}
