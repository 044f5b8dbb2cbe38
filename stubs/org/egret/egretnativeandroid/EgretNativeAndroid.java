// Stand-in for the Egret Native runtime (an engine and renderer that no registry serves). It keeps
// the interfaces that the app registers, lets the game's side call them by name, and keeps each call
// that the app makes back to JS. It neither renders nor fetches the game.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {
    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public String preloadPath;
    }

    public final Config config = new Config();
    /** The interfaces that the app registered, by name. */
    public final Map<String, INativePlayer.INativeInterface> interfaces = new LinkedHashMap<>();
    /** What JS received from the app, "name message" a call. */
    public final List<String> sentToJs = new ArrayList<>();
    public String url;
    public boolean paused;
    public boolean exited;
    private final FrameLayout rootLayout;

    public EgretNativeAndroid(Context context) {
        rootLayout = new FrameLayout(context);
    }

    /**
     * Always true here, whatever the device, while the Egret runtime checks that the device
     * supports the OpenGL ES version it needs.
     */
    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        this.url = url;
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    public void callExternalInterface(String name, String message) {
        sentToJs.add(name + " " + message);
    }

    /** The game's side: JS calls the interface registered under name. */
    public void callFromJs(String name, String message) {
        // A name that was never registered makes the map give null, so this call throws a
        // NullPointerException.
        interfaces.get(name).callback(message);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void exitGame() {
        exited = true;
    }
}
