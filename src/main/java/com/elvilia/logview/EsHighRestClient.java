/*
 * Queries Elasticsearch daily log indices over HTTP and turns matching documents into display
 * strings. Each search method builds its index list with getIndices, opens the shared restClient
 * through getClient, wraps it in a RestHighLevelClient, runs one search and closes the client in a
 * finally block, so the next call reconnects. logType picks the field names: "filebeat" reads
 * @timestamp and message, anything else reads time (timestamp for the id lookup) and log.
 * getContentById feeds a single-document lookup into fromDayToDay to return the lines around one
 * entry, with that entry marked by subResult.
 */
package com.elvilia.logview;

import com.elvilia.logview.exception.ParamersException;
import com.elvilia.logview.utils.DateUtils;
import com.elvilia.logview.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpHost;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchScrollRequest;
import org.elasticsearch.action.support.IndicesOptions;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.common.unit.TimeValue;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description: 操作ES
 */
public class EsHighRestClient {
	private static final Logger log = LoggerFactory.getLogger(EsHighRestClient.class);
	/**
	 * getAll, getOneDay and fullSearch pass this as the highlight id; subResult marks a hit only
	 * when its document id equals this value.
	 */
	public static final String HIGHLIGHTID="00000000";
	private String hostIp;
	private int port;
	// 区分日志来源 fluentd filebeat
	private String logType;
	
	/**
	 * getClient creates this lazily and close sets it back to null, so it holds a live client only
	 * for the span of one search call.
	 */
	private RestClient restClient;

	public EsHighRestClient(String hostIp, int port) {
		this.hostIp = hostIp;
		this.port = port;
		// The two-argument form defaults to the fluentd field layout (time and log).
		this.logType="fluentd";
	}

	public EsHighRestClient(String hostIp, int port, String logType) {
		this.hostIp = hostIp;
		this.port = port;
		this.logType = logType;
	}

	/**
	 * Returns null when indexName is null, date fails DateUtils.isFormatDate, or the lookup finds
	 * nothing; otherwise returns the lines from one minute before to one minute after the entry,
	 * with the entry itself bracketed.
	 */
	public ArrayList<String> getContentById(String id, String indexName, String date,int size){
		log.info("查询指定日志上下文   ，id :"+id+" indexName :"+indexName+" size :"+size);	
		 // 指定index和date 查询指定日志上下文
        String time = null ;
        if(indexName == null){
        	return null;
        }
        if (!DateUtils.isFormatDate(date)) {
			return null;
		}
        // 查询指定日志的时间戳
		if(this.logType.equals("filebeat")) {
			// The dashes in the date become dots to match the daily index names, so prefix app
			// with yyyy-MM-dd searches only app-yyyy.MM.dd.
			time = getFieldContent(id, indexName + "-" + date.replace("-", "."), "@timestamp");
		}else {
			time = getFieldContent(id, indexName + "-" + date.replace("-", "."), "timestamp");
		}
		if(time == null){
        	return null;
        }
    
		// 计算 开始时间、结束时间、开始日志的ID
		time = DateUtils.getSpanString(time,"MINUTE",-1);
		// Splitting at "T" needs the date before the T and the clock time after it; the pieces go
		// to fromDayToDay as separate date and time arguments.
		String dateFrom= time.split("T")[0];
		String timeTo=DateUtils.getSpanString(time,"MINUTE",2);
        // Passing id as highLightId makes subResult wrap the original entry in arrows among its
        // neighbours.
        return fromDayToDay(0, size, indexName, dateFrom, time.split("T")[1], timeTo.split("T")[0], timeTo.split("T")[1], id);
	}
	
