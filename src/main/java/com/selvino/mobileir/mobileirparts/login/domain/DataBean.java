/*
 * Write-only holder for a list of GuideFile rows; rows stays null until setRows is called.
 */
package com.selvino.mobileir.mobileirparts.login.domain;

import com.selvino.mobileir.mobileirparts.db.GuideFile;

import java.util.List;

/**
 * 云相册列表的解析结果
 */
public class DataBean {
    private List<GuideFile> rows;

    public void setRows(List<GuideFile> rows) {
        this.rows = rows;
    }
}
