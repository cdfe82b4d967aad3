/*
 * Builds one DAO of each type for a session from the master's configs, each with an identity scope
 * of the requested type. It registers them by entity class so the session's generic insert, load
 * and query methods find the right DAO.
 */
package com.dorritix.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.dorritix.model.NotifyMessageBean;
import com.dorritix.model.WebAppData;

/**
 * Holds the DAOs of one session (written by hand in greenDAO 3.2.2's generated form).
 */
public class DaoSession extends AbstractDaoSession {

    private final WebAppDataDao webAppDataDao;
    private final NotifyMessageBeanDao notifyMessageBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // clone leaves the master's shared config untouched, so each session gets its own identity
        // scope; get gives null, and the call fails, if the class wasn't registered in DaoMaster.
        DaoConfig webAppDataDaoConfig = daoConfigMap.get(WebAppDataDao.class).clone();
        webAppDataDaoConfig.initIdentityScope(type);

        DaoConfig notifyMessageBeanDaoConfig = daoConfigMap.get(NotifyMessageBeanDao.class).clone();
        notifyMessageBeanDaoConfig.initIdentityScope(type);

        webAppDataDao = new WebAppDataDao(webAppDataDaoConfig, this);
        notifyMessageBeanDao = new NotifyMessageBeanDao(notifyMessageBeanDaoConfig, this);

        registerDao(WebAppData.class, webAppDataDao);
        registerDao(NotifyMessageBean.class, notifyMessageBeanDao);
    }

    public WebAppDataDao getWebAppDataDao() {
        return webAppDataDao;
    }

    public NotifyMessageBeanDao getNotifyMessageBeanDao() {
        return notifyMessageBeanDao;
    }
}
