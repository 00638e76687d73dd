/*
 * Checks three small helpers: the dispatcher factory routes each action to the matching callback
 * of its target, the gate keeper store replaces an app's whole list on every set and keeps one
 * entry per name, and the time and playback-state conversions give the expected values. Each test
 * builds its own objects, so the tests share no state.
 */
package app

import action.FailureAction
import action.SuccessAction
import app.dispatch.ActionTarget
import app.dispatch.Dispatcher
import app.gate.GateKeeper
import app.gate.GateKeeperStore
import app.playback.TimeUnits.Companion.toMillis
import app.playback.TimeUnits.Companion.toSeconds
import app.playback.toPlaybackState
import com.doublesymmetry.kotlinaudio.models.AudioPlayerState
import com.doublesymmetry.trackplayer.model.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class HelpersTest {
    @Test
    fun dispatcherSendsEachActionToItsSide() {
        // Each callback is recorded with a prefix, so the assertion checks both which side ran and
        // in what order.
        val seen = mutableListOf<String>()
        val target = object : ActionTarget {
            override fun onSuccess(value: Any?) { seen.add("ok:$value") }
            override fun onFailure(value: Any?) { seen.add("fail:$value") }
        }
        val factory = Dispatcher.DispatcherFactory.defaultFactory
        factory.create(target, SuccessAction(1)).execute()
        factory.create(target, FailureAction("boom")).execute()
        assertEquals(listOf("ok:1", "fail:boom"), seen)
    }

    @Test
    fun gateKeepersAreReplacedPerAppAndKeyedByName() {
        val store = GateKeeperStore()
        assertNull(store.getGateKeepers("app"))
        // The two entries named "a" collapse into one, and the later one (false) wins; the result
        // is compared as a set because the store's order is not asserted.
        store.setGateKeepers("app", listOf(GateKeeper("a", true), GateKeeper("a", false), GateKeeper("b", true)))
        assertEquals(setOf(GateKeeper("a", false), GateKeeper("b", true)), store.getGateKeepers("app")!!.toSet())
        store.setGateKeepers("app", listOf(GateKeeper("c", true)))
        // A second set for the same app drops "a" and "b" rather than merging with them.
        assertEquals(listOf(GateKeeper("c", true)), store.getGateKeepers("app"))
    }

    @Test
    fun timeUnitsAndPlaybackStates() {
        // 1.5 s × 1000 = 1500 ms, and 250 ms ÷ 1000 = 0.25 s, compared with zero tolerance.
        assertEquals(1500L, 1.5.toMillis())
        assertEquals(0.25, 250.toSeconds(), 0.0)
        assertEquals(State.Buffering, AudioPlayerState.BUFFERING.toPlaybackState())
        // IDLE has no State of the same name and maps to None.
        assertEquals(State.None, AudioPlayerState.IDLE.toPlaybackState())
    }
}
