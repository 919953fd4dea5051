/*
 * Abstract life cycle for a logic unit: init, request and update data, then release.
 */
package com.belverel.preschool.utils;

/**
 * 业务逻辑的抽象类
 */
public abstract class ClsLogic {

    public abstract void init();

    // 请求数据
    public abstract void requestData();

    // 更新数据
    public abstract boolean updateData(boolean flag);

    public abstract void release();
}
