/*
 * Polls the server's message list on a background Timer and raises a status-bar notification when
 * new messages appear. onStartCommand restarts the Timer, which waits 30 seconds and then runs
 * every 5 minutes; each run requests MESSAGES for the cached app code, parses the reply, compares
 * it with the list held by CachingManager and then replaces that list. The tab id and label from
 * the start intent are kept in fields and copied into the notification, so tapping it opens
 * MessageView for that tab.
 */
package com.prisalor.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.prisalor.layout.views.MessageView;
import com.prisalor.model.MessageItem;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.layout.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MessagesService extends Service {
	
	private Timer pushNotificationTimer;
	private long tabId = -1;
	private String tabLabel;
	/**
	 * 300,000 ms is 5 minutes between polls; 30,000 ms is 30 seconds before the first one.
	 */
	private final int PUSH_NOTIFICATIONS_PERIOD = 300000;
	private final int PUSH_NOTIFICATIONS_PERIOD_DELAY = 30000;

	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		MessagesService getService() {
			return MessagesService.this;
		}
	}

	/**
	 * A null intent, as the system passes when it restarts a sticky service, leaves the Timer and
	 * tab fields as they were. Reading the extras after scheduling is harmless because the first
	 * run comes 30 seconds later.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			startAppService();
			
			tabId = intent.getLongExtra(AppConstants.TAB_ID, -1);
			tabLabel = intent.getStringExtra(AppConstants.TAB_LABEL);
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (pushNotificationTimer != null) {
			pushNotificationTimer.cancel();
		}
	}

	/**
	 * Each call cancels the previous Timer and creates a fresh one, so repeated start commands
	 * keep one poller.
	 */
	private void startAppService() {
		if (pushNotificationTimer != null) {
			pushNotificationTimer.cancel();
		}
		pushNotificationTimer = new Timer();
		
		pushNotificationTimer.schedule(getUpdatePushNotifcationsTask(),
				PUSH_NOTIFICATIONS_PERIOD_DELAY, PUSH_NOTIFICATIONS_PERIOD);
	}

	private TimerTask getUpdatePushNotifcationsTask() {
		return new TimerTask() {
			@Override
			public void run() {
				// Catching Throwable keeps an exception in one poll from ending the Timer's
				// thread, which would stop all later polls.
				try {
					checkMessages();
				} catch (Throwable th) {
					th.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * The request is asynchronous; the comparison runs in the callback once the reply arrives.
	 */
	private void checkMessages() {
		AsyncCallback<String> callback = new AsyncCallback<String>() {

			@Override
			public void onResult(String result) {
				List<MessageItem> newItems = JsonParserUtils.parseMessages(result);
				List<MessageItem> previousItems = CachingManager.instance().getMessagesList();
				
				checkMessagesOnNew(newItems, previousItems);
			}
		};
		AppHttpUtils.executeGetRequest(AppConstants.MESSAGES +"?app_code="
				+ CachingManager.instance().getAppCode(), callback);
	}
	
	/**
	 * A null or empty new list does nothing and keeps the cache. With a cached list, the first new
	 * item that is not the "No messages" placeholder and not yet stored gives one notification,
	 * titled only when the list grew by exactly one (3 cached, 4 new), otherwise with empty text.
	 * Without a cached list, one real item is announced by title and two or more give one generic
	 * notification.
	 */
	private void checkMessagesOnNew(List<MessageItem> newList, List<MessageItem> oldList) {
		if (newList != null && newList.size() > 0) {
			System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! newList.size()"+newList.size());
			if (oldList != null && oldList.size() > 0) {
				System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! oldList.size()"+oldList.size());
				for (MessageItem item : newList) {
					if (item != null && 
							!item.getTitle().contains("No messages") && 
							!CachingManager.instance().isMessageStored(item)) {

						if (oldList.size() + 1 == newList.size()) {
							sendNotification(getString(R.string.push_notification_coming), item.getTitle());
						} else {
							sendNotification(getString(R.string.push_notification_coming), "");
						}
						
						break;
					}
				}
				CachingManager.instance().setMessagesList(newList);
			} else {
				CachingManager.instance().setMessagesList(newList);

				if (newList.size() == 1) {
					if (newList.get(0) != null && !newList.get(0).getTitle().contains("No messages")){
						sendNotification(getString(R.string.push_notification_coming), 
								newList.get(0) == null ? "" : newList.get(0).getTitle());
					}
				} else {
					sendNotification(getString(R.string.push_notification_coming), "");
				}
			}
		}
	}
    
    /**
     * The fixed id 1 makes each notification replace the previous one instead of stacking.
     */
    private void sendNotification(String title, String message) {
        int HELLO_ID = 1;

        Notification notification = getNotification(getApplicationContext(), 
        		R.drawable.icon_icon, title, message);
        
        NotificationManager mNotificationManager = (NotificationManager) 
        		getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

		mNotificationManager.notify(HELLO_ID, notification);
	}
    
    private Notification getNotification(Context context,
    		int Icon, String titleBar, String alertText){
        Notification n = new Notification(Icon, titleBar, System.currentTimeMillis());
        n.flags = Notification.FLAG_AUTO_CANCEL;
        
        Intent notificationIntent = new Intent(context, MessageView.class);
        notificationIntent.putExtra(AppConstants.TAB_ID, tabId);
        notificationIntent.putExtra(AppConstants.TAB_LABEL, tabLabel);
        
        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the current
        // tabId and tabLabel.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, 
	    		notificationIntent ,PendingIntent.FLAG_UPDATE_CURRENT);

        n = new Notification.Builder(context).setSmallIcon(Icon).setTicker(titleBar).setWhen(n.when)
                .setContentTitle(titleBar).setContentText(alertText).setContentIntent(contentIntent)
                .setAutoCancel(true).build();

        return n;
    }

}
