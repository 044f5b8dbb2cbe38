// Stand-in for the U8 channel SDK (not served by any registry): an init result, with the channel's
// JSON extension.
package com.u8.sdk;

public class InitResult {
    private final String extension;

    public InitResult(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }
}
