// Stand-in for the Unity engine's UnityPlayer (the engine is not part of this project): a plain
// view where the game would render, and UnitySendMessage, which logs each message to the game's
// C# and keeps it where a run can read it.
package com.unity3d.player

import android.content.Context
import android.widget.FrameLayout

class UnityPlayer(context: Context) : FrameLayout(context) {

    /** One message to a C# object: the object's name, its method and the argument. */
    data class Message(val gameObject: String, val method: String, val message: String)

    companion object {
        /** Every message sent so far, oldest first. */
        val messages: MutableList<Message> = java.util.Collections.synchronizedList(mutableListOf())

        @JvmStatic
        fun UnitySendMessage(gameObject: String, method: String, message: String) {
            println("UnitySendMessage ===> $gameObject.$method($message)")
            messages.add(Message(gameObject, method, message))
        }
    }
}
