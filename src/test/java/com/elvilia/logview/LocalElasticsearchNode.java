/*
 * Starts an embedded Elasticsearch node with Netty4 transport and HTTP. It binds to the host and
 * port read from configuration and keeps its data under target/elasticsearch. Tests call start to
 * get a client, and main runs the node standalone.
 */
package com.elvilia.logview;

import com.elvilia.logview.utils.ReadConfig;

import java.util.Arrays;

import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.node.InternalSettingsPreparer;
import org.elasticsearch.node.Node;
import org.elasticsearch.transport.Netty4Plugin;

/**
 * 本地ES节点（真实的Elasticsearch 5.6.16），地址取自配置es.ip、es.port，数据在target下
 */
public class LocalElasticsearchNode {

    public static Node start() throws Exception {
        // Configuration must be loaded before getString and getIntOfDef are read.
        ReadConfig.pramsInit();
        Settings settings = Settings.builder()
                .put("cluster.name", "logview")
                .put("path.home", "target/elasticsearch")
                .put("transport.type", "netty4")
                .put("http.type", "netty4")
                .put("network.host", ReadConfig.getString("es.ip"))
                .put("http.port", ReadConfig.getIntOfDef("es.port", 9200))
                .build();
        // The empty anonymous subclass reaches the Node constructor that takes a plugin list,
        // which is how Netty4Plugin gets added.
        Node node = new Node(InternalSettingsPreparer.prepareEnvironment(settings, null), Arrays.asList(Netty4Plugin.class)) {};
        return node.start();
    }

    public static void main(String[] args) throws Exception {
        start();
        // 节点线程均为守护线程，main需等待
        Thread.currentThread().join();
    }
}
