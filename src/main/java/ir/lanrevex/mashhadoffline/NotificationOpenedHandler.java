/*
 * Reacts when the user opens a push notification by reading its additional data. A touched_smstext
 * key opens an SMS with that text and the touched_smsnumber value, which may be null. Otherwise a
 * touched_opentelegram key opens Telegram with its value. At most one action runs per open.
 */
package ir.lanrevex.mashhadoffline;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import ir.lanrevex.mashhadoffline.app.Application;

import org.json.JSONObject;

public class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
    // This fires when the notification is opened by the user
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        OSNotificationAction.ActionType actionType = result.action.type;
        JSONObject data = result.notification.payload.additionalData;
        if(data != null){
            // The null fallback turns a missing key into null, which the checks below use to
            // choose the action.
            String touched_smstext =data.optString("touched_smstext", null);
            if(touched_smstext != null){
                String smsnumber = data.optString("touched_smsnumber", null);
                Application.openSMS(touched_smstext, smsnumber);
                return;
            }else {
                String touched_opentelegram =data.optString("touched_opentelegram", null);
                if(touched_opentelegram != null){
                    Application.openTelegram(touched_opentelegram);
                    return;
                }
            }
        }
        if (actionType == OSNotificationAction.ActionType.ActionTaken) {
        }
    }
}
