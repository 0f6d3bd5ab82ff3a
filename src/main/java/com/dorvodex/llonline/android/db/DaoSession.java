/*
 * greenDAO session for the User and UserToken entities. The constructor clones each DAO's config
 * from the given map, gives the clone the requested identity-scope type, builds the DAO on it and
 * registers it by entity class; clear empties both caches, and the getters return the same two DAO
 * instances each time.
 */
package com.dorvodex.llonline.android.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig userDaoConfig;
    private final DaoConfig userTokenDaoConfig;

    private final UserDao userDao;
    private final UserTokenDao userTokenDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from the config stored in the shared
        // map; a map without a UserDao entry throws NullPointerException here.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        userTokenDaoConfig = daoConfigMap.get(UserTokenDao.class).clone();
        userTokenDaoConfig.initIdentityScope(type);

        userDao = new UserDao(userDaoConfig, this);
        userTokenDao = new UserTokenDao(userTokenDaoConfig, this);

        registerDao(User.class, userDao);
        registerDao(UserToken.class, userTokenDao);
    }
    
    public void clear() {
        userDaoConfig.getIdentityScope().clear();
        userTokenDaoConfig.getIdentityScope().clear();
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public UserTokenDao getUserTokenDao() {
        return userTokenDao;
    }

}
