/*
 * Sends report messages through native calls over the base transporter's socket, from a lazily
 * created singleton. Each send first re-reads the user id from GlobalState.subPlatform, then
 * checks whether its message type may go out. While the local endpoint is in use, types outside
 * the auth set are held back until an auth-type send succeeds. Auth-type sends also re-read the
 * server config to pick the local or remote endpoint. While the local endpoint is in use, their
 * native result sets the authed flag. A native switch check on the transport masks can veto a send
 * with -400, and any throwable becomes -4.
 */
package com.melvatia.sdk;

import android.text.TextUtils;

import com.tencent.mna.base.jni.MnaJniWrapper;
import com.tencent.mna.base.utils.CellNetworkUtils;

/**
 * 通过JNI传输上报信息，单例
 */
public class JavaTransporter extends BaseTransporter {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile JavaTransporter instance;

    /* 目前使用的userId */
    private int userId = 0;
    /**
     * The subPlatform text that userId was parsed from; a mismatch triggers a new parse.
     */
    private String userIdText = "";

    /* 目前加速IP是否是本地 */
    private boolean speedIpLocal = false;
    /**
     * Changed only by updateAuth; it is read by isTypeAllowed only while the local endpoint is in
     * use.
     */
    private boolean authed = false;

    public JavaTransporter(String host, int port) {
        super(host, port, 0, null);
        // Parses the user id and picks an endpoint at once, so the first send already has both;
        // refreshSpeedIp calls setServer, which may replace the host and port given to super.
        refreshUserId();
        refreshSpeedIp();
    }

    /**
     * Accepts decimal text in the unsigned 32-bit range and keeps it as the int with the same
     * bits. Out-of-range or non-numeric text is only logged, and the previous userId stays.
     */
    private void refreshUserId() {
        // 如果没有userId或者以前的userId不一样，则重新解析
        if ((userId == 0 || !userIdText.equals(GlobalState.subPlatform)) && !TextUtils.isEmpty(GlobalState.subPlatform)) {
            try {
                long unsignUserId = Long.parseLong(GlobalState.subPlatform);
                if (unsignUserId >= 0 && unsignUserId <= 0xFFFFFFFFL) {
                    // Example: 3000000000 casts to -1294967296, and toUnsigned in the log shows
                    // 3000000000 again.
                    userId = (int)unsignUserId;
                    userIdText = GlobalState.subPlatform;
                    Logger.d("JavaTransporter get UserId:" + userId + ", to unsigned:" + CommonUtils.toUnsigned(userId));
                }
            } catch (Exception e) {
                Logger.d("JavaTransporter get UserId:" + GlobalState.subPlatform + ", failed:" + e);
            }
        }
    }

    public static JavaTransporter getInstance() {
        if (null == instance) {
            synchronized (JavaTransporter.class) {
                if (null == instance) {
                    // The endpoint given here is only the starting one, because the constructor's
                    // refreshSpeedIp can replace it.
                    instance = new JavaTransporter("203.0.113.10", 5008);
                }
            }
        }
        return instance;
    }

    /**
     * Sends type 103 with three int arrays. Returns 0 without sending when the type is not
     * allowed, -400 when the native switch check rejects 103, and -4 on any throwable; otherwise
     * it returns the native result after handleResult. Unlike transportInfo, it does not refresh
     * the endpoint or update authed. Since 103 is not an auth type, the local endpoint needs a
     * prior successful auth send.
     */
    public int transportFpsMoveClick(int[] dis, int[] length, int[] click) {
        try {
            int res = 0;
            refreshUserId();
            if (isTypeAllowed(103)) {
                int ret = MnaJniWrapper.checkLocalTransportTypeValid(103, ResConfig.getOneTransMask(), ResConfig.getTwoPlusTransMask());
                if (ret != 0) {
                    String oneHex = Long.toHexString(ResConfig.getOneTransMask()).toUpperCase();
                    String plusHex = Long.toHexString(ResConfig.getTwoPlusTransMask()).toUpperCase();
                    Logger.d("JavaTransporter transportInfo FpsMoveClick failed for switch, oneTransHex: " + oneHex + ", twoPlusTransHex: " + plusHex + ", msgType:103");
                    return -400;
                }
                // 准备工作已经完成，现在开始发送数据
                res = MnaJniWrapper.transportInfoFpsMoveClick(socketFd, serverAddr, fdMap, userId, dis, length, click);
                handleResult(res);
            } else {
                Logger.e("JavaTransporter transportInfo FpsMoveClick not authed");
            }
            return res;
        } catch (Throwable throwable) {
            return -4;
        }
    }

