/*
 * Describes a POST to serviceUri plus /log/userlog whose JSON body records a time, an integer
 * position and a city id; the time is kept as epoch milliseconds and only formatted when the body
 * is built.
 */
package cn.renletix.android.net;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志上传的参数
 */
public class LogParams extends AbstractRequestParams {
	
	private static final String requestUri = "/log/userlog";
	
	private long time = 0;
	private int lon = 0;
	private int lat = 0;
	private int cityId = 0;

	public LogParams(String clientId, long time, int lon, int lat, int cityId) {
		super(clientId);
		this.time = time;
		this.lon = lon;
		this.lat = lat;
		this.cityId = cityId;
	}

	@Override
	public int getRequestType() {
		return POST;
	}

	@Override
	public String getUri() {
		return serviceUri + requestUri;
	}

	/**
	 * Returns null if the JSON or entity construction throws, after printing the trace.
	 */
	@Override
	public HttpEntity getEntity() {
		StringEntity entity = null;
		JSONObject json = new JSONObject();
		try {
			Date d = new Date(time);
			// A new SimpleDateFormat is made on each call; the text uses the device's default time
			// zone and 24-hour hours, so 2 pm shows as 14.
			json.put("logintime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(d));
			json.put("longitude", lon);
			json.put("latitude", lat);
			json.put("cityid", cityId);
			// No charset is given, so the library default applies, unlike the UTF-8 entities
			// elsewhere; the body holds only numbers and the date text.
			entity = new StringEntity(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return entity;
	}

}
