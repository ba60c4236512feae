/*
 * Background worker that loads every bridge from the database and asks ShowNotification to
 * schedule alarms for each bridge marked as a favorite. Non-favorite bridges are skipped, and no
 * alarms are cancelled here.
 */
package ru.cynetro.bridge.utils.notifications;

import android.app.IntentService;
import android.content.Intent;

import java.util.ArrayList;

import ru.cynetro.bridge.db.DbHelper;
import ru.cynetro.bridge.io.model.Bridge;

public class NotificationService extends IntentService {

    public NotificationService() {
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DbHelper dbHelper = new DbHelper(this);
        ArrayList<Bridge> allBridges = dbHelper.getAllBridges();
        for (int i = 0; i < allBridges.size(); i++) {
            if (allBridges.get(i).isInFavorites) {
                ShowNotification notification = new ShowNotification();
                notification.createAlarm(this, allBridges.get(i));
            }
        }
    }
}
