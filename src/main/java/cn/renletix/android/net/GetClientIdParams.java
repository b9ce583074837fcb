/*
 * Describes the GET that requests a client id: the base receives an empty id and getHeaders sends
 * a date-derived Authorization value instead. The query carries the system type read from the
 * Context when getUri runs, the src value and the city id.
 */
package cn.renletix.android.net;

import android.content.Context;

import cn.renletix.android.MainApplication;

import com.drarotro.android.util.EnvironmentUtil;
import com.drarotro.android.util.MD5;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Get Client Id network request parameters
 */
public class GetClientIdParams extends AbstractRequestParams {
	
	/**
	 * An instance field, unlike the static paths elsewhere; %1$s and %2$s take strings while %3$d
	 * needs an int.
	 */
	private final String requestUri = "/clientid?clienttype=%1$s&src=%2$s&cityid=%3$d";
	private String src = "";
	private int cityId = 0;
	private Context context;

	public GetClientIdParams(Context context, String src, int cityId) {
		super("");
		
		this.context = context;
		this.src = src;
		this.cityId = cityId;
	}

	@Override
	public String getUri() {
		// Read on each call, so the Context must still be usable when the URI is built.
		String type = EnvironmentUtil.getSystemType(context);
		
		// For src abc and cityId 3 this gives /clientid?clienttype= followed by the system type,
		// then &src=abc&cityid=3, after serviceUri.
		return String.format(serviceUri + requestUri, type, src, cityId);
	}
	
	/**
	 * Same date-based Authorization scheme as GetCityListParams and GetVersionInfoParams, and
	 * likewise no Content-Type header.
	 */
	@Override
	public List<Header> getHeaders() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		String formatDate = format.format(c.getTime());
		String inputStr = "YOUR_AUTH_SALT" + (Integer.parseInt(formatDate) + 17);
		MD5 md5 = new MD5();
		String output = md5.encrypt(inputStr);
		headerList.add(new BasicHeader("Authorization", output));
		headerList.add(new BasicHeader("Version", String.valueOf(MainApplication.versionCode)));
		return headerList;
	}

	@Override
	public int getRequestType() {
		return GET;
	}

}
