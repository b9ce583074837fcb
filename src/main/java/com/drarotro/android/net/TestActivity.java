/*
 * Sample activity that sets its layout, then sends a GET built from a nested params class with a
 * fixed URI, no headers and no entity. It prints the response body to standard output on a
 * background thread.
 */
package com.drarotro.android.net;

import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public class TestActivity extends Activity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        
        final Request request = new HttpRestRequest(new GetBaiduParams());
        
        // The request runs on its own thread so the blocking network call stays off the UI thread.
        Thread t = new Thread() {
        	
        	public void run() {
        		HttpResponse response = request.execute();
        		// execute() returns null on timeout or error: there is no page to print then.
        		if (response == null) {
        			return;
        		}
        		
        		try {
        			// Reads the whole entity into one string; a parse or read failure is printed
        			// and the thread ends.
        			String baiduPageContent = EntityUtils.toString(response.getEntity());
					System.out.println(baiduPageContent);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	};
        	
        };
        
        t.start();
        
    }
	
	class GetBaiduParams implements RequestParams {

		@Override
		public void onTimeout() {
			// Runs on the request thread when BasicRequest catches a ConnectTimeoutException,
			// before execute returns null.
			System.out.println("请求超时~！！！！");
		}

		@Override
		public String getUri() {
			return "http://www.baidu.com/";
		}

		@Override
		public List<Header> getHeaders() {
			return null;
		}

		@Override
		public HttpEntity getEntity() {
			return null;
		}

		@Override
		public int getRequestType() {
			return RequestParams.GET;
		}

	}
	
}
