/*
 * Builds a POST search request for deals: the search area code goes into the query string, while
 * keyword, city and coordinates travel as a JSON body. The caller picks the area with LIST_SEARCH
 * or MAP_SEARCH. getUri and getEntity both read fields that are set once in the constructor and
 * never change afterwards, so either method can be called in any order and more than once.
 */
package cn.renletix.android.net;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取团购信息
 */
public class SearchParams extends AbstractRequestParams {
    /** 列表搜索*/
    public static final int LIST_SEARCH = 1;
    /** 地图搜索*/
    public static final int MAP_SEARCH = 2;
    /** 请求地址格式*/
    private static final String requestUri = "/search/deals?in=%1$d";
    /** 搜索区域*/
    private int searchIn = 0;
    /** 关键字*/
    private String keyword = "";
    /** 城市ID*/
    private int cityId = 0;
    /** 经度*/
    private int lon = 0;
    /** 纬度*/
    private int lat = 0;
    
    /**
     * 构造方法
     * @param clientId - 客户端ID
     * @param searchIn - 搜索区域
     * @param keyword - 关键字
     * @param cityId - 城市ID
     * @param lon - 经度
     * @param lat - 纬度
     */
    public SearchParams(String clientId, int searchIn, String keyword, int cityId, int lon, int lat)
    {
        super(clientId);
        this.searchIn = searchIn;
        this.keyword = keyword;
        this.cityId = cityId;
        this.lon = lon;
        this.lat = lat;
    }

    @Override
    public int getRequestType() {
        // 实体请求方式
        return POST;
    }

    @Override
    public String getUri() {
        // searchIn fills the in= query parameter, so MAP_SEARCH gives a path ending in
        // /search/deals?in=2.
        return String.format("http://www.deals.example:8080/service/api" + requestUri, searchIn);
    }

    @Override
    public HttpEntity getEntity() {
        // Stays null if building the JSON or the entity throws, because both exceptions are caught
        // and only printed, so callers receive null rather than an exception.
        HttpEntity entity = null;
        // 创建JSON对象
        JSONObject json = new JSONObject();
        // lon and lat are int fields, so they appear in the body as JSON integers.
        try {
            // 写入关键字
            json.put("dealsname", keyword);
            // 写入城市ID
            json.put("cityid", cityId);
            // 写入经度
            json.put("lon", lon);
            // 写入纬度
            json.put("lat", lat);

            // 默认使用UTF-8编码
            entity = new StringEntity(json.toString(), HTTP.UTF_8);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return entity;
    }
    
}
