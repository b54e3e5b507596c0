/*
 * Manual checks against a live log search server at a hard-coded host and port. Each test prints
 * what it gets instead of asserting, so a run passes unless a call throws. Most tests build
 * EsHighRestClient directly, one goes through LogServiceImpl, and two exercise date handling
 * without the server.
 */
package com.elvilia.logview.test;

import com.elvilia.logview.EsHighRestClient;
import com.elvilia.logview.service.impl.LogServiceImpl;
import com.elvilia.logview.utils.DateUtils;
import com.elvilia.logview.utils.ReadConfig;

import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;

public class SearchTest {
    
    @Test
    public void getDates(){
        String date = "2018-06-29";
        // The second argument is null, and the returned text is printed as is.
        String dates = DateUtils.getDatesFromDay(date, null);
        System.out.println(dates);
    }
    
    @Test
    public void testGetContextById(){
        EsHighRestClient client = new EsHighRestClient("192.168.1.81", 9200, "filebeat");
        // Passes only an id, with the index name and timestamp both null.
        ArrayList<String> searchByContent = client.getContentById("catalina-syq", null, null, 10);
        // An empty result prints 0, so a run with no hits still shows in the output.
        if (searchByContent.size() != 0) {
            System.out.println("size :" + searchByContent.size());
            for (String s : searchByContent) {
                System.out.println(s);
            }
        } else {
            System.out.println("0");
        }
    }

    @Test
    public void testFullSearch() {
        EsHighRestClient client = new EsHighRestClient("192.168.1.81", 9200, "filebeat");
        ArrayList<String> searchByContent = client.fullSearch(10, "docker1530598002673", "JVM", "2018-07-01", "2018-07-03");
        if (searchByContent.size() != 0) {
            for (String s : searchByContent) {
                System.out.println(s);
            }
        } else {
            System.out.println("0");
        }
    }

    @Test
    public void testGetOneDay() {
        EsHighRestClient client = new EsHighRestClient("192.168.1.81", 9200, "filebeat");
        ArrayList<String> lists = client.getOneDay(-1, "docker1530598002673", "2018-07-03", "06:00:00.012");
        if (lists.size() != 0) {
            System.out.println(lists.size());
        } else {
            System.out.println(0);
        }
    }

    @Test
    public void testGetAll() {
        EsHighRestClient client = new EsHighRestClient("192.168.1.81", 9200, "filebeat");
        ArrayList<String> lists = client.getAll("docker1530598002673");
        if (lists.size() != 0) {
            System.out.println(lists.size());
        } else {
            System.out.println(0);
        }
    }
    
    @Test
    public void getFormDayToDay() throws RemoteException {
        // Must come before creating LogServiceImpl, because its constructor and static log type
        // read the loaded configuration.
        ReadConfig.pramsInit();
        LogServiceImpl client = new LogServiceImpl();
        // Requests offset 0 and size 1000 over the date range, with no times and no highlight id.
        ArrayList<String> lists = client.formDayToDay(0, 1000, "docker1530598002673", "2018-07-01", null, "2018-07-02", null, null);
        if (lists.size() != 0) {
            System.out.println(lists.size());
        } else {
            System.out.println(0);
        }
    }

    @Test
    public void getSize() {
        EsHighRestClient client = new EsHighRestClient("192.168.1.81", 9200, "filebeat");
        long size = client.getIndexSize("catalina-syq", null, null);
        System.out.println(size);
    }

    @Test
    public void dateFormatTest() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        Date date;
        try {
            // The month has one digit against MM in the pattern. SimpleDateFormat still parses it
            // because a numeric field reads digits up to the next non-digit, so this prints the
            // date rather than the fallback text.
            date = sdf.parse("2018-6-24T12:21:20.000");
            System.out.println(date);
        } catch (ParseException e) {
            System.out.println("ooooo");
        }
    }
}
