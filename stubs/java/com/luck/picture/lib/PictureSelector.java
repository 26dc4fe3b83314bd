/*
 * Stand-in for PictureSelector (com.luck.picture.lib.PictureSelector): reads the files a picker
 * result carries.
 */
package com.luck.picture.lib;

import android.content.Intent;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";

    private PictureSelector() {
    }

    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        Object media = data == null ? null : data.getSerializableExtra(EXTRA_RESULT_SELECTION);
        return media instanceof List ? (List<LocalMedia>) media : new ArrayList<>();
    }
}
