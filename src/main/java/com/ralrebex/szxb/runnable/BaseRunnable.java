package com.ralrebex.szxb.runnable;

/**
 * <p>请确保继承该接口的类能能响应线程开启后run方法被调用</p>
 *
 */
public interface BaseRunnable extends Runnable {

    /**
     * 从本地加载数据
     */
    public void loadLocal();

    /**
     * 从服务器加载数据
     */
    public void loadServer();
    
    /**
     * 将数据保存在本地
     */
    public void save();
}
