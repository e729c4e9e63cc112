package com.galtaria.webserver.loginrelated;

/**
 * 单例管理器：destory 释放单例
 */
public interface IManager {
    void destory();
}
