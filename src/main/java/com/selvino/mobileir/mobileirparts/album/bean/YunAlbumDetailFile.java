package com.selvino.mobileir.mobileirparts.album.bean;

import com.selvino.mobileir.mobileirparts.db.GuideFile;

/**
 * One row of the cloud album grid: a local album row plus its download state
 * (0 none, 1 downloaded, 2 downloading, 3 failed).
 */
public class YunAlbumDetailFile extends AlbumDetailFile {
    private int isDownload;

    public YunAlbumDetailFile(GuideFile guideFile, String date, boolean isHeader, boolean isSelected, int isDownload) {
        super(guideFile, date, isHeader, isSelected);
        this.isDownload = isDownload;
    }

    public int isDownload() {
        return isDownload;
    }

    public void setDownloaded(int isDownload) {
        this.isDownload = isDownload;
    }
}
