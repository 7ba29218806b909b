/*
 * Holds the DAOs of one session. It clones the master's GuideFileDao config, gives the clone its
 * own identity scope, and registers the resulting DAO for GuideFile entities.
 */
package com.selvino.mobileir.mobileirparts.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig guideFileDaoConfig;

    private final GuideFileDao guideFileDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so this session's identity cache stays separate from other sessions built from
        // the same master.
        guideFileDaoConfig = daoConfigMap.get(GuideFileDao.class).clone();
        guideFileDaoConfig.initIdentityScope(type);

        guideFileDao = new GuideFileDao(guideFileDaoConfig, this);

        registerDao(GuideFile.class, guideFileDao);
    }

    public void clear() {
        // Drops the cached entities so later loads read fresh rows. The DAO itself stays usable.
        guideFileDaoConfig.clearIdentityScope();
    }

    public GuideFileDao getGuideFileDao() {
        return guideFileDao;
    }

}
