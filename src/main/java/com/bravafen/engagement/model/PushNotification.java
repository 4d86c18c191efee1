/*
 * Models a push notification payload whose short JSON keys (r, a, c, collapse_key) are bound
 * through Gson's SerializedName annotations, and turns it into Bundle extras for the screen the
 * notification opens. The locKey string picks a NotificationType by a case-insensitive match
 * against the ID_ constants. That type names the string resource for the message and decides the
 * deep-link target. getBundleArguments copies the sender, the localization arguments and whichever
 * nested ring, app and circle sections are present into EXTRA_ keys, so readers of the Bundle must
 * expect null for any absent section.
 */
package com.bravafen.engagement.model;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;
import com.bravafen.engagement.R;
import com.bravafen.engagement.ui.mycircle.MyCircleActivity;
import com.bravafen.engagement.ui.savedrings.SavedRingsActivity;

import java.util.Arrays;

public class PushNotification {

    public static final String ID_RING_ADDED = "PUSH_USER_ADDED_RING";
    public static final String ID_NEW_COMMENT = "PUSH_FRIEND_COMMENTED_RING";
    public static final String ID_FRIEND_JOINED = "PUSH_FRIEND_JOINED_CIRCLE";
    public static final String ID_PHOTO_ADDED = "PUSH_USER_ADDED_RING_PHOTO";
    public static final String ID_RING_LIKED = "PUSH_FRIEND_LIKED_RING";
    public static final String ID_RING_PICKED = "PUSH_FRIEND_PICKED_RING";
    public static final String ID_USER_ENGAGED = "PUSH_FRIEND_ENGAGED";

    public static final String KEY_NEW_COMMENT = "new_comment";
    public static final String KEY_RING_ADDED = "USER_ADDED_RING";
    public static final String KEY_FRIEND_JOINED = "friend_joined";
    public static final String KEY_PHOTO_ADDED = "photo_added";
    public static final String KEY_RING_LIKED = "ring_liked";
    public static final String KEY_RING_PICKED = "ring_picked";
    public static final String KEY_USER_ENGAGED = "user_engaged";

    public static final String EXTRA_FROM = "push_extra_from";
    public static final String EXTRA_LOC_ARGS = "push_extra_loc_args";
    public static final String EXTRA_RING_UID = "push_extra_ring_uid";
    public static final String EXTRA_RING_SKU = "push_extra_ring_sku";
    public static final String EXTRA_RING_GROUP = "push_extra_ring_grp";

    public static final String EXTRA_APP_UID = "push_extra_uid";
    public static final String EXTRA_CIRCLE_ID = "push_extra_circle_id";

    public static final String EXTRA_DEEPLINK_CLASS = "push_extra_deeplink";

    /**
     * Each nested section is optional in the payload and stays null when its key is missing, which
     * is why getBundleArguments checks each one before reading it.
     */
    @SerializedName("r") public RingData ringData;
    @SerializedName("a") public AppData appData;
    @SerializedName("c") public CircleData circleData;
    public String from;
    public String locKey;
    public String[] locArgs;
    @SerializedName("collapse_key") public String collapseKey;

    private NotificationType type;

    /**
     * from and locArgs are copied without checks, so a null is stored under its key as a null
     * value. A null nested section is skipped entirely, so its keys are absent from the Bundle.
     */
    public Bundle getBundleArguments() {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_FROM, from);
        bundle.putStringArray(EXTRA_LOC_ARGS, locArgs);
        if (ringData != null) {
            bundle.putString(EXTRA_RING_UID, ringData.uid);
            bundle.putString(EXTRA_RING_SKU, ringData.sku);
            bundle.putString(EXTRA_RING_GROUP, ringData.group);
        }
        if (appData != null) {
            bundle.putString(EXTRA_APP_UID, appData.uid);
        }
        if (circleData != null) {
            bundle.putString(EXTRA_CIRCLE_ID, circleData.id);
        }

        //the deeplink target depends on the push notification type
        Class outClass = getNotificaitonType() == NotificationType.FRIEND_JOINED ? MyCircleActivity.class : SavedRingsActivity.class;
        // Only FRIEND_JOINED opens MyCircleActivity. Every other type, and the null type from an
        // unknown or missing locKey, opens SavedRingsActivity. The class is stored as its
        // canonical name String, not as a Class object.
        bundle.putString(EXTRA_DEEPLINK_CLASS, outClass.getCanonicalName());

        return bundle;
    }

    /**
     * Recomputed from locKey on every call, not cached. Returns null when locKey is null or
     * matches no ID_ constant.
     */
    public NotificationType getNotificaitonType() {
        return NotificationType.fromString(locKey);
    }

    /**
     * Each constant pairs the ID_ string sent as locKey with the string resource of the same name.
     */
    public enum NotificationType {
        NEW_COMMENT(ID_NEW_COMMENT, R.string.PUSH_FRIEND_COMMENTED_RING),
        RING_LIKED(ID_RING_LIKED, R.string.PUSH_FRIEND_LIKED_RING),
        FRIEND_JOINED(ID_FRIEND_JOINED, R.string.PUSH_FRIEND_JOINED_CIRCLE),
        PHOTO_ADDED(ID_PHOTO_ADDED, R.string.PUSH_USER_ADDED_RING_PHOTO),
        RING_PICKED(ID_RING_PICKED, R.string.PUSH_FRIEND_PICKED_RING),
        USER_ENGAGED(ID_USER_ENGAGED, R.string.PUSH_FRIEND_ENGAGED),
        RING_ADDED(ID_RING_ADDED, R.string.PUSH_USER_ADDED_RING);


        public final int resId;
        public final String key;

        NotificationType(String _key, int _resId) {
            this.key = _key;
            this.resId = _resId;
        }

        public String notificationKey() { return this.key;}

        /**
         * Scans every constant in declaration order, ignoring case: for example
         * push_friend_liked_ring yields RING_LIKED. A null key skips the scan and yields null, as
         * does a key that matches no constant.
         */
        public static NotificationType fromString(String notficationKey) {
            if (notficationKey != null) {
                for (NotificationType type : NotificationType.values()) {
                    if (notficationKey.equalsIgnoreCase(type.key)) {
                        return type;
                    }
                }
            }
            return null;
        }
    }

    public class RingData {
        public String uid;
        /**
         * The payload carries this field under the key grp.
         */
        @SerializedName("grp") public String group;
        public String sku;

        @Override
        public String toString() {
            return "RingData{" +
                    "uid=" + uid +
                    ", group='" + group + '\'' +
                    ", sku='" + sku + '\'' +
                    '}';
        }
    }

    public class AppData {
        public String uid;

        @Override
        public String toString() {
            return "AppData{" +
                    "uid=" + uid +
                    '}';
        }
    }

    public class CircleData {
        public String id;

        @Override
        public String toString() {
            return "CircleData{" +
                    "id=" + id +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "PushNotification{" +
                "type=" + type +
                ", ringData=" + ringData +
                ", appData=" + appData +
                ", circleData=" + circleData +
                ", from=" + from +
                ", locKey='" + locKey + '\'' +
                ", locArgs=" + Arrays.toString(locArgs) +
                ", collapseKey='" + collapseKey + '\'' +
                '}';
    }
}
