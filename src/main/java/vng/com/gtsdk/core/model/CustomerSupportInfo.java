/*
 * Holds the player and request details for a customer-support contact. Every getter turns a null
 * field into "". Only userId and loginType are checked on set: a null or empty value goes to
 * Utils.throwException and is not stored.
 */
package vng.com.gtsdk.core.model;

import android.text.TextUtils;

import vng.com.gtsdk.core.helper.Utils;

public class CustomerSupportInfo extends ModelInfo {

    private String roleName;
    private String level;
    private String guild;
    private String serverId;
    private String content;
    private String userId;
    private String loginType;

    public String getRoleName() {
        return roleName == null ? "" : roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getLevel() {
        return level == null ? "" : level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getGuild() {
        return guild == null ? "" : guild;
    }

    public void setGuild(String guild) {
        this.guild = guild;
    }

    public String getServerId() {
        return serverId == null ? "" : serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getContent() {
        return content == null ? "" : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUserId() {
        return userId == null ? "" : userId;
    }

    /**
     * When the check fails, the field keeps its previous value. So a rejected first call leaves it
     * null, and getUserId then returns "".
     */
    public void setUserId(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            this.userId = userId;
        } else {
            Utils.throwException(new Exception(Utils.USER_INFO_EXCEPTION_MESSAGE));
        }
    }

    public String getLoginType() {
        return loginType == null ? "" : loginType;
    }

    /**
     * Same rule as setUserId: empty input never overwrites an earlier login type.
     */
    public void setLoginType(String loginType) {
        if (!TextUtils.isEmpty(loginType)) {
            this.loginType = loginType;
        } else {
            Utils.throwException(new Exception(Utils.USER_INFO_EXCEPTION_MESSAGE));
        }
    }
}
