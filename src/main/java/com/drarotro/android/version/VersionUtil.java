/*
 * Checks a server for a newer app version and prompts the user to update. A check starts through
 * one of the checkVersionUpdate overloads, which hand request parameters and a
 * VersionUpdateHandler to AsyncNetTaskRunner. The handler turns the response body into a Version
 * and compares it with the installed versionCode. If the server version is newer, the handler
 * shows a dialog that either opens VersionUpdateDialog or sends FINISH to every Handler of the
 * holder.
 */
package com.drarotro.android.version;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.drarotro.android.control.AsyncNetTaskRunner;
import com.drarotro.android.control.BasicNetHandlerTask;
import com.drarotro.android.model.IHandleHolder;
import com.drarotro.android.model.IHandler;
import com.drarotro.android.net.RequestParams;

import java.util.Collection;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * 检查是否有新版本
 */
public class VersionUtil {
    /**
     * Returns the installed package's versionCode, or -1 if the package manager cannot find this
     * package.
     */
    public static int getCurrentVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        int versionCode = -1;
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static void checkVersionUpdate(Context context,
                                          IHandleHolder handleHolder, String url) {
        // Wraps the bare URL in a GET request with no headers or body; without a showtoast flag,
        // no toast appears when the app is already current.
        AsyncNetTaskRunner.excuteTask(new VersionUpdateParams(url),
                new VersionUpdateHandler(context, handleHolder));
    }

    public static void checkVersionUpdate(Context context,
                                          IHandleHolder handleHolder, RequestParams requestParams, boolean showtoast) {
        AsyncNetTaskRunner.excuteTask(requestParams,
                new VersionUpdateHandler(context, handleHolder, showtoast));
    }

    public static void checkVersionUpdate(Context context,
                                          IHandleHolder handleHolder, RequestParams requestParams) {
        AsyncNetTaskRunner.excuteTask(requestParams,
                new VersionUpdateHandler(context, handleHolder));
    }

    /**
     * Receives the parsed Version on handleResult; context and handleHolder are set only by the
     * constructors and are used later by the dialog callbacks.
     */
    static class VersionUpdateHandler extends BasicNetHandlerTask<Version> {
        private boolean showToastIfNewest = false;

        VersionUpdateHandler(Context context, IHandleHolder handleHolder) {
            this.context = context;
            this.handleHolder = handleHolder;
        }

        VersionUpdateHandler(Context context, IHandleHolder handleHolder,
                             boolean showtoast) {
            this.context = context;
            this.handleHolder = handleHolder;
            this.showToastIfNewest = showtoast;
        }

        @Override
        public void preRequest() {
        }

        @Override
        public Version parseData(HttpResponse response) {
            String result = responseToString(response);

            // The whole response body is passed as one string, so Version does all field parsing.
            Version version = new Version(result);
            return version;
        }

        Context context;
        IHandleHolder handleHolder;

        @Override
        public void handleResult(final Version result) {
            int currentVersion = getCurrentVersion(context);
            
            // Computed before the dialog and kept final so the click listener can pass it to
            // VersionUpdateDialog.
            final boolean isForcedToUpdate =result.isForcedToUpdate(currentVersion);
            
            // Only the thousands part of each code is compared, so 2005 versus 2999 gives 2 and 2
            // and no prompt, while 2999 versus 3000 gives 2 and 3 and a prompt. A missing package
            // gives -1, which floors to -1, so any server id from 0 up prompts.
            if (Math.floor(currentVersion / 1000.0) < Math
                    .floor( result.id / 1000.0)) {
                // 显示有新版本的提示框
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                VersionUpdateDialog versionUpdateDialog = new VersionUpdateDialog(
                                        context, handleHolder,
                                        result.downloadPath,isForcedToUpdate);
                                versionUpdateDialog.show();
                            }
                        });
                
                builder.setNegativeButton("取消",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                        // Each handler gets a FINISH message so waiting callers learn that the
                        // user declined the update.
                        Collection<Handler> handles = handleHolder.getAllHandler();

                        // 通知所有 Handler 用户取消了更新
                        for (Handler h : handles) {
                            Message.obtain(h, IHandler.FINISH)
                                    .sendToTarget();
                        }
                    }});
                builder.setTitle("版本更新");
                builder.setMessage("更新说明：\n" + result.discription);
                // Back and outside touches cannot close the dialog, so the user must pick one of
                // the two buttons.
                builder.setCancelable(false);
                builder.show();
            } else {
                // When no update is needed, no message is sent to the holder's handlers; the toast
                // appears only if the caller asked for it.
                if (showToastIfNewest)
                    Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static class VersionUpdateParams implements RequestParams {
        private String mUrl = "";

        VersionUpdateParams(String url) {
            this.mUrl = url;
        }

        @Override
        public int getRequestType() {
            return GET;
        }

        @Override
        public List<Header> getHeaders() {
            // The request is a plain GET, so it has no extra headers and no body.
            return null;
        }

        @Override
        public HttpEntity getEntity() {
            return null;
        }

        @Override
        public String getUri() {
            return mUrl;
        }

		/**
		 * A timeout triggers no action here.
		 */
		@Override
		public void onTimeout() {
			
		}
    }
}
