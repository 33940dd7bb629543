/*
 * Gives a read-only view of the role's fields. Every getter passes through text, so callers get an
 * empty string instead of null.
 */
package vng.com.gtsdk.core.model;

/** The player's role, shown with the user notification page. */
public class UserNotificationInfo {
    private String roleName, level, guild, serverId, roleId;

    /**
     * Maps null to an empty string and returns any other value unchanged.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    public String getRoleName() { return text(roleName); }
    public String getLevel() { return text(level); }
    public String getGuild() { return text(guild); }
    public String getServerId() { return text(serverId); }
    public String getRoleId() { return text(roleId); }
}
