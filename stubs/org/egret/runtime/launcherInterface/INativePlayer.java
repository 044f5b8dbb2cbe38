// Stand-in for the Egret Native runtime's player interface (not served by any registry): only the
// JS bridge callback that the app implements.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
