/*
 * Puts the larger shot time first by comparing b against a, and Long.compare avoids the overflow
 * that subtracting two long times could cause.
 */
package com.selvino.mobileir.mobileirparts.album.activity;

import com.selvino.mobileir.mobileirparts.db.GuideFile;

import java.util.Comparator;

/**
 * Orders files newest first by shot time, as the local album lists them.
 */
public class SortByShottime implements Comparator<GuideFile> {
    @Override
    public int compare(GuideFile a, GuideFile b) {
        return Long.compare(b.getShottime(), a.getShottime());
    }
}
