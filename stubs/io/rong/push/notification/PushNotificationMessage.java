// Stand-in for the RongCloud push message (io.rong.push.notification.PushNotificationMessage).
package io.rong.push.notification;

public class PushNotificationMessage {

    private String objectName;

    public String getObjectName() {
        return objectName;
    }
}
