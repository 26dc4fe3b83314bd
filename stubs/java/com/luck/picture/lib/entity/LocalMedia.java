/*
 * Stand-in for PictureSelector's picked file (com.luck.picture.lib.entity.LocalMedia).
 */
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private final String cutPath;

    public LocalMedia(String cutPath) {
        this.cutPath = cutPath;
    }

    /** The cropped file's path. */
    public String getCutPath() {
        return cutPath;
    }
}
