package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Cocos2d-x GL surface (no renderer here): queueEvent runs the event at once, in
 * place of the engine's GL thread.
 */
public class Cocos2dxGLSurfaceView extends View {
    private static Cocos2dxGLSurfaceView sInstance;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        sInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    /**
     * The event has finished on the caller's thread before queueEvent returns.
     */
    public void queueEvent(Runnable event) {
        event.run();
    }
}
