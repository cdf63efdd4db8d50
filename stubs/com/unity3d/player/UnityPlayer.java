// Stand-in for Unity's player view (com.unity3d.player), which no registry serves: an empty view
// where the engine would draw, and the activity field that the bridge classes read by reflection.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
    }
}
