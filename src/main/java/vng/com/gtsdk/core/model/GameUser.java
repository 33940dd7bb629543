/*
 * Holds the three ids in public, mutable fields, which the constructor sets in the order user,
 * server, role.
 */
package vng.com.gtsdk.core.model;

/** The player's role in the game: user, server and role ids. */
public class GameUser {
    public String userId, serverId, roleId;

    public GameUser(String userId, String serverId, String roleId) {
        this.userId = userId;
        this.serverId = serverId;
        this.roleId = roleId;
    }
}
