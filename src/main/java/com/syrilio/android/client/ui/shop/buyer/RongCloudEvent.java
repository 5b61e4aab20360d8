/*
 * Connects the app's chat to the RongCloud SDK and reacts to its events. init builds one shared
 * instance, which registers itself as user and group info provider and conversation listener and
 * registers the custom goods message type and its view provider. connect later installs that same
 * instance as the send listener once the token is accepted, so init must run before that success
 * callback. Incoming messages become a system notification titled with the sender's name from the
 * local user table; a missing entry starts fetchUserInfo, which loads name and avatar from the
 * server into the SDK cache and the table. Tapping an image message opens a full-screen preview
 * whose long press copies the cached file into a Download folder, using the static context
 * captured by init.
 */
package com.syrilio.android.client.ui.shop.buyer;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import okhttp3.Call;

import com.syrilio.android.client.R;
import com.syrilio.android.client.config.StoragePaths;
import com.syrilio.android.client.db.UserInfoDao;
import com.syrilio.android.client.okhttp.OkHttpClientManager;
import com.syrilio.android.client.okhttp.StringCallback;
import com.syrilio.android.client.utils.DisplayUtils;
import com.syrilio.android.client.utils.FileUtils;
import com.syrilio.android.client.utils.JsonUtils;
import com.syrilio.android.client.utils.LogUtils;
import com.syrilio.android.client.utils.StorageUtils;
import com.syrilio.android.client.utils.StringUtils;
import com.syrilio.android.client.utils.ToastUtils;
import com.syrilio.android.client.utils.UrlUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public final class RongCloudEvent extends PushMessageReceiver implements RongIM.ConversationBehaviorListener, RongIM.GroupInfoProvider,
		RongIM.OnSendMessageListener, RongIM.UserInfoProvider, RongIMClient.ConnectionStatusListener, RongIMClient.OnReceiveMessageListener {

	private final static String TAG = RongCloudEvent.class.getSimpleName();
	/**
	 * Set once by init and null until then, so getInstance and the connect success handler depend
	 * on init having run first.
	 */
	private static RongCloudEvent instance;
	/**
	 * Context passed to the first init call and shared by all instances; onReceived uses it for
	 * strings and the notification intent, and the image preview and saveImage use it for screen
	 * size and toasts.
	 */
	private static Context context;

	/**
	 * An instance made through this constructor registers no listeners and leaves the static
	 * context untouched; only the private constructor does that work.
	 */
	public RongCloudEvent() {
	}

	/**
	 * 初始化 RongCloud.
	 */
	public static void init(Context context) {

		// Double-checked locking: the outer test skips the lock once the instance exists, and the
		// inner test stops a thread that waited on the lock from building a second instance and
		// registering the listeners again.
		if (instance == null) {
			synchronized (RongCloudEvent.class) {
				if (instance == null) {
					instance = new RongCloudEvent(context);
				}
			}
		}
	}

	/**
	 * 获取RongCloud 实例。
	 *
	 * @return RongCloud.
	 */
	public static RongCloudEvent getInstance() {
		return instance;
	}

	/**
	 * 构造方法。
	 */
	private RongCloudEvent(Context context) {
		registerListeners();
		// Later init calls do nothing, so the context from the first call is the one every method
		// keeps using.
		RongCloudEvent.context = context;
	}

	/**
	 * 设置用户信息、群组信息提供者及会话界面监听，注册自定义商品消息。
	 */
	private void registerListeners() {

		// The second argument lets the SDK cache what getUserInfo returns, which is why
		// fetchUserInfo pushes fresh values with refreshUserInfoCache.
		RongIM.setUserInfoProvider(this, true); // 设置用户信息提供者。
		RongIM.setGroupInfoProvider(this, true); // 设置群组信息提供者。
		RongIM.setConversationBehaviorListener(this); // 设置会话界面操作的监听器。
		// Both the content class and its template provider are registered, so goods messages can
		// be decoded from received bytes and drawn as chat rows.
		RongIM.registerMessageType(RongGoodMessage.class);
		RongIM.registerMessageTemplate(new RongGoodMessageProvider());
	}

	/**
	 * Connects with a token for the current user; only on success does the shared instance become
	 * the send listener, so onSend and onSent run only after init and a successful connect.
	 */
	public static void connect(final String rongToken) {
		RongIM.connect(rongToken, new RongIMClient.ConnectCallback() {
			/**
			 * Token 错误
			 */
			@Override
			public void onTokenIncorrect() {
				LogUtils.logDebug("RongCloud", "onTokenIncorrect", "token rejected");
			}

			/**
			 * 连接融云成功
			 *
			 * @param userid 当前 token 对应的用户 id
			 */
			@Override
			public void onSuccess(String userid) {
				handleConnectSuccess(userid);
			}

			public void handleConnectSuccess(String userid) {
				LogUtils.logDebug("RongCloud", "onSuccess", userid);
				// Relies on init having set the shared instance before the connection succeeds.
				RongIM.getInstance().setSendMessageListener(RongCloudEvent.getInstance());
			}

			/**
			 * 连接融云失败
			 *
			 * @param errorCode 错误码
			 */
			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				LogUtils.logDebug("RongCloud", "onError", errorCode.toString());
			}
		});
	}

	@Override
	public boolean onNotificationMessageArrived(Context context, PushNotificationMessage pushNotificationMessage) {

		Intent in = new Intent();
		in.setAction(Intent.ACTION_VIEW);

		Uri uri = Uri.parse("rong://" + RongContext.getInstance().getPackageName()).buildUpon().appendPath("conversationlist").build();
		in.setData(uri);

		Log.d(TAG, "onPushMessageArrive-url:" + uri.toString());
		// With a fixed request code 0 and FLAG_UPDATE_CURRENT, each push updates the same pending
		// intent instead of creating a new one.
		int requestCode = 0;
		PendingIntent pintent = PendingIntent.getActivity(RongContext.getInstance(), requestCode, in, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification;

		notification = new Notification.Builder(RongContext.getInstance()).setLargeIcon(getAppIcon()).setSmallIcon(R.drawable.icon).setTicker("自定义 notification")
				.setContentTitle("自定义 title").setContentText("这是 Content:" + pushNotificationMessage.getObjectName()).setContentIntent(pintent).setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL).getNotification();
		NotificationManager manger = (NotificationManager) RongContext.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 0 is also used by onReceived, so each new notification replaces the one
		// shown before instead of stacking.
		manger.notify(0, notification);

		return true;
	}

	@Override
	public boolean onNotificationMessageClicked(Context context, PushNotificationMessage pushNotificationMessage) {

		return false;
	}

	/**
	 * Requires the app icon to load as a BitmapDrawable, since its bitmap is taken through a
	 * direct cast.
	 */
	private Bitmap getAppIcon() {
		return ((BitmapDrawable) RongContext.getInstance().getApplicationInfo().loadIcon(RongContext.getInstance().getPackageManager())).getBitmap();
	}

	@Override
	public boolean onReceived(Message message, int left) {

		MessageContent messageContent = message.getContent();

		// Stays empty for types not matched below, which gives a notification with a title but no
		// text.
		String notifyMessage = "";

		if (messageContent instanceof TextMessage) {
			TextMessage textMessage = (TextMessage) messageContent;
			Log.d(TAG, "onReceived-TextMessage:" + textMessage.getContent());

			notifyMessage = textMessage.getContent();

			if (textMessage.getContent().equals("11")) {
				Log.e(TAG, "---onReceived--111111--");
			}

		} else if (messageContent instanceof ImageMessage) {
			ImageMessage imageMessage = (ImageMessage) messageContent;
			Log.d(TAG, "onReceived-ImageMessage:" + imageMessage.getRemoteUri());

			notifyMessage = "收到一张图片消息";

		} else if (messageContent instanceof VoiceMessage) {
			VoiceMessage voiceMessage = (VoiceMessage) messageContent;
			Log.d(TAG, "onReceived-voiceMessage:" + voiceMessage.getUri().toString());

			notifyMessage = "收到一条语音消息";

		} else if (messageContent instanceof RichContentMessage) {
			RichContentMessage richContentMessage = (RichContentMessage) messageContent;
			Log.d(TAG, "onReceived-RichContentMessage:" + richContentMessage.getContent());

			notifyMessage = "收到一条消息";

		} else if (messageContent instanceof RongGoodMessage) {
			RongGoodMessage good = (RongGoodMessage) messageContent;
			Log.d(TAG, "onReceived-GoodMessage:" + good.getContent());

			notifyMessage = "收到一条商品消息";

		} else {
			Log.d(TAG, "onReceived-其他消息，自己来判断处理");
		}

		// Tapping the notification opens BuyerActivity; the intent is built from the context
		// captured by init.
		Intent in = new Intent(context, BuyerActivity.class);

		PendingIntent pIntent = PendingIntent.getActivity(RongContext.getInstance(), 0, in, PendingIntent.FLAG_UPDATE_CURRENT);

		// A miss here starts fetchUserInfo, so once the reply is stored, later messages from the
		// same sender carry the name.
		UserInfo userInfo = getUserInfo(message.getSenderUserId());
		// 本地尚无该用户信息时（正在请求），使用默认标题
		String title = userInfo == null ? "" : userInfo.getName();
		// An empty stored name falls back to the R.string.user_message text as well.
		if (StringUtils.isEmpty(title)) {
			title = context.getString(R.string.user_message);
		}

		Notification notification = new Notification.Builder(RongContext.getInstance())
		.setLargeIcon(getAppIcon()).setSmallIcon(R.drawable.icon).setTicker(title)
				.setContentTitle(title).setContentText(notifyMessage).setContentIntent(pIntent).setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL)
				.getNotification();
		NotificationManager manger = (NotificationManager) RongContext.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		manger.notify(0, notification);

		return false;
	}

	@Override
	public Message onSend(Message message) {

		// Returns the message unchanged, so every outgoing message is sent as built.
		return message;
	}

	@Override
	public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {

		// The failure branches only tell the causes apart and act on none; the logging below runs
		// for sent and failed messages alike.
		if (message.getSentStatus() == Message.SentStatus.FAILED) {

			if ((sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_CHATROOM)) {
				// 不在聊天室。
			} else if ((sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_DISCUSSION)) {
				// 不在讨论组。
			} else if ((sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_GROUP)) {
				// 不在群组。
			} else if ((sentMessageErrorCode == RongIM.SentMessageErrorCode.REJECTED_BY_BLACKLIST)) {
				// 你在他的黑名单中。
			}
		}

		MessageContent messageContent = message.getContent();

		if (messageContent instanceof TextMessage) {
			TextMessage textMessage = (TextMessage) messageContent;
			Log.d(TAG, "onSent-TextMessage:" + textMessage.getContent());
		} else if (messageContent instanceof ImageMessage) {
			ImageMessage imageMessage = (ImageMessage) messageContent;
			Log.d(TAG, "onSent-ImageMessage:" + imageMessage.getRemoteUri());
		} else if (messageContent instanceof VoiceMessage) {
			VoiceMessage voiceMessage = (VoiceMessage) messageContent;
			Log.d(TAG, "onSent-voiceMessage:" + voiceMessage.getUri().toString());
		} else if (messageContent instanceof RichContentMessage) {
			RichContentMessage richContentMessage = (RichContentMessage) messageContent;
			Log.d(TAG, "onSent-RichContentMessage:" + richContentMessage.getContent());
		} else if (messageContent instanceof RongGoodMessage) {
			RongGoodMessage good = (RongGoodMessage) messageContent;
			Log.d(TAG, "onSent-GoodMessage:" + good.getContent());
		} else {
			Log.d(TAG, "onSent-其他消息，自己来判断处理");
		}

		return false;
	}

	@Override
	public UserInfo getUserInfo(String rongUserId) {
		// Looks only in the local user table; on a miss it starts a network fetch but still
		// returns null now, so the user shows without profile data until the cache is refreshed.
		UserInfo info = new UserInfoDao().findUserInfo(rongUserId);
		if (info == null) {
			fetchUserInfo(rongUserId);
		}

		return info;
	}

	@Override
	public Group getGroupInfo(String groupId) {
		// No group info is provided; every group id yields null.
		return null;
	}

	@Override
	public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {
		Log.e(TAG, "----onUserPortraitClick");
		// Tapping an avatar fetches that user's profile again, so a changed name or photo reaches
		// the cache and the local table.
		fetchUserInfo(user.getUserId());

		return false;
	}

	@Override
	public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {
		Log.e(TAG, "----onUserPortraitLongClick");

		return true;
	}

	@Override
	public boolean onMessageClick(Context context, View view, Message message) {
		Log.e(TAG, "----onMessageClick");
		// Only image messages open the preview; other message clicks just log.
		if (message.getContent() instanceof ImageMessage) {
			showImageDialog(context, message);
		}

		return false;
	}

	@Override
	public boolean onMessageLinkClick(Context context, String link) {
		return false;
	}

	/**
	 * The preview fills the screen size taken from the static context; one tap closes it and a
	 * long press saves. The dialog is shown before its content is set and before the image loads,
	 * so it appears first and fills in when ImageLoader finishes.
	 */
	private void showImageDialog(Context context, Message message) {

		final ImageMessage content = (ImageMessage) message.getContent();

		final Dialog dialog = new Dialog(context, R.style.baseDialog);
		final ImageView img = new ImageView(context);
		ViewGroup.LayoutParams linearParams = new ViewGroup.LayoutParams(DisplayUtils.getScreenWidth(RongCloudEvent.context), DisplayUtils.getScreenHeight(RongCloudEvent.context));
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		dialog.show();
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ToastUtils.showToast(RongCloudEvent.context, "长按下载图片");
		img.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				saveImage(content);
				return false;
			}
		});
		dialog.setContentView(img, linearParams);

		// Loading through ImageLoader is what can place the file in its disk cache, which
		// saveImage reads from.
		ImageLoader.getInstance().displayImage(content.getRemoteUri().toString(), img);
	}

	/**
	 * 将已缓存的图片保存到下载目录
	 */
	private void saveImage(ImageMessage content) {
		try {
			File srcFile = ImageLoader.getInstance().getDiskCache().get(content.getRemoteUri().toString());
			if (srcFile == null) {
				ToastUtils.showToast(context, context.getString(R.string.fail_save));
				return;
			}
			if (StorageUtils.isExternalStorageMounted()) {
				String fileName = UrlUtils.toFileName(content.getRemoteUri().toString());
				File dstFile = new File(StoragePaths.baseDir + File.separator + "Download" + File.separator + fileName + ".jpg");
				// Creates the Download folder and an empty target file before the copy, while an
				// existing file is reused, so saving the same image again writes to the same name.
				if (!dstFile.exists() || !dstFile.getParentFile().exists()) {
					dstFile.getParentFile().mkdirs();
					dstFile.createNewFile();
				}
				if (FileUtils.copyFile(srcFile.getAbsolutePath(), dstFile.getAbsolutePath())) {
					ToastUtils.showToast(context, "已保存到相册");
				} else {
					ToastUtils.showToast(context, context.getString(R.string.fail_save));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			ToastUtils.showToast(context, context.getString(R.string.fail_save));
		}
	}

	@Override
	public boolean onMessageLongClick(Context context, View view, Message message) {
		Log.e(TAG, "----onMessageLongClick");
		return false;
	}

	@Override
	public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {

		Log.d(TAG, "onChanged:" + status);
		if (status.getMessage().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED.getMessage())) {

		}
	}

	/**
	 * 根据RongCloudId -- 获取用户信息
	 */
	public static void fetchUserInfo(final String rongCloudId) {
		OkHttpClientManager.getBuilder().addParam("rongUserId", rongCloudId).url("http://api.shop.example/system/im/user").build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				e.printStackTrace();
				LogUtils.logDebug(TAG, "onError", e.toString());
			}

			@Override
			public void onResponse(String content) {
				LogUtils.logDebug(TAG, "onSuccess", content);

				// Each step falls back to the default given, so a malformed or partial reply still
				// stores a UserInfo with an empty name and photo instead of throwing.
				JSONObject result = JsonUtils.parseJSONObject(content, new JSONObject());
				JSONObject data = JsonUtils.getJSONObject(result, "data", new JSONObject());
				String name = JsonUtils.getString(data, "userName", "");
				String photo = JsonUtils.getString(data, "headImg", "");
				UserInfo info = new UserInfo(rongCloudId, name, Uri.parse(photo));
				RongIM.getInstance().refreshUserInfoCache(info);

				UserInfoDao userInfoDao = new UserInfoDao();
				userInfoDao.saveUserInfo(info);

			}
		});
	}

}
