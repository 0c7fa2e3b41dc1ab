/*
 * Keeps the latest named boolean flags for each app id in concurrent maps. setGateKeepers replaces
 * an app's whole set, keyed by name, so a later duplicate name wins. getGateKeepers returns a
 * fresh list, or null for an unknown id.
 */
package app.gate

import java.util.concurrent.ConcurrentHashMap

class GateKeeperRegistry {

    private val gateKeepersByApp: ConcurrentHashMap<String, ConcurrentHashMap<String, GateKeeper>> =
        ConcurrentHashMap<String, ConcurrentHashMap<String, GateKeeper>>()

    fun getGateKeepers(appId: String): List<GateKeeper>? {
        return gateKeepersByApp[appId]?.let { map ->
            ArrayList<GateKeeper>(map.size).apply {
                for ((_, value) in map) {
                    add(value)
                }
            }
        }
    }

    fun setGateKeepers(appId: String, gateKeeperList: List<GateKeeper>) {
        val gkMap = ConcurrentHashMap<String, GateKeeper>()
        for (gateKeeper in gateKeeperList) {
            gkMap[gateKeeper.name] = gateKeeper
        }
        // The map is filled before it is stored, so readers never see a half-built set.
        gateKeepersByApp[appId] = gkMap
    }
}
