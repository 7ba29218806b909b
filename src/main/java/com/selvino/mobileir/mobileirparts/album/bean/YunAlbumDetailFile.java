/*
 * Adds a mutable download state to the album row, so the cloud grid can update one cell's mark
 * while a download runs.
 */
package com.selvino.mobileir.mobileirparts.album.bean;

import com.selvino.mobileir.mobileirparts.db.GuideFile;

/**
 * One row of the cloud album grid: a local album row plus its download state
 * (0 none, 1 downloaded, 2 downloading, 3 failed).
 */
public class YunAlbumDetailFile extends AlbumDetailFile {
    /**
     * Holds the codes listed above. This class accepts any int and checks nothing.
     */
    private int downloadState;

    public YunAlbumDetailFile(GuideFile guideFile, String date, boolean isHeader, boolean isSelected, int downloadState) {
        super(guideFile, date, isHeader, isSelected);
        this.downloadState = downloadState;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }
}
