// Plain stand-in for the Unity engine's UnityPlayer, so that the plug-in builds and runs without
// Unity. It is not the engine: it only logs each message under the tag "Unity", as
// "<gameObject>.<methodName>: <message>". The plug-in's jar leaves it out; Unity brings the real one.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + ": " + message);
    }
}
