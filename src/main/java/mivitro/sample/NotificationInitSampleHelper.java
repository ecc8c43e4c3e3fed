package mivitro.sample;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.elberex.assist.MainApplication;
import com.elberex.assist.R;

/**
 * New-message notification: while chat messages are unread, a notification tells how many.
 */
public class NotificationInitSampleHelper {

	private static final String CHANNEL_ID = "chat";
	private static final int NOTIFICATION_ID = 1;

	private static IYWConversationService sService;

	/**
	 * Watches the current IM kit's conversations; calling it again for the same account adds nothing.
	 */
	public static void init() {
		final IYWConversationService service = LoginSampleHelper.getInstance().getIMKit().getConversationService();
		if (service == sService) {
			return;
		}
		sService = service;
		service.addTotalUnreadChangeListener(new IYWConversationUnreadChangeListener() {
			@Override
			public void onUnreadChange() {
				if (service != sService) {
					return;
				}
				Context context = MainApplication.GetAppContext();
				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				int count = service.getAllUnreadCount();
				if (count == 0) {
					manager.cancel(NOTIFICATION_ID);
					return;
				}
				if (Build.VERSION.SDK_INT >= 26) {
					manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
							context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
				}
				manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
						.setSmallIcon(android.R.drawable.stat_notify_chat)
						.setContentTitle(context.getString(R.string.app_name))
						.setContentText(count + "条未读消息")
						.setAutoCancel(true)
						.build());
			}
		});
	}
}
