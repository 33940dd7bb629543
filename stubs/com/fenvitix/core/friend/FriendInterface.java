package com.fenvitix.core.friend;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.friend.INTLFriendReqInfo;

/** Stand-in for the INTL SDK core, the host program that loads the com.fenvitix plug-ins (not rebuilt here): what a friend (sharing) plug-in offers. */
public interface FriendInterface {
    boolean needChannelUid(INTLBaseParams params, INTLFriendReqInfo reqInfo);

    boolean isBackendSupported(INTLBaseParams params, int type);

    void share(INTLBaseParams params, INTLFriendReqInfo reqInfo);

    void sendMessage(INTLBaseParams params, INTLFriendReqInfo reqInfo);

    void queryFriends(INTLBaseParams params, int start, int limit, boolean isGame);
}
