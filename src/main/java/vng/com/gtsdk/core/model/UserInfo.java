/*
 * Represents the signed-in user, stored once per login type. save records the type as the last
 * login type and stores the model under a key built from that type. currentUser reads that type
 * back and loads the matching model. The JSON constructor and toJson convert between the stored
 * text and the fields, and the two must use the same keys.
 */
package vng.com.gtsdk.core.model;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.enums.Store;
import vng.com.gtsdk.core.helper.Utils;

public class UserInfo extends ModelInfo {

    /**
     * Indexed by the numeric type, from 0 ("Unknown") to 9. stringType throws
     * ArrayIndexOutOfBoundsException for any other value.
     */
    private static final String[] LoginTypes = {
            "Unknown",
            "FB",
            "ZL",
            "GG",
            "ZM",
            "GU",
            "Line",
            "AP",
            "EM",
            "CM"
    };
    public String userId;
    public String displayName;
    public String oauthen;
    public String sessionId;
    public int type;
    public double lastupdateSession;
    public String socialId;
    public String email;
    public String tokenForBusiness;
    public String token;
    public boolean map;
    public String sdkCountry;
    public Store store = Store.GOOGLE;

    /**
     * Finds the right record only after some user has been saved, because save is what writes
     * lastLoginType.
     */
    public static UserInfo currentUser() {
        int lastLoginType = Utils.loadInt("lastLoginType");
        return loadUserWithType(lastLoginType);
    }

    /**
     * For example, type 3 gives the key "GTUserInfo3". Each login type therefore keeps its own
     * stored user.
     */
    public static String keyWithType(int type) {
        return "GTUserInfo" + type;
    }

    public static String stringType(int type) {
        return LoginTypes[type];
    }

    public static UserInfo loadUserWithType(int type) {
        String key = keyWithType(type);
        Utils.printLog("----------- " + key);
        return Utils.loadModel(key, UserInfo.class);
    }

    private static void updateLastLoginType(int type) {
        Utils.saveInt(type, "lastLoginType");
    }

    /**
     * Parses nothing, so every field keeps its Java default, except store, which is GOOGLE.
     */
    public UserInfo() {
        super("{}");
    }

    /**
     * userId, displayName, sessionId, type and lastUpdateSession are required: a missing one makes
     * the getter throw, and the exception goes to Utils.throwException. The other keys fall back
     * to "", false or 0. The JSON keys "socialID" and "lastUpdateSession" differ in case from the
     * field names.
     */
    public UserInfo(String jsonString) {
        super(jsonString);
        JSONObject jObject;
        try {
            jObject = new JSONObject(jsonString);
            userId = jObject.getString("userId");
            displayName = jObject.getString("displayName");
            oauthen = jObject.optString("oauthen", "");
            sessionId = jObject.getString("sessionId");
            type = jObject.getInt("type");
            lastupdateSession = jObject.getDouble("lastUpdateSession");
            socialId = jObject.optString("socialID", "");
            email = jObject.optString("email", "");
            tokenForBusiness = jObject.optString("tokenForBusiness", "");
            token = jObject.optString("token", "");
            map = jObject.optBoolean("map", false);
            // store is kept as an enum ordinal. An out-of-range number throws inside the try, and
            // reordering Store's constants changes what saved users load as.
            store = Store.values()[jObject.optInt("store", 0)];
            sdkCountry = jObject.optString("sdkCountry", "");
        } catch (Exception e) {
            // Do not allow user contine with wrong format data
            Utils.throwException(e);
        }
    }

    public void logout() {
        // Users of type 5 keep their stored record after logout. Every other type has its record
        // removed.
        if (type != 5) {
            Utils.removeModel(keyWithType(type));
        }
    }

    public String getLoginType() {
        // Needs GTSDK.shared.gameInfo to be set. For example, type 1 gives "FB_" plus the
        // upper-cased country name.
        return stringType(type) + "_" + GTSDK.shared.gameInfo.country.name.toUpperCase();
    }

    public String getLoginCodeType() {
        return stringType(type) + "_" + GTSDK.shared.gameInfo.country.country_code.toUpperCase();
    }

    public void save() {
        // The last login type is recorded first, so currentUser finds this record by its key.
        updateLastLoginType(type);
        Utils.saveModel(this, keyWithType(type));
    }

    @Override
    public String toJson() {
        // Keys must stay in step with the JSON constructor. map is written as the string "true" or
        // "false", which optBoolean reads back as a boolean. Text values are quoted and escaped.
        return "{\"userId\":" + JSONObject.quote(userId) + ",\"displayName\":" + JSONObject.quote(displayName) + "," +
                "\"oauthen\":" + JSONObject.quote(oauthen) + ",\"sessionId\":" + JSONObject.quote(sessionId) + "," +
                "\"type\":" + type + ",\"lastUpdateSession\":" + lastupdateSession + "," +
                "\"socialID\":" + JSONObject.quote(socialId) + ", \"email\":" + JSONObject.quote(email) + ", \"tokenForBusiness\":" +
                JSONObject.quote(tokenForBusiness) + "," +
                "\"map\":\"" + (map ? "true" : "false") + "\",\"token\":" + JSONObject.quote(token) + ",\"sdkCountry\":" + JSONObject.quote(sdkCountry) + ",\"store\":" + store.ordinal() + "}";
    }


}
