/*
 * Describes a GET to serviceUri plus /city/list that does not send the client id: getHeaders
 * replaces the base headers with an Authorization value derived from the current date, plus the
 * Version header.
 */
package cn.renletix.android.net;

import cn.renletix.android.MainApplication;

import com.drarotro.android.util.MD5;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * 网络获取城市列表参数
 */
public class GetCityListParams extends AbstractRequestParams {

	private static final String requestUri = "/city/list";

	public GetCityListParams(String clientId) {
		super(clientId);
	}

	@Override
	public int getRequestType() {
		return GET;
	}

	@Override
	public String getUri() {
		return serviceUri + requestUri;
	}
	
	/**
	 * Unlike the base version, no Content-Type header is added and clientId is not used.
	 */
	@Override
	public List<Header> getHeaders() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		String formatDate = format.format(c.getTime());
		// The eight-digit yyyyMMdd string is parsed as an int and 17 is added by plain integer
		// addition, not calendar arithmetic, before the fixed prefix is put in front; the value
		// changes at midnight in the device's default time zone.
		String inputStr = "YOUR_AUTH_SALT" + (Integer.parseInt(formatDate) + 17);
		MD5 md5 = new MD5();
		String output = md5.encrypt(inputStr);
		headerList.add(new BasicHeader("Authorization", output));
		headerList.add(new BasicHeader("Version", String.valueOf(MainApplication.versionCode)));
		return headerList;
	}

}
