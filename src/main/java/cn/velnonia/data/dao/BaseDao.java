/*
 * Declares one shared lock object that implementing DAOs synchronize their database work on.
 */
package cn.velnonia.data.dao;

public interface BaseDao {
    /**
     * 数据访问锁 用于确保多线程访问的安全
     */
    public static final byte[] _writeLock = new byte[0];
}
