/*
 * Downloads a file into StoragePaths.apkDir, shows progress in a status-bar notification, and then
 * opens the file with the package installer. download stores the url and file name in fields,
 * creates or reuses a Notification keyed by url, and starts the request. The callback turns
 * progress into handler messages, which run on the thread that created this object. Message 0
 * shows a failure toast, message 1 redraws the notification with a percentage and sends message 2
 * at 100 percent, and message 2 removes the notification and launches the install intent. Because
 * fileUrl and fileName are single fields, the handler always works on the most recent download
 * call.
 */
package com.syrilio.android.client.ui.account;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.config.StoragePaths;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.FileCallback;
import com.syrilio.android.client.utils.ToastUtils;

import java.io.File;
import java.util.HashMap;

public class FileDownLoader
{
    private Context context;
    private String fileUrl;                             // 文件下载地址
    private String fileName;                            // 下载到本地的文件名
    private NotificationManager notificationManager;    // 系统Notification管理器
    /**
     * Keyed by download url; buildNotification adds an entry and message 2 removes it.
     */
    private HashMap<String, Notification> notifications = new HashMap<String, Notification>();

    public FileDownLoader(Context context)
    {
        this.context = context;
    }

    /**
     * 下载文件
     */
    public void download(String url, String filename)
    {
        fileUrl = url;
        fileName = filename;
        // The returned value is ignored; the call only registers the notification before any
        // progress arrives.
        buildNotification(fileUrl);

        OkHttpClientManager.getBuilder().url(fileUrl)   //准备下载的url
                .build().enqueue(new FileCallback(StoragePaths.apkDir, filename) {
            @Override
            public void onFailure(Call call, Exception e) {
                // Any failure becomes message 0, which shows a failure toast.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(File file) {

            }

            @Override
            public void inProgress(float progress, long total) {
                Message msg = handler.obtainMessage();
                msg.what = 1;
                // Progress is a fraction scaled to a whole percent by truncation, so 0.456 becomes
                // 45.
                int value = (int)(100*progress);
                msg.arg1 = value;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 获取下载对应的Notification，没有则新建
     *
     * @param url 下载地址
     * @return 需下载弹出的Notification
     */
    private Notification buildNotification(String url)
    {
        Notification n = null;
        // Looks up by url, so repeated progress updates reuse one Notification object and do not
        // create new ones.
        if (notifications.get(url) == null)
        {
            n = new Notification();
            n.icon = android.R.drawable.stat_sys_download;
            n.when = System.currentTimeMillis();
            n.defaults = Notification.DEFAULT_LIGHTS;
            // Tapping the notification reopens the class of the context passed to the constructor.
            Intent in = new Intent(context.getApplicationContext(), context.getClass());
            n.contentIntent = PendingIntent.getActivity(context,
                    0,
                    in,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notifications.put(url, n);

        }
        else
        {
            n = notifications.get(url);
        }

        return n;
    }

    /**
     * 后台下载时listener会根据进度发送信息给handler
     * handler接受到信息后更新notification界面
     */
    Handler handler = new Handler()
    {
        @Override
        public synchronized void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
            if(msg == null)
                return;
            switch (msg.what) {
                case 0:
                    ToastUtils.showToast(context, context.getString(R.string.fail_download));
                    break;
                case 1:

                    // The manager is fetched on the first progress message, so message 2 before
                    // any progress skips the cancel below.
                    if(notificationManager==null)
                    {
                        notificationManager = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                    }

                    Notification n = buildNotification(fileUrl);
                    // The notification body is rebuilt from the common_load_view layout on every
                    // update.
                    RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.common_load_view);
                    views.setTextViewText(R.id.down_title,fileName);
                    views.setTextViewText(R.id.tvProcess,"已下载" + msg.arg1 + "%");
                    views.setProgressBar(R.id.pbDownload,100,msg.arg1, false);

                    n.contentView = views;
                    // The id is fileUrl.hashCode(), the same id used to cancel, so each update
                    // replaces the same entry.
                    notificationManager.notify(fileUrl.hashCode(), n);

                    // At 100 percent or more the handler posts message 2 to itself, and it runs
                    // after this message finishes.
                    if(msg.arg1 >= 100)
                    {
                        sendEmptyMessage(2);
                    }

                    break;
                case 2:

                    // Only cancels when a manager exists and this url still has an entry, so a
                    // second message 2 skips the cancel.
                    if (notificationManager != null && notifications.get(fileUrl) != null)
                    {
                        notificationManager.cancel(fileUrl.hashCode());
                        notifications.remove(fileUrl);
                    }
                    ToastUtils.showToast(context, context.getString(R.string.success_download));


                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Builds the path from apkDir, the platform separator and fileName, which
                    // matches where FileCallback wrote the file.
                    intent.setDataAndType(Uri.fromFile(new File(StoragePaths.apkDir + File.separator + fileName)), "application/vnd.android.package-archive");
                    context.startActivity(intent);

                    break;

                //下载空间不足
                case 3:
                // Codes 3 and 4 share one toast.
                case 4:
                    ToastUtils.showToast(context, "下载空间不足");
                    break;
                default:
                    break;
            }
        }

    };
}
