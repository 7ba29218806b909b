/*
 * Wraps the greenDAO GuideFileDao for the GuideFile table behind a lazily created singleton.
 * Callers get it through getInstance, which also refreshes the shared static DAO from the
 * application's DaoSession, and then call its insert, update, delete or query methods. Queries
 * filter by Name, Type or a Shottime range and sort by Shottime or Name, and each returns the list
 * built by a fresh query builder.
 */
package com.selvino.mobileir.mobileirparts.db.dbhelper;

import com.selvino.mobileir.mobileirparts.MainApp;
import com.selvino.mobileir.mobileirparts.db.GuideFile;
import com.selvino.mobileir.mobileirparts.db.GuideFileDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 *
 * 导图文件帮助类
 */

public class GuideFileHelper {
    private static final String TAG = "GuideFileHelper";
    private static GuideFileHelper mInstance = null;
    /**
     * This static DAO is shared by every method and is assigned only in getInstance, which is the
     * only way to get an instance, so it is set before any method runs.
     */
    private static GuideFileDao mGuideFileDao;

    private GuideFileHelper() {}
    public static GuideFileHelper getInstance() {
        if (mInstance == null) {
            mInstance = new GuideFileHelper();
        }
        // The DAO is reassigned on every call, not only on first creation, so it always comes from
        // MainApp's current DaoSession.
        mGuideFileDao = MainApp.Companion.getMainApp().getDaoSession().getGuideFileDao();
        return mInstance;
    }


    /**
     * 插入数据，已存在时改为更新
     *
     * @param guideFile
     */
    public void insertFile(GuideFile guideFile) {
        try {
            // Any exception from insert, such as a row that already has this key, is turned into
            // an update of the same entity, so other insert failures also end up in update.
            mGuideFileDao.insert(guideFile);
        } catch (Exception e) {
            updateFile(guideFile);
        }
    }

    //批量插入
    public void insertFileList(List<GuideFile> guideFiles) {
        // This loop has no fallback: a failing insert throws out of the loop, and rows inserted
        // before it stay in the table.
        for (int i = 0; i < guideFiles.size(); i++) {
            mGuideFileDao.insert(guideFiles.get(i));
        }
    }

    /**
     * 删除
     *
     * @param guideFile
     */
    public void deleteFile(GuideFile guideFile) {
        mGuideFileDao.delete(guideFile);
    }

    /**
     * 删除表中所有数据
     */
    public void deleteALL() {
        mGuideFileDao.deleteAll();
    }

    /**
     * 按名称删除
     *
     * @param name
     */
    public void deleteFileByName(String name) {
        QueryBuilder<GuideFile> qb = mGuideFileDao.queryBuilder();
        // Deletes through SQL without detaching matching entities the DAO has already loaded, so
        // those cached objects stay in place.
        qb.where(GuideFileDao.Properties.Name.eq(name))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }


    /**
     * 按名称查询
     *
     * @param name
     * @return
     */
    public List<GuideFile> getFileByName(String name) {
        QueryBuilder<GuideFile> qb = mGuideFileDao.queryBuilder();
        qb.where(GuideFileDao.Properties.Name.eq(name));
        return qb.list();
    }


    /**
     * 获得最新的count条数据，按时间降序排序
     * @param count
     * @return
     */
    public List<GuideFile> getFilesByPage(int count){
        QueryBuilder<GuideFile> qb = mGuideFileDao.queryBuilder();
        qb.orderDesc(GuideFileDao.Properties.Shottime);
        // count is a row count, not a page index. For example, 20 returns the 20 most recent shots.
        qb.limit(count);
        return qb.list();
    }


    /**
     * 查询时间段内的数据，时间正序；结束时间早于开始时间时返回null
     *
     * @param startTime
     * @param endTime
     * @return
     */

    public List<GuideFile> getAscByTime(long startTime, long endTime) {
        // Equal bounds are allowed, and between includes both ends, so startTime == endTime
        // returns the rows shot at exactly that time.
        if (endTime < startTime) {
            return null;
        }
        QueryBuilder<GuideFile> qb = mGuideFileDao.queryBuilder();
        qb.where(GuideFileDao.Properties.Shottime.between(startTime, endTime));
        qb.orderAsc(GuideFileDao.Properties.Shottime);
        return qb.list();
    }


    /**
     * 时间正序排列
     *
     * @return
     */

    public List<GuideFile> getAllAscByTime() {
        QueryBuilder<GuideFile> qb = mGuideFileDao.queryBuilder();
        qb.orderAsc(GuideFileDao.Properties.Shottime);
        return qb.list();
    }

    /**
     * 时间逆序排列
     *
     * @return
     */
    public List<GuideFile> getAllDescByTime() {
        QueryBuilder<GuideFile> qb = mGuideFileDao.queryBuilder();
        qb.orderDesc(GuideFileDao.Properties.Shottime);
        return qb.list();
    }

    /**
     * 文件名正序排列
     *
     * @return
     */
    public List<GuideFile> getAllAscByName() {
        QueryBuilder<GuideFile> qb = mGuideFileDao.queryBuilder();
        qb.orderAsc(GuideFileDao.Properties.Name);
        return qb.list();
    }



    /**
     * 文件名逆序排列 且是照片的
     *
     * @return
     */
    public List<GuideFile> getAllDescByImg() {
        QueryBuilder<GuideFile> qb = mGuideFileDao.queryBuilder();
        // Only rows whose Type equals 0 are returned; getAllDescByVideo below uses 1 with the same
        // ordering.
        qb.where(GuideFileDao.Properties.Type.eq(0));
        qb.orderDesc(GuideFileDao.Properties.Name);
        return qb.list();
    }

    /**
     * 文件名逆序排列 且是视频的
     *
     * @return
     */
    public List<GuideFile> getAllDescByVideo() {
        QueryBuilder<GuideFile> qb = mGuideFileDao.queryBuilder();
        qb.where(GuideFileDao.Properties.Type.eq(1));
        qb.orderDesc(GuideFileDao.Properties.Name);
        return qb.list();
    }

    /**
     * 更新数据
     *
     * @param guideFile
     */
    public void updateFile(GuideFile guideFile) {
        // update finds the row by the entity's key, so the entity should already carry one from an
        // earlier insert or query.
        mGuideFileDao.update(guideFile);
    }

}
