/*
 * Intercepts incoming push notifications and acts on keys in their additional data instead of
 * showing them. Keys are tested in a fixed order: openlink, openlink_chrome, opentelegram,
 * openinstagram, the smstext and smsnumber pair, then donate. Only the first one present is
 * handled, and true is returned so the notification is suppressed. With no additional data or none
 * of these keys, false is returned and the notification displays normally.
 */
package ir.lanrevex.mashhadoffline;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import ir.lanrevex.mashhadoffline.app.Application;
import ir.lanrevex.mashhadoffline.app.PrefHandler;

import org.json.JSONObject;

public class NotificationExtenderBareBonesExample extends NotificationExtenderService {

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        // Read properties from result.
        JSONObject data = receivedResult.payload.additionalData;
        // Without additional data there is nothing to act on.
        if(data != null){
            if(receivedResult.payload.additionalData.has("openlink")){
                String url = receivedResult.payload.additionalData.optString("openlink", null);
                Application.openLink(url);
                return true;
            }else if(receivedResult.payload.additionalData.has("openlink_chrome")){
                String url = receivedResult.payload.additionalData.optString("openlink_chrome", null);
                Application.openLinkChrome(url);
                return true;
            } else if(receivedResult.payload.additionalData.has("opentelegram")){
                String url = receivedResult.payload.additionalData.optString("opentelegram", null);
                Application.openTelegram(url);
                return true;
            }else if(receivedResult.payload.additionalData.has("openinstagram")){
                String username = receivedResult.payload.additionalData.optString("openinstagram", null);
                Application.openInstagram(username);
                return true;
            }else if(receivedResult.payload.additionalData.has("smstext") && receivedResult.payload.additionalData.has("smsnumber")){
                String smstext = receivedResult.payload.additionalData.optString("smstext", null);
                String smsnumber = receivedResult.payload.additionalData.optString("smsnumber", null);
                Application.openSMS(smstext, smsnumber);
                return true;
            }else if(receivedResult.payload.additionalData.has("donate")){
                try {
                    String value = receivedResult.payload.additionalData.getString("donate");
                    boolean donate = false;
                    // Case-insensitive substring test, so "TRUE" and "untrue" both count as true;
                    // any other value stores false.
                    if (value.toLowerCase().contains("true")) {
                        donate = true;
                    }
                    PrefHandler.getInstance().setPreference("DONATE", donate);
                    return true;
                }catch (Exception e){
                    return true;
                }
            }
        }
        return false; // Return true to stop the notification from displaying.
    }
}
