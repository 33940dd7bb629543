package com.fenvitix.api.friend;

/** Stand-in for the INTL SDK core, the host program that loads the com.fenvitix plug-ins (not rebuilt here): what to share or send. */
public class INTLFriendReqInfo {
    public int type_;
    public String image_path_ = "";
    public String media_path_ = "";
    public String link_ = "";

    @Override
    public String toString() {
        return "INTLFriendReqInfo{type_=" + type_ + ", image_path_=" + image_path_ + ", media_path_=" + media_path_ + ", link_=" + link_ + "}";
    }
}
