/*
 * Holds the version number, change notes and download url. It has getters only, so nothing in this
 * class sets the fields.
 */
package com.norvidor.racks.data;

/**
 * The app version check's answer.
 */
public class UpdateInfo {

    private int version;
    private String updates;
    private String url;

    public int getVersion() {
        return version;
    }

    public String getUpdates() {
        return updates;
    }

    public String getUrl() {
        return url;
    }
}