	/**
	 * Finds the first document whose id field equals id and returns the given field as a string,
	 * or null when nothing matches or the search throws IOException.
	 */
	private String getFieldContent(String id,String indexName,String field) {
		String result = null;
        this.getClient();
        RestHighLevelClient highClient = new RestHighLevelClient(restClient);
        //定义查询器
		SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
		sourceBuilder.query(QueryBuilders.termQuery("id", id));
        sourceBuilder.timeout(new TimeValue(60, TimeUnit.SECONDS));
        //创建搜索请求对象
        SearchRequest searchRequest = new SearchRequest(indexName);
        //设置请求体，包括了查询条件及查询结果的分页信息
        searchRequest.source(sourceBuilder);
        try {
            //3:调用客户端对象的searh方法进行查询
            SearchResponse searchResponse =highClient.search(searchRequest);
            //获取匹配到的记录
            SearchHits hits = searchResponse.getHits();
            // Only the first hit is read; if several documents share the id, the rest are ignored.
            if(hits.totalHits > 0){
            	SearchHit hit = hits.getAt(0);
                //将匹配到的文档以map的格式展现
                Map<String, Object> sourceAsMap = hit.getSourceAsMap();
                 result = sourceAsMap.get(field).toString();
            }else{
            	return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }finally {
            // This runs on every exit, including the early null return, so the client is closed
            // each time.
            this.close();
		}
		return result;
	}
	
	/**
	 * A size of -1 means the 10000 maximum; a size outside -1..10000, a null index or empty
	 * content returns null, and fromDate and endDate choose the daily indices to search.
	 */
	public ArrayList<String> fullSearch(int size, String indexName, String content,String fromDate,String endDate){
		log.info("查询内容，全文检索！ size : " + size + "  indexName :" + indexName + " content :" + content);
        // 参数设置
		if (size < -1 || size > 10000) {
			return null;
		}
		if (size == -1) {
			size = 10000;
		}
		if (indexName == null) {
			return null;
		}
		if (content == null || "".equals(content)) {
			return null;
		}
		indexName = this.getIndices(indexName,DateUtils.getDatesFromDay(fromDate, endDate));
        SearchRequest searchRequest = new SearchRequest(indexName);
        this.getClient();
        RestHighLevelClient highClient = new RestHighLevelClient(restClient);
	    //创建查询条件对象
		SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
		// 依据日志来源选择匹配字段
		if(this.logType.equals("filebeat")) {
			sourceBuilder.query(QueryBuilders.matchQuery("message", content));
		}else {
			sourceBuilder.query(QueryBuilders.matchQuery("log", content));
		}
		// 指定索引可操作选项
		IndicesOptions ido = IndicesOptions.fromOptions(true, true, true, false);
		searchRequest.indicesOptions(ido);
        sourceBuilder.size(size);
        sourceBuilder.timeout(new TimeValue(60, TimeUnit.SECONDS));
        
        //创建搜索请求对象
        searchRequest.source(sourceBuilder);
        ArrayList<String> lists = new ArrayList<String>();
        try {
            //3:调用客户端对象的searh方法进行查询
            SearchResponse searchResponse =highClient.search(searchRequest);
            //获取匹配到的记录
            SearchHits hits = searchResponse.getHits();
            //遍历结果列表
            for (SearchHit hit : hits.getHits()) {
				String result = subResult(hit, HIGHLIGHTID);
				// Blank results are dropped, so the list can be shorter than the number of hits.
				if (result != null && !"".equals(result.trim())) {
					lists.add(result);    
				}
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }finally {
            this.close();
		}
		return lists;
	}
	
	/**
	 * All prefix-* documents are counted first because one search here returns at most 10000 hits;
	 * the count is capped at that and cast to int for fromDayToDay.
	 */
	public ArrayList<String> getAll(String indexName) {
		long size = getIndexSize(indexName,null,null);
		if (size > 10000) {
			return fromDayToDay(0, 10000, indexName, null, null, null, null,HIGHLIGHTID);
		}
		return fromDayToDay(0, (int)size, indexName, null, null, null, null,HIGHLIGHTID);

	}

	/**
	 * Searches the single day fromDate from beginTime on; endTime is null, so
	 * DateUtils.parseEndTime gets only the date for the upper bound.
	 */
	public ArrayList<String> getOneDay(int size, String indexName, String fromDate, String beginTime) {
        return fromDayToDay(0, size, indexName, fromDate, beginTime, fromDate,null,HIGHLIGHTID);
	}

	/**
	 * Unlike fullSearch, bad paging values throw ParamersException instead of returning null; an
	 * IOException still returns null.
	 */
	public ArrayList<String> fromDayToDay(int from, int size, String indexName, String fromDate, String beginTime, String endDate, String endTime,String highLightId) {
		log.info("依据时间查询！  from :" + from + " size : " + size + " indexName :" + indexName + " beginTime :"
				+ beginTime + " endTime:" + endTime+" highLightId :"+highLightId);
        // 参数设置
		if (from > 10000 || size > 10000 || size < -1) {
			throw new ParamersException("日志数据起始位置过大或显示条数过多，重新设置参数！");
		}
		if (size == -1) {
			size = 10000;
		}
		indexName = this.getIndices(indexName,DateUtils.getDatesFromDay(fromDate, endDate));
		// 日期转换
		Date dateBegin = DateUtils.parseBeginTime(fromDate, beginTime);
		Date dateEnd = DateUtils.parseEndTime(endDate, endTime);
        this.getClient();
        RestHighLevelClient highClient = new RestHighLevelClient(restClient);
        // 创建SearcHRequest
        SearchRequest searchRequest = new SearchRequest(indexName);
        //创建SearcHSourceBuilder,用于构建查询条件 
        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        // 设定查询条件
        BoolQueryBuilder bqb = new BoolQueryBuilder();
		if(this.logType.equals("filebeat")) {
			if (dateBegin != null) {
				// The lower bound is a must clause and the upper bound a filter; both restrict the
				// hits, which are sorted ascending by the same time field.
				bqb.must(QueryBuilders.rangeQuery("@timestamp").gte(dateBegin));
			}
			if (dateEnd != null) {
				bqb.filter(QueryBuilders.rangeQuery("@timestamp").lte(dateEnd));
			}
			searchSourceBuilder.sort("@timestamp", SortOrder.ASC);
		}else {
			if (dateBegin != null) {
				bqb.must(QueryBuilders.rangeQuery("time").gte(dateBegin));
			}
			if (dateEnd != null) {
				bqb.filter(QueryBuilders.rangeQuery("time").lte(dateEnd));
			}
			searchSourceBuilder.sort("time", SortOrder.ASC);
		}
        // 指定索引可操作选项
        IndicesOptions ido = IndicesOptions.fromOptions(true, true, true,
    			false);
        searchRequest.indicesOptions(ido);
		searchSourceBuilder.query(bqb);
		// from and size page through the sorted hits, and the check above limits each to 10000.
		searchSourceBuilder.from(from);
        searchSourceBuilder.size(size);
        searchSourceBuilder.timeout(new TimeValue(60, TimeUnit.SECONDS));
        searchRequest.source(searchSourceBuilder);
        ArrayList<String> lists = new ArrayList<String>();
        try {
            //3:调用客户端对象的searh方法进行查询
            SearchResponse searchResponse = highClient.search(searchRequest);
            //获取匹配到的记录
            SearchHits hits = searchResponse.getHits();
            //遍历结果列表
            for (SearchHit hit : hits.getHits()) {
				String result = subResult(hit, highLightId);
				if (result != null && !"".equals(result.trim())) {
					lists.add(result);
				}
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }finally {
            this.close();
		}
		return lists;
	}

	/**
	 * Counts the hits over the daily indices between fromDate and endDate, or over prefix-* when
	 * the range yields no suffix; returns 0 if the search throws IOException.
	 */
	public long getIndexSize(String indexName,String fromDate,String endDate) {
        this.getClient();
        RestHighLevelClient highClient = new RestHighLevelClient(restClient);
        // 创建SearcHRequest
        indexName = this.getIndices(indexName,DateUtils.getDatesFromDay(fromDate, endDate));
        SearchRequest searchRequest = new SearchRequest(indexName);
        //创建SearcHSourceBuilder,用于构建查询条件 
        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
		// An empty source builder matches every document, so the total is the index size.
		searchRequest.source(searchSourceBuilder);
        try {
            //3:调用客户端对象的searh方法进行查询
            SearchResponse searchResponse = highClient.search(searchRequest);
            //获取匹配到的记录
            SearchHits hits = searchResponse.getHits();
            return hits.getTotalHits();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            this.close();
		}
		return 0;
	}
	
	/**
	 * 拼接检索的索引名称
	 * 
	 * @param indexPrefix
	 * @param suffix
	 * @return
	 */
	private String getIndices(String indexPrefix, String suffix) {
		// Builds the comma-separated index list: each yyyy-MM-dd suffix becomes prefix-yyyy.MM.dd,
		// a null suffix gives prefix-*, and the trailing comma is cut off when there are several
		// dates.
		if (indexPrefix == null) {
			return null;
		}
		if (suffix == null) {
			return indexPrefix + "-" + "*";
		}
		if (suffix.contains(",")) {
			String[] dates = suffix.split(",");
			StringBuilder sb = new StringBuilder();
			for (String s : dates) {
				sb.append(indexPrefix + "-" + s.replace("-", ".") + ",");
			}
			return sb.substring(0, sb.length() - 1);
		} else {
			return indexPrefix + "-" + suffix.replace("-", ".");
		}

	}

	/**
	 * 结果滚动显示
	 */
	@Deprecated
	public void srollSearch(int size, String scrollId,String indexName,String field,String content) {
		if (size < 0) {
			throw new ParamersException("显示条数不能为负数，重新设置参数！");
		}
		this.getClient();
		RestHighLevelClient highClient = new RestHighLevelClient(restClient);
		SearchResponse searchResponse = null;
        try {
        	// A null scrollId starts a new scroll kept alive for one minute, filtered by a match
        	// on field when one is given; otherwise the given scroll continues with a 30-second
        	// keep-alive.
        	if (scrollId == null) {
                //创建搜索请求对象
                SearchRequest searchRequest = new SearchRequest(indexName);
                //创建SearcHSourceBuilder,用于构建查询条件 
                SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
                // 设定查询条件
                if(field != null && !"".equals(field)) {
                	searchSourceBuilder.query(QueryBuilders.matchQuery(field, content));
                }
                // 设置每次返回的结果大小
                searchSourceBuilder.size(size);
                searchRequest.source(searchSourceBuilder);
	            //指定scroll搜索
	            searchRequest.scroll(TimeValue.timeValueMinutes(1L));
	            //3:调用客户端对象的searh方法进行查询
	            searchResponse = highClient.search(searchRequest);
			} else {
				//构建一个scroll查询
				SearchScrollRequest scrollRequest = new SearchScrollRequest(scrollId);
				scrollRequest.scroll(TimeValue.timeValueSeconds(30));
				searchResponse = highClient.searchScroll(scrollRequest);
	            //读取本次查询的scrollId
	            scrollId = searchResponse.getScrollId();
			}
            //获取匹配到的记录
            SearchHits hits = searchResponse.getHits();
            //遍历结果列表
            for (SearchHit hit : hits.getHits()) {
                //将匹配到的文档以map的格式展现
            	if(!hit.getSource().containsKey("message")) {
            		// Documents without a message field are skipped; the rest are printed to
            		// standard output, not returned.
            		continue;
            	}
                Map<String, Object> sourceAsMap = hit.getSourceAsMap();
                String result = sourceAsMap.get("message").toString();
                result=StringUtils.sub(result,8);
                System.out.println(result);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            this.close();
		}
	}

	// 截取日志内容，并标记需要高亮的日志
	private String subResult(SearchHit hit, String highLightId) {
		// Filebeat text comes from message and all other text from log, and both pass through
		// StringUtils.sub with 8; a hit whose document id equals highLightId is wrapped in arrow
		// markers.
		String result = null;
		if(this.logType.equals("filebeat")) {
			result = StringUtils.sub(hit.getSourceAsMap().get("message").toString(),8);
			if(hit.getId().equals(highLightId)) {
				result=" ----->> "+result+" <<------- ";
			}
		}else {
			result = StringUtils.sub(hit.getSourceAsMap().get("log").toString(),8);
			if(hit.getId().equals(highLightId)) {
				result=" ----->> "+result+" <<------- ";
			}
		}
		return result;	
	}

	// 获取客户端对象
	private void getClient() {
		// The client is reused only while close has not run; after that the next call builds a new
		// one for hostIp and port.
		if (restClient == null) {
			HttpHost host = new HttpHost(hostIp, port);
			restClient = RestClient.builder(host).build();
		}
	}

	// 关闭客户端对象，下次使用时重新创建
	private void close() {
		try {
			if (restClient != null) {
				restClient.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Set to null in finally so that even a failed close makes getClient build a new
			// client.
			restClient = null;
		}
	}

}