    /**
     * The part before the first underscore is the local endpoint and the part after it the remote
     * one; extra parts are ignored. For A:8000_B:9000 the local pair wins if isLocalIp accepts it,
     * otherwise B:9000 is used. A malformed config or bad port changes nothing: the server and
     * speedIpLocal keep their values.
     */
    public void refreshSpeedIp() {
        // 配置格式：本地host:port_远端host:port
        String transportServer = ResConfig.getTransportServerConfig();
        String[] ips = transportServer.split("_");
        if (ips.length >= 2) {
            try {
                String[] client = ips[0].split(":");
                String[] server = ips[1].split(":");
                if (client.length >= 2 && server.length >= 2) {
                    String clientHost = client[0];
                    int clientPort = Integer.parseInt(client[1]);
                    String serverHost = server[0];
                    int serverPort = Integer.parseInt(server[1]);
                    // The local endpoint is chosen only for a literal IP with a non-zero port
                    // while no VPN is open (checked in the cell config key's mode).
                    if(isLocalIp(clientHost, clientPort)){ // 拿到本地IP
                        setServer(clientHost, clientPort);
                        speedIpLocal = true;
                        Logger.d("JavaTransporter refreshSpeedIp to local:" + serverHost + ":" + serverPort);
                    } else { // 取服务器IP
                        setServer(serverHost, serverPort);
                        speedIpLocal = false;
                        Logger.d("JavaTransporter refreshSpeedIp to remote:" + serverHost + ":" + serverPort + ", and local is " + clientHost +":"+clientPort);
                    }
                    // Returning here means the failure log below is reached only for configs that
                    // could not be used.
                    return;
                }
            } catch (Exception e) {
                Logger.d("JavaTransporter refreshSpeedIp exception:" + e.getMessage());
            }
        }
        Logger.d("JavaTransporter refreshSpeedIp failed for transportServer config:" + transportServer);
    }

    public boolean isAuthed() {
        return authed;
    }

    public boolean isSpeedIpLocal() {
        return speedIpLocal;
    }

    /**
     * With the remote endpoint every type passes, and auth types pass in either case.
     */
    public boolean isTypeAllowed(int msgType) {
        if(!isAuthType(msgType) && speedIpLocal){ // 使用本地加速IP时，非鉴权类型需要先鉴权
            return authed;
        }
        return true;
    }

    /**
     * True only for an auth type while the local endpoint is in use; transportInfo then passes 400
     * as accel, and updateAuth acts on the result.
     */
    public boolean isTypeSpeedIp(int msgType) {
        return isAuthType(msgType) && speedIpLocal;
    }

    private boolean isLocalIp(String clientHost, int clientPort) {
        boolean isIp = HostUtils.isIpFormat(clientHost);
        return isIp && clientPort != 0
            && !CellNetworkUtils.isVpnOpen(AppContext.getContext(), ResConfig.getCellConfigKey());
    }

    public int sendType101(String msg) {
        try {
            // 101 is an auth type, so this send also refreshes the endpoint.
            return transportInfo(101, msg);
        } catch (Throwable throwable) {
            return -4;
        }
    }

    /**
     * The endpoint is refreshed before accel and the allow check are computed, so both see the
     * endpoint just chosen for an auth type. Returns 0 without sending when not allowed, -400 on a
     * switch veto, -4 on any throwable, and otherwise the native result.
     */
    public int transportInfo(int msgType, String msg) {
        try {
            int res = 0;
            refreshUserId();
            if(isAuthType(msgType)) {
                // 只有鉴权的流程才从本地拿新的加速IP, 101也需要从本地拿IP
                refreshSpeedIp();
            }
            // Example: type 105 with the local endpoint gives accel 400, while type 102 gives 0 in
            // every case.
            int accel = isTypeSpeedIp(msgType) ? 400 : 0;
            if (isTypeAllowed(msgType)) {
                int ret = MnaJniWrapper.checkLocalTransportTypeValid(msgType, ResConfig.getOneTransMask(), ResConfig.getTwoPlusTransMask());
                if (ret != 0) {
                    String oneHex = Long.toHexString(ResConfig.getOneTransMask()).toUpperCase();
                    String plusHex = Long.toHexString(ResConfig.getTwoPlusTransMask()).toUpperCase();
                    Logger.d("JavaTransporter transportInfo failed for switch, oneTransHex: " + oneHex + ", twoPlusTransHex: " + plusHex + ", msgType:"+msgType);
                    return -400;
                }
                // 准备工作已经完成，现在开始发送数据
                res = MnaJniWrapper.transportInfo(socketFd, serverAddr, fdMap, userId, msgType, msg, accel, ResConfig.getTransportExtra());
                handleResult(res);
                updateAuth(msgType, res);
            } else {
                Logger.i("transportInfo not authed, for type:" + msgType + ", msg:" + msg);
            }
            return res;
        } catch (Throwable throwable) {
            return -4;
        }
    }

    /**
     * Only local-endpoint auth sends change authed: a result of -9000 or lower clears it, and
     * anything higher, including 0 and small negative codes, sets it.
     */
    public void updateAuth(int msgType, int res) {
        if(isTypeSpeedIp(msgType)){
            if(res <= -9000){ // 鉴权失败
                Logger.e("JavaTransporter transportInfo update auth failed, for type:" + msgType + ", res:" + res);
                authed = false;
            } else {
                authed = true;
            }
        }
    }

    public int sendType102(String msg) {
        try {
            // 102 is not an auth type, so with the local endpoint it returns 0 without sending
            // until authed is true.
            return transportInfo(102, msg);
        } catch (Throwable throwable) {
            return -4;
        }
    }

    // 需要鉴权的类型：101, 105, 108, 109
    private boolean isAuthType(int msgType){
        return msgType == 105 || msgType == 108 || msgType == 109 || msgType == 101;
    }
}
