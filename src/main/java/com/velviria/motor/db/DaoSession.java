/*
 * Builds one Database's per-session set of DAOs. For each of the 11 entity types it clones the
 * master's DaoConfig, gives the copy an identity scope of the requested type, creates the DAO on
 * it and registers the DAO under its entity class. Because the configs are cloned, each session
 * has its own entity cache, and clearing one session leaves others untouched. The getters expose
 * the DAOs created here, and clear empties every cache.
 */
package com.velviria.motor.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * One cloned config per DAO, each holding that DAO's identity scope, which clear() empties.
     */
    private final DaoConfig bikeDaoConfig;
    private final DaoConfig pointDaoConfig;
    private final DaoConfig rechargeAmountDaoConfig;
    private final DaoConfig rideDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig accountDaoConfig;
    private final DaoConfig couponDaoConfig;
    private final DaoConfig stationDaoConfig;
    private final DaoConfig searchDaoConfig;
    private final DaoConfig levelDaoConfig;
    private final DaoConfig transactionDaoConfig;

    /**
     * Each DAO is created once per session and returned by the getters below; CouponDBUtil and
     * LevelDBUtil reach their DAOs this way.
     */
    private final BikeDao bikeDao;
    private final PointDao pointDao;
    private final RechargeAmountDao rechargeAmountDao;
    private final RideDao rideDao;
    private final UserDao userDao;
    private final AccountDao accountDao;
    private final CouponDao couponDao;
    private final StationDao stationDao;
    private final SearchDao searchDao;
    private final LevelDao levelDao;
    private final TransactionDao transactionDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Hands db to the base session before any config or DAO is built.
        super(db);

        // clone() leaves the shared master map untouched, and initIdentityScope attaches a fresh
        // scope of the given type. If a DAO class was not registered in DaoMaster, get returns
        // null and clone throws a NullPointerException.
        bikeDaoConfig = daoConfigMap.get(BikeDao.class).clone();
        bikeDaoConfig.initIdentityScope(type);

        pointDaoConfig = daoConfigMap.get(PointDao.class).clone();
        pointDaoConfig.initIdentityScope(type);

        rechargeAmountDaoConfig = daoConfigMap.get(RechargeAmountDao.class).clone();
        rechargeAmountDaoConfig.initIdentityScope(type);

        rideDaoConfig = daoConfigMap.get(RideDao.class).clone();
        rideDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        accountDaoConfig = daoConfigMap.get(AccountDao.class).clone();
        accountDaoConfig.initIdentityScope(type);

        couponDaoConfig = daoConfigMap.get(CouponDao.class).clone();
        couponDaoConfig.initIdentityScope(type);

        stationDaoConfig = daoConfigMap.get(StationDao.class).clone();
        stationDaoConfig.initIdentityScope(type);

        searchDaoConfig = daoConfigMap.get(SearchDao.class).clone();
        searchDaoConfig.initIdentityScope(type);

        levelDaoConfig = daoConfigMap.get(LevelDao.class).clone();
        levelDaoConfig.initIdentityScope(type);

        transactionDaoConfig = daoConfigMap.get(TransactionDao.class).clone();
        transactionDaoConfig.initIdentityScope(type);

        // The configs must be ready by this point, since each DAO takes its scope from its config.
        // Passing this ties every DAO to its session.
        bikeDao = new BikeDao(bikeDaoConfig, this);
        pointDao = new PointDao(pointDaoConfig, this);
        rechargeAmountDao = new RechargeAmountDao(rechargeAmountDaoConfig, this);
        rideDao = new RideDao(rideDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        accountDao = new AccountDao(accountDaoConfig, this);
        couponDao = new CouponDao(couponDaoConfig, this);
        stationDao = new StationDao(stationDaoConfig, this);
        searchDao = new SearchDao(searchDaoConfig, this);
        levelDao = new LevelDao(levelDaoConfig, this);
        transactionDao = new TransactionDao(transactionDaoConfig, this);

        // Registering under the entity class lets the base session route generic calls to the
        // right DAO; for example, inserting a Coupon object goes to couponDao.
        registerDao(Bike.class, bikeDao);
        registerDao(Point.class, pointDao);
        registerDao(RechargeAmount.class, rechargeAmountDao);
        registerDao(Ride.class, rideDao);
        registerDao(User.class, userDao);
        registerDao(Account.class, accountDao);
        registerDao(Coupon.class, couponDao);
        registerDao(Station.class, stationDao);
        registerDao(Search.class, searchDao);
        registerDao(Level.class, levelDao);
        registerDao(Transaction.class, transactionDao);
    }
    
    /**
     * Clearing drops cached entities so later loads in this session read from the database again;
     * no rows are deleted.
     */
    public void clear() {
        bikeDaoConfig.clearIdentityScope();
        pointDaoConfig.clearIdentityScope();
        rechargeAmountDaoConfig.clearIdentityScope();
        rideDaoConfig.clearIdentityScope();
        userDaoConfig.clearIdentityScope();
        accountDaoConfig.clearIdentityScope();
        couponDaoConfig.clearIdentityScope();
        stationDaoConfig.clearIdentityScope();
        searchDaoConfig.clearIdentityScope();
        levelDaoConfig.clearIdentityScope();
        transactionDaoConfig.clearIdentityScope();
    }

    public BikeDao getBikeDao() {
        return bikeDao;
    }

    public PointDao getPointDao() {
        return pointDao;
    }

    public RechargeAmountDao getRechargeAmountDao() {
        return rechargeAmountDao;
    }

    public RideDao getRideDao() {
        return rideDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public AccountDao getAccountDao() {
        return accountDao;
    }

    /**
     * Returns the same CouponDao for the whole life of the session, so repeated calls share its
     * cache.
     */
    public CouponDao getCouponDao() {
        return couponDao;
    }

    public StationDao getStationDao() {
        return stationDao;
    }

    public SearchDao getSearchDao() {
        return searchDao;
    }

    public LevelDao getLevelDao() {
        return levelDao;
    }

    public TransactionDao getTransactionDao() {
        return transactionDao;
    }
}
