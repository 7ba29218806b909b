/*
 * Holds one grid entry for the album adapter: either a header carrying its date or a file carrying
 * its GuideFile, plus a selection flag.
 */
package com.selvino.mobileir.mobileirparts.album.bean;

import com.selvino.mobileir.mobileirparts.db.GuideFile;

/**
 * One row of the local album grid: a date header (date "yyyyMMdd", no file) or a file.
 */
public class AlbumDetailFile {
    private GuideFile guideFile;
    private String date;
    private boolean isHeader;
    /**
     * This is the only mutable field and is toggled as cells are selected. The row kind and
     * contents stay fixed after construction.
     */
    private boolean isSelected;

    public AlbumDetailFile(GuideFile guideFile, String date, boolean isHeader, boolean isSelected) {
        this.guideFile = guideFile;
        this.date = date;
        this.isHeader = isHeader;
        this.isSelected = isSelected;
    }

    public GuideFile getGuideFile() {
        return guideFile;
    }

    public String getDate() {
        return date;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
