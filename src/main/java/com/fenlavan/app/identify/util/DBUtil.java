/*
 * Wraps an xUtils DbManager for the database file healthy.db at schema version 7, offering save,
 * find, delete and update helpers for any annotated entity class. The constructor opens the
 * database, turning on write-ahead logging when it opens and dropping the InitConfig table on
 * upgrade; every helper then uses that one handle. Each helper catches DbException, prints it and
 * returns normally, so a failed query reads as null and a failed write is not reported to the
 * caller.
 */
package com.fenlavan.app.identify.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlavan.app.identify.entify.InitConfig;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DBUtil {
    private DbManager.DaoConfig daoConfig;
    DbManager db = null;

    public DBUtil() {
        daoConfig = new DbManager.DaoConfig()
                .setDbName("healthy.db")    //设置数据库名称
                .setDbVersion(7)  //设置数据库版本
                .setDbOpenListener(new DbManager.DbOpenListener() {
                    @Override
                    public void onDbOpened(DbManager db) {
                        // Write-ahead logging lets reads run alongside a write on other
                        // connections.
                        db.getDatabase().enableWriteAheadLogging();
                    }
                })   //开启数据库支持多线程操作，提升性能
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() { //设置数据库更新操作监听
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                        try {
                            // Only InitConfig is dropped when the version rises; other tables keep
                            // their rows.
                            db.dropTable(InitConfig.class);   //删除之前版本中的表
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                });

        try {
            // If opening fails, the error is only printed and db stays null.
            db = x.getDb(daoConfig);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * obj is used only for its runtime class: the JSON is turned into text and parsed into a new
     * instance of that class, which is then saved; obj itself is not stored.
     */
    public <T> void saveObjByJSON(JSONObject jsonObject, Object obj) {
        T object = (T) JSON.parseObject(jsonObject.toJSONString(), obj.getClass());
        try {
            db.save(object);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //插入数据库
    public void saveObj(Object obj) {
        try {
            db.save(obj);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //插入数据库
    public <T> void saveAllObj(List<T> entities) {
        try {
            // Saves one entity at a time with no transaction here; the first DbException ends the
            // loop, leaving earlier entities saved and later ones unsaved.
            for (Object obj : entities) {
                db.save(obj);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //查询单个
    public <T> Object findObj(Class<T> clz, String columnName, String op, Object value) {
        Object retObj = null;
        try {
            // Returns the first row where the condition holds, for example "id", "=", 3, or null
            // when no row matches or the query fails.
            retObj = db.selector(clz).where(columnName, op, value).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return retObj;
    }

    public <T> Object findById(Class<T> clz, Object idValue) {
        Object obj = null;
        try {
            obj = db.findById(clz, idValue);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return obj;
    }

    //查询表的全部数据
    public <T> List<T> findAll(Class<T> clz) {
        List<T> list = null;
        try {
            list = db.findAll(clz);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public <T> List<T> findAll(Class<T> clz, String columnName, String op, Object value) {
        List<T> list = null;
        try {
            // Same condition form as findObj but returns every matching row, or null on failure.
            list = db.selector(clz).where(columnName, op, value).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    //删除表的所有数据
    public <T> void deleteAll(Class<T> clz) {
        try {
            // Removes all rows of the table for clz; the table itself remains.
            db.delete(clz);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //删除指定条件的数据
    public <T> void deleteAll(Class<T> clz, String columnName, String op, Object value) {
        try {
            // Deletes only the rows matching the single condition built by WhereBuilder.
            db.delete(clz, WhereBuilder.b(columnName, op, value));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //删除一条数据
    public void deleteObj(Object entity) {
        try {
            db.delete(entity);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //更新一条数据
    public void updateObj(Object obj) {
        try {
            db.update(obj);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
