/*
 * Stand-in for the Unity engine's player (the engine is not part of this build): it keeps and
 * prints each message that the SDK layer sends to the game.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
	/** Each message text received, oldest first. */
	public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

	public static void UnitySendMessage(String gameObject, String method, String message) {
		messages.add(message);
		System.out.println("engine <- " + gameObject + "." + method + " " + message);
	}
}
