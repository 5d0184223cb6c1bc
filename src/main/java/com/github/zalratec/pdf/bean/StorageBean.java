/*
 * Immutable holder of one storage root path; its toString returns the path itself.
 */
package com.github.zalratec.pdf.bean;

/**
 * A mounted storage root.
 */
public class StorageBean {
    private final String path;

    public StorageBean(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return path;
    }
}
