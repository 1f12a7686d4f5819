/*
 * Stand-in for the Unity player, which hosts this plug-in in the game and is not part of this project.
 * It only writes each message meant for the game to the Android log (tag "Unity"), so that a run or a
 * test can read what reached the game. Unity supplies the real class; this one stays out of the jar.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String _obj, String _method, String _msg) {
		Log.i("Unity", _obj + "." + _method + ": " + _msg);
	}
}
