package com.elvilia.logview.service;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;

/**
 * 日志查询远程接口
 */
public interface LogService extends Remote {

    /**
     * 返回某一条数据上下分多个数条的数据
     * @param id
     * @param indexName
     * @param timestamp
     * @return
     * @throws RemoteException
     */
    public ArrayList<String> getContextById(String id, String indexName, String timestamp) throws RemoteException;
    
    /**
     * 从起始天到截止天全文搜索
     * @param size
     * @param indexName
     * @param content
     * @param fromDate
     * @param endDate
     * @return
     * @throws RemoteException
     */
    public ArrayList<String> fullSearchFromDayToDay(int size, String indexName, String content, String fromDate, String endDate) throws RemoteException;
    
    /**
     * 全文搜索
     * @param size
     * @param indexName
     * @param content
     * @return
     * @throws RemoteException
     */
    public ArrayList<String> fullSearch(int size, String indexName, String content) throws RemoteException;
    
    /**
     * 某一日的所有日志分页显示
     * @param size
     * @param indexName
     * @param date
     * @param beginTime
     * @return
     * @throws RemoteException
     */
    public ArrayList<String> getOneDay(int size, String indexName, String date, String beginTime) throws RemoteException;
    
    /**
     * 获取该项目的所有日志
     * @param indexName
     * @return
     * @throws RemoteException
     */
    public ArrayList<String> getAll(String indexName) throws RemoteException;
    
    /**
     * 起始天到截至天时分页展示数据
     * @param from
     * @param size
     * @param indexName
     * @param fromDate
     * @param beginTime
     * @param endDate
     * @param endTime
     * @param highLightId
     * @return
     * @throws RemoteException
     */
    public ArrayList<String> formDayToDay(int from, int size, String indexName, String fromDate, String beginTime, String endDate, String endTime, String highLightId) throws RemoteException;
}
