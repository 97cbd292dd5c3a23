package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt): onCreate makes the
 * surface view the engine would draw on and shows it.
 */
public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loads no native library and sets up no renderer, unlike Cocos2d-x's own onCreate.
        super.onCreate(savedInstanceState);
        setContentView(new Cocos2dxGLSurfaceView(this));
    }
}
