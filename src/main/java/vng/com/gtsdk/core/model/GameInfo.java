/*
 * Parses the game's SDK settings from a JSON object into public fields; missing strings become ""
 * through optString, and absent country or language objects leave their empty defaults. When
 * gameVersion is empty the installed package's versionName is used, which needs Utils' activity
 * set.
 */
package vng.com.gtsdk.core.model;

import org.json.JSONObject;

import vng.com.gtsdk.core.helper.Utils;

/** The game's SDK settings, from assets/GTSDK.json. */
public class GameInfo {
    public String appsFlyerDevKey, gameID, gameVersion, aiHelpAppKey, aiHelpDomain, aiHelpAppId, secrectKey;
    /** The SDK server, without a trailing "/". */
    public String rootURL;
    public Country country = new Country();
    public Language language = new Language();

    public static class Country {
        public String name = "", country_code = "", country_login = "";

        @Override
        public String toString() {
            // Only the code, so GameInfo.toString shows just that.
            return country_code;
        }
    }

    public static class Language {
        public String Default = "";
    }

    public GameInfo(JSONObject json) {
        appsFlyerDevKey = json.optString("appsFlyerDevKey");
        gameID = json.optString("gameID");
        gameVersion = json.optString("gameVersion");
        aiHelpAppKey = json.optString("aiHelpAppKey");
        aiHelpDomain = json.optString("aiHelpDomain");
        aiHelpAppId = json.optString("aiHelpAppId");
        secrectKey = json.optString("secrectKey");
        // Strips every trailing slash: "a/b//" becomes "a/b", so callers append paths starting
        // with "/".
        rootURL = json.optString("rootURL").replaceAll("/+$", "");
        JSONObject c = json.optJSONObject("country");
        if (c != null) {
            country.name = c.optString("name");
            country.country_code = c.optString("country_code");
            country.country_login = c.optString("country_login");
        }
        JSONObject l = json.optJSONObject("language");
        if (l != null) {
            language.Default = l.optString("Default");
        }
        // Falls back to the installed versionName; if the lookup fails the version stays "".
        if (gameVersion.isEmpty()) {
            try {
                gameVersion = Utils.getActivity().getPackageManager().getPackageInfo(Utils.getActivity().getPackageName(), 0).versionName;
            } catch (Exception e) {
                gameVersion = "";
            }
        }
    }

    @Override
    public String toString() {
        // Prints ids, server, country code and default language; the key fields are left out.
        return "GameInfo{gameID=" + gameID + ", gameVersion=" + gameVersion + ", rootURL=" + rootURL + ", country=" + country
                + ", language=" + language.Default + ", aiHelpAppId=" + aiHelpAppId + "}";
    }
}
