/*
 * Serves log queries over RMI by forwarding each call to a newly built EsHighRestClient, so no
 * client state is kept between calls. The host and port come from ReadConfig when an instance is
 * constructed, and the log type when the class is initialized. ReadConfig.pramsInit must therefore
 * run first; otherwise those values are null and the port falls back to 9200. Most methods pass
 * their arguments straight through, while fullSearch, getContextById and getAllFromDay fill in
 * fixed values.
 */
package com.elvilia.logview.service.impl;

import com.elvilia.logview.EsHighRestClient;
import com.elvilia.logview.service.LogService;
import com.elvilia.logview.utils.ReadConfig;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;

public class LogServiceImpl extends UnicastRemoteObject implements LogService {

    private static final long serialVersionUID = -6135358587625137298L;

    /**
     * Read once at class initialization, so a later pramsInit call does not change it.
     */
    private static final String LOG_TYPE = ReadConfig.getString("log.type");

    private String ip;

    private int port;

    /**
     * The implicit UnicastRemoteObject super constructor exports this object, which is why
     * construction can throw RemoteException.
     */
    public LogServiceImpl() throws RemoteException {
        this.ip = ReadConfig.getString("es.ip");
        this.port = ReadConfig.getIntOfDef("es.port", 9200);
    }

    /**
     * 返回某一条数据上下分多个数条的数据
     */
    @Override
    public ArrayList<String> getContextById(String id, String indexName, String timestamp) {
        EsHighRestClient client = new EsHighRestClient(ip, port, LOG_TYPE);
        return client.getContentById(id, indexName, timestamp, 1000);
    }

    /**
     * 全文搜索
     */
    @Override
    public ArrayList<String> fullSearch(int size, String indexName, String content)
            throws RemoteException {
        // Same search with no date bounds: both dates are passed as null.
        return this.fullSearchFromDayToDay(size, indexName, content, null, null);
    }
    
    /**
     * 从起始天到截止天全文搜索
     */
    @Override
    public ArrayList<String> fullSearchFromDayToDay(int size, String indexName, String content, String fromDate, String endDate)
            throws RemoteException {
        EsHighRestClient client = new EsHighRestClient(ip, port, LOG_TYPE);
        return client.fullSearch(size, indexName, content, fromDate, endDate);
    }

    /**
     * 获取所有日志
     */
    @Override
    public ArrayList<String> getAll(String indexName) throws RemoteException {
        EsHighRestClient client = new EsHighRestClient(ip, port, LOG_TYPE);
        return client.getAll(indexName);
    }

    /**
     * 获取某天日志
     *
     * @param indexName
     * @param date
     * @return
     * @throws RemoteException
     */
    @Deprecated
    public ArrayList<String> getAllFromDay(String indexName, String date) throws RemoteException {
        EsHighRestClient client = new EsHighRestClient(ip, port, LOG_TYPE);
        long size = client.getIndexSize(indexName, date, null);
        // Counts the day's entries, then requests at most 10000 of them from offset 0. For
        // example, a count of 25000 fetches 10000 and a count of 300 fetches 300.
        if (size > 10000L) {
            return client.fromDayToDay(0, 10000, indexName, date, null, null, null, EsHighRestClient.HIGHLIGHTID);
        }
        // The cast cannot overflow here because size is at most 10000 on this path.
        return client.fromDayToDay(0, (int) size, indexName, date, null, null, null, EsHighRestClient.HIGHLIGHTID);
    }

    /**
     * 分页获取某天的日志
     *
     * @param size
     * @param indexName
     * @param date
     * @param beginTime
     * @return
     */
    @Override
    public ArrayList<String> getOneDay(int size, String indexName, String date, String beginTime) {
        EsHighRestClient client = new EsHighRestClient(ip, port, LOG_TYPE);
        return client.getOneDay(size, indexName, date, beginTime);
    }
    
    /**
     * 从第一天到最后一天的日志
     * @param from
     * @param size
     * @param indexName
     * @param fromDate
     * @param beginTime
     * @param endDate
     * @param endTime
     * @param highLightId
     * @return
     */
    @Override
    public ArrayList<String> formDayToDay(int from, int size, String indexName, String fromDate, String beginTime, String endDate, String endTime, String highLightId){
        EsHighRestClient client = new EsHighRestClient(ip, port, LOG_TYPE);
        return client.fromDayToDay(from, size, indexName, fromDate, beginTime, endDate, endTime, highLightId);
    }

}
