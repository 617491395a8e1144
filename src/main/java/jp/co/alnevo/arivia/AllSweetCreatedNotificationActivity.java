/*
 * Handles a broadcast by posting a notification whose title and text are picked at random from
 * numbered string resources. Tapping the notification opens DemoActivity as a launcher entry.
 */
package jp.co.alnevo.arivia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class AllSweetCreatedNotificationActivity extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Math.random() lies in [0,1), so the index is 1..12. For example, 0.7 gives 8.4, which
		// becomes 8 and then 9.
		int messageNum = (int)(Math.random() * 12.0d) + 1;
		int msgId = context.getResources().getIdentifier("main_notice_created_allsweet_message" + messageNum, "string", context.getPackageName());
		int titleNum = (int)(Math.random() * 6.0d) + 1;
		// Messages 8 through 12 always pair with title 6. Only messages 1 to 7 get a random title
		// from 1 to 6.
		if(messageNum >= 8){
			titleNum = 6;
		}
		int titleId = context.getResources().getIdentifier("main_notice_created_allsweet_title" + titleNum, "string", context.getPackageName());

		Intent demoIntent = new Intent(context, DemoActivity.class);
		demoIntent.setAction(Intent.ACTION_MAIN);
		demoIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		demoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates it in
		// place.
		PendingIntent pending = PendingIntent.getActivity(context, 0, demoIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentIntent(pending);
		builder.setTicker(context.getString(titleId));
		builder.setSmallIcon(R.drawable.ic_72);
		builder.setContentTitle(context.getString(titleId));
		builder.setContentText(context.getString(msgId));
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);

		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification note = builder.build();
		// Because the id is fixed at 0, each new notification replaces the previous one rather
		// than stacking.
		manager.notify(0, note);
	}

}
