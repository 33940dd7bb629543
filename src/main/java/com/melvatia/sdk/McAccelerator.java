/*
 * Runs one acceleration session through the McJniWrapper native layer. startSpeed installs select
 * and close hooks using native function pointers from getMcPointers and derives a set id from a
 * device string. It then hands off to prepareSpeed, which validates the proxy, prepares and probes
 * a primary tunnel, and pushes flow-saving and proxy settings to native code. prepareSpeed may
 * also prepare a third tunnel before it subscribes to network changes. Session state lives in
 * instance fields: prepareSpeed, applyProxyIp and onNetworkChange overwrite them, and
 * logStartResult, getStatistics and McForwarder read them. end removes the hooks, tunnels and
 * listener in that order and closes the native session.
 */
package com.melvatia.sdk;

import android.text.TextUtils;

import com.tencent.mna.base.jni.McJniWrapper;
import com.tencent.mna.base.utils.AppContextHolder;
import com.tencent.mna.base.utils.CellNetworkUtils;
import com.tencent.mna.base.utils.NetworkChangeReceiver;

public class McAccelerator implements Accelerator {

    /**
     * Set only by prepareSpeed once the configured proxy passes validation; onNetworkChange does
     * nothing while it is null, and end clears it.
     */
    private NetworkInfo2 primaryTunnel = null;
    private NetworkInfo2 thirdTunnel = null;
    private String proxyIp = "0.0.0.0";
    private String secondProxyIp = "0.0.0.0";
    private int proxyPort = 0;
    private int secondProxyPort = 0;
    private String serverIp = "0.0.0.0";
    private int serverPort = 0;
    /**
     * Replaced wholesale by logStartResult on every startSpeed, so anything written here earlier,
     * such as proxyInfo from applyProxyIp, is lost at the next start.
     */
    private SpeedStatistics statistics = new SpeedStatistics(4);
    private int setId = 0;
    private int devKey = 0;
    /**
     * These flags record which hooks actually succeeded so that end unhooks only those, and only
     * once.
     */
    private boolean selectHooked = false;
    private boolean closeHooked = false;
    private int thirdBindNetType = -1;
    private int thirdErrCode = 1000;

    /**
     * Registered at the end of a successful prepareSpeed and removed in end, so native tunnel
     * state tracks connectivity only while a session is running.
     */
    private final NetworkChangeReceiver.NetworkListener networkListener = new NetworkChangeReceiver.NetworkListener() {
        @Override
        public void onChange(int lastType, CellNetworkUtils.NetworkState last) {
            onNetworkChange(lastType, last);
        }
    };

    /**
     * Re-reads proxy configuration for a running session; every value is checked before any field
     * is assigned, so a failed call leaves the previous proxy, backup proxy and devKey untouched.
     */
    private int applyProxyIp() {
        NetInfo netInfo = NetInfo.obtain(AppContext.getContext());
        int res = ResConfig.checkNetInfo(GlobalState.getLocalIp(), netInfo);
        // One retry of the config check; a second non-zero result is turned into an error code,
        // e.g. res 3 gives 82000 - 3 = 81997.
        if (0 != res) {
            res = ResConfig.checkNetInfo(GlobalState.getLocalIp(), netInfo);
        }
        if (0 != res) {
            return 82000 - res; //获取配置失败
        }

        //获取代理IP
        String newProxyIp = ResConfig.getMainProxyIp();
        int newProxyPort = ResConfig.getMainProxyPort();
        if (!isValidProxy(newProxyIp, newProxyPort)) {
            return 81001; //读取配置文件获得的proxyIp不存在
        }

        String newSecondProxyIp = ResConfig.getBackupProxyIp();
        int newSecondProxyPort = ResConfig.getBackupProxyPort();
        if(!isValidProxy(newSecondProxyIp, newSecondProxyPort)){
            return 81006;
        }

        int newDevKey = ResConfig.getDevKey();
        // The dev key must fall within 0 to 3 inclusive.
        if(!isValidBindNetType(newDevKey)){
            return 81007;
        }
        proxyIp = newProxyIp;
        proxyPort = newProxyPort;
        secondProxyIp = newSecondProxyIp;
        secondProxyPort = newSecondProxyPort;
        devKey = newDevKey;
        String ipKey = proxyIp + ":" + proxyPort + "_" + secondProxyIp + ":" + secondProxyPort + "_" + devKey;
        if(statistics != null){
            statistics.proxyInfo = ipKey;
        }

        // The result of this method is whatever the native update returns; the Java fields were
        // already changed even if native code rejects them.
        return McJniWrapper.updateProxyIp(newProxyIp, newProxyPort, newSecondProxyIp, newSecondProxyPort, newDevKey);
    }

    @Override
    public int applyProxy() {
        return applyProxyIp();
    }

    @Override
    public McPointers getMcPointers(){
        McPointers mcPtrs = new McPointers();
        mcPtrs.sendToPtr = McJniWrapper.getMcSendToPtr();
        mcPtrs.recvFromPtr = McJniWrapper.getMcRecvFromPtr();
        mcPtrs.sendMsgPtr = McJniWrapper.getMcSendMsgPtr();
        mcPtrs.recvMsgPtr = McJniWrapper.getMcRecvMsgPtr();
        mcPtrs.connectPtr = McJniWrapper.getMcConnectPtr();
        mcPtrs.sendPtr = McJniWrapper.getMcSendPtr();
        mcPtrs.recvPtr = McJniWrapper.getMcRecvPtr();
        mcPtrs.selectPtr = McJniWrapper.getMcSelectPtr();
        mcPtrs.closePtr = McJniWrapper.getMcClosePtr();
        // All nine pointers must be non-zero; one missing symbol makes the whole set null, and
        // callers then pass 0 to the hook calls.
        if(mcPtrs.sendToPtr != 0 && mcPtrs.recvFromPtr != 0 && mcPtrs.sendMsgPtr != 0 && mcPtrs.recvMsgPtr != 0 && mcPtrs.connectPtr != 0
                && mcPtrs.sendPtr != 0 && mcPtrs.recvPtr != 0 && mcPtrs.selectPtr != 0 && mcPtrs.closePtr != 0){
            return mcPtrs;
        }
        return null;
    }

    @Override
    public String getName() {
        return "McAccelerator";
    }

    @Override
    public int start() {
        return 0;
    }

    @Override
    public int startSpeed(String serverIp, String openid, int port) {
        // Hook failures are only logged; the session still starts without them, and the flags stay
        // false so end does not try to unhook.
        McPointers pointers = this.getMcPointers();
        // hook select
        if(!HookManager.hookSelect(serverIp, pointers == null ? 0 : pointers.selectPtr)){
            Logger.i("START_SPEED [McAcc] hook select failed, but allow to continue");
        }else{
            selectHooked = true;
        }

        // hook close
        if(!HookManager.hookClose(serverIp, pointers == null ? 0 : pointers.closePtr)){
            Logger.i("START_SPEED [McAcc] hook close failed, but allow to continue");
        }else{
            closeHooked = true;
        }

        String newProxyIp = ResConfig.getMainProxyIp();
        int newProxyPort = ResConfig.getMainProxyPort();
        String devStr = AppContextHolder.getDevString(AppContext.getContext(), ResConfig.getDevStrKey());
        // When no device string is stored under the configured key, the openid becomes the input
        // for the set id.
        if(TextUtils.isEmpty(devStr)){
            Logger.i("START_SPEED [McAcc] use openid as devStr");
            devStr = GlobalState.openId;
        }
        // The device key of the chosen string is narrowed to int and becomes setId for
        // prepareSpeed.
        int newSetId = (int) AppContextHolder.getDeviceKey(devStr);
        int newDevKey = ResConfig.getDevKey();

        int res = prepareSpeed(newProxyIp, newProxyPort, serverIp, port, newSetId, newDevKey, false);
        return logStartResult(res, newDevKey);
    }

    //记录本次启动的统计信息并输出日志
    private int logStartResult(int errCode, int newDevKey) {
        // Built from the fields as prepareSpeed left them; if it failed before the tunnel probe,
        // the second proxy here is still the previous session's.
        String ipKey = proxyIp + ":" + proxyPort + "_" + secondProxyIp + ":" + secondProxyPort + "_" + newDevKey;
        statistics = new SpeedStatistics(4, "0.0.0.0", "0.0.0.0", ipKey, serverIp, errCode, "" + newDevKey);
        statistics.unsignedSetId = String.valueOf(CommonUtils.toUnsigned(setId));
        // primaryTunnel may be null, or left over from an earlier start, when prepareSpeed failed
        // at its proxy check, because it is assigned only after that check.
        if(primaryTunnel != null){
            statistics.prepareTime = primaryTunnel.getPrepareTime();
            statistics.chooseBindNetType = primaryTunnel.getBindNetType();
        }
        statistics.thirdBindNetType = thirdBindNetType;
        statistics.thirdErrCode = thirdErrCode;
        Logger.i(String.format(SdkConfig.LOCALE_US,
                "[N]START_SPEED [McAcc] errCode:%d, bindNetTypeSetting:[%d], secondChoose:[%d], thirdChoose:[%d], Proxy1IpMain:[%s:%d], Proxy1IpMobile:[%s:%d], devkey:%d, setId:%d, prepareNetworkUseTime:%d",
                statistics.errCode, GlobalState.maxPingTimes, statistics.chooseBindNetType, statistics.thirdBindNetType,
                proxyIp, proxyPort, secondProxyIp, secondProxyPort, devKey, CommonUtils.toUnsigned(setId),
                statistics.prepareTime));
        return errCode;
    }

    /**
     * Returns 0 on success, otherwise a code whose base shows the failing stage: 81001/81002
     * proxy, 8xxxx tunnel, 81006/81007 validation, 9xxxx native prepare.
     */
    public int prepareSpeed(String newProxyIp, int newProxyPort, String ip, int port, int newSetId, int newDevKey, boolean isCloudGame){
        // Reset so that a start without a third channel reports -1 and 1000 in statistics.
        thirdBindNetType = -1;
        thirdErrCode = 1000;
        // Fields are overwritten before any validation, so even a failed call changes what
        // getProxyIp and McForwarder report.
        proxyIp = newProxyIp;
        proxyPort = newProxyPort;
        serverIp = ip;
        serverPort = port;
        setId = newSetId;
        devKey = newDevKey;
        // Export mode needs a positive port and a valid server IP; e.g. port 0 skips prepareExport
        // and turns a bad proxy into 81002 rather than 81001.
        boolean useExport = (port > 0 && HostUtils.isValidIp(serverIp));

        //导出模式目的服务器端口服务器ip检测
        if(useExport){
            McJniWrapper.prepareExport(ip, port, false);
        }

        //检测代理ip
        if (!isValidProxy(proxyIp, proxyPort)) {
            return useExport ? 81001 : 81002; //读取配置文件获得的proxyIp不存在
        }

        // A new tunnel object is created on each call, replacing any earlier one without releasing
        // it here.
        primaryTunnel = TunnelFactory.createNetworkInfo(GlobalState.maxPingTimes);
        int res = primaryTunnel.prepareNetwork(AppContext.getContext());
        if(res != 0){
            // The tunnel's non-zero result is folded into the code, e.g. res 2 gives 79998.
            return 80000 - res; //获取网络状态失败
        }
        res = primaryTunnel.probeNetwork(AppContext.getContext(), false);
        if(res != 0){
            return 83000 - res; //获取网络子状态失败
        }
        String autoPrimaryIp = primaryTunnel.getProxyIp();
        int autoPrimaryPort = primaryTunnel.getProxyPort();
        // Port and IP come from the tunnel's probe and are checked
        // like a configured proxy.
        if (!isValidProxy(autoPrimaryIp, autoPrimaryPort)) {
            return 81006; //通道获得的代理ip无效
        }
        if(!isValidBindNetType(newDevKey)){
            return 81007;
        }
        //将通道获取的代理ip作为第二代理
        secondProxyIp = autoPrimaryIp;
        secondProxyPort = autoPrimaryPort;

        // flowsaving config
        int newProtoVersion = ResConfig.getProtoVersion();
        // Flow saving needs both the PvP game flag and the control switch for the tunnel's bind
        // net type.
        boolean flowSavingEnable = GlobalState.isPvp
                && ResConfig.isControlEnabled(primaryTunnel.getBindNetType()); //云控开启

        McJniWrapper.setFlowSavingEnabled(flowSavingEnable);
        Logger.i("START_SPEED [McAcc] setFlowSavingEnabled: " + flowSavingEnable +
                ", game:" + GlobalState.isPvp + ", control:" + ResConfig.isControlEnabled(primaryTunnel.getBindNetType()) +
                ", chooseBindNetType:" + primaryTunnel.getBindNetType() + ", protoVersion:" + newProtoVersion);

        // flow saving speed config
        McJniWrapper.setFlowSavingSpeedIp(ResConfig.getFlowSavingIp(), ResConfig.getFlowSavingPort());
        Logger.i("START_SPEED [McAcc] setFlowSavingSpeedIp: " + ResConfig.getFlowSavingIp() + ", " + ResConfig.getFlowSavingPort());

        // flow saving config
        McJniWrapper.setFlowSavingConfig(ResConfig.getFlowSavingThreshold(), ResConfig.getFlowSavingInterval(),
                ResConfig.getFlowSavingLimit(), "", ResConfig.getFlowSavingExtra(primaryTunnel.getBindNetType()));
        Logger.i("START_SPEED [McAcc] setFlowSavingConfig: " + ResConfig.getFlowSavingThreshold() + ", " + ResConfig.getFlowSavingInterval()
                + ", " + ResConfig.getFlowSavingLimit() + ", " + ResConfig.getFlowSavingExtra(primaryTunnel.getBindNetType()) + ", chooseBindNetType: " + primaryTunnel.getBindNetType());

        //调用加速器加速
        res = McJniWrapper.prepare(newProtoVersion,
                proxyIp,
                proxyPort,
                autoPrimaryIp, autoPrimaryPort,
                newDevKey,
                setId,
                serverIp, serverPort,
                isCloudGame);
        if (res != 0) {
            // Math.abs makes the code independent of the native sign, e.g. -5 and 5 both give
            // 90005.
            return 90000 + Math.abs(res);
        }

        //准备第三通道
        if(primaryTunnel.getBindNetType() == 3
                && ResConfig.getUse3w() != 0){
            int targetThirdBindNetType;
            // Values of 10000 and up carry the target in their last four digits, e.g. 10005 gives
            // 5; smaller non-zero values use 7.
            if(ResConfig.getUse3w() >= 10000){
                targetThirdBindNetType = ResConfig.getUse3w() % 10000;
            }
            else{
                targetThirdBindNetType = 7;
            }
            Logger.i("START_SPEED prepareThirdChannel start use3w:" + ResConfig.getUse3w() + ", targetThirdBindNetType:" + targetThirdBindNetType);
            thirdTunnel = TunnelFactory.createNetworkInfo(targetThirdBindNetType);
            res = thirdTunnel.prepareNetwork(AppContext.getContext());
            if(res != 0){
                thirdErrCode = 80000 - res; //获取网络状态失败
            }else{
                thirdErrCode = 0;
            }
            thirdBindNetType = thirdTunnel.getBindNetType();

            String result = "failed";
            // A use3w of 2 enables the third channel in native code even when preparing it failed,
            // while thirdErrCode still records that failure.
            if(res == 0 || ResConfig.getUse3w() == 2) {
                result = "success";
                McJniWrapper.prepareThirdChannel(true);
            }else{
                McJniWrapper.prepareThirdChannel(false);
            }
            Logger.i("START_SPEED prepareThirdChannel " + result + ", bindNetType:" + primaryTunnel.getBindNetType() + ", thirdBindNetType:" + thirdBindNetType
                    + ", use3w:" + ResConfig.getUse3w()+ ", res:" + thirdErrCode);
        }else{
            McJniWrapper.prepareThirdChannel(false);
            Logger.i("START_SPEED prepareThirdChannel failed, bindNetType:" + primaryTunnel.getBindNetType() + ", use3w:" + ResConfig.getUse3w());
        }

        //按当前网络状态设置主通道
        onNetworkChange(CellNetworkUtils.getNetworkType(AppContext.getContext()), CellNetworkUtils.getNetworkState(AppContext.getContext()));
        //启用主通道并监听网络切换
        McJniWrapper.setMainTunnelEnable(true);
        NetworkChangeReceiver.addListener(networkListener);
        return 0;
    }


    /**
     * Enables the main tunnel only for network types the primary tunnel reports as supported, and
     * forwards the VPN IP from the given state.
     */
    private void onNetworkChange(int lastType, CellNetworkUtils.NetworkState last) {
        // notify native layer of network change
        if(primaryTunnel != null) {
            boolean enable = primaryTunnel.isSupported(lastType);
            Logger.i("onNetworkChange:" + CellNetworkUtils.getChangeName(lastType) + ", mainTunnelEnable:" + enable + ", vpnIp:" + last.netInfo.vpnIp);
            McJniWrapper.setMainTunnelEnable(enable);
            McJniWrapper.setVpnIp(last.netInfo.vpnIp);
        }
    }
    private boolean isValidProxy(String proxyIp, int proxyPort){
        // Any non-negative port passes, including 0; only the IP format is checked beyond that.
        return proxyPort >= 0 && HostUtils.isValidIp(proxyIp);
    }

    @Override
    public Forwarder createForwarder(String serverIp, int serverPort, int conn, NetworkInfo2 tunnel) {
        return new McForwarder(serverIp, serverPort, conn, tunnel);
    }

    @Override
    public int end() {
        // Hooks come off before the tunnels are released and the listener is removed; the native
        // session is closed last, and its result is what end returns.
        if(selectHooked){
            HookManager.unhookSelect();
            selectHooked = false;
        }
        if(closeHooked){
            HookManager.unhookClose();
            closeHooked = false;
        }
        if(primaryTunnel != null){
            primaryTunnel.release(AppContext.getContext());
            primaryTunnel = null;
        }
        if(thirdTunnel != null){
            thirdTunnel.release(AppContext.getContext());
            thirdTunnel = null;
        }
        NetworkChangeReceiver.removeListener(networkListener);
        return McJniWrapper.endMcSpeed();
    }

    /**
     * Inner class so that getServerIp reads the outer serverIp at call time, reflecting the latest
     * prepareSpeed rather than the constructor argument.
     */
    private class McForwarder extends ForwarderBase {
        public McForwarder(String serverIp, int serverPort, int conn, NetworkInfo2 tunnel){
            super(serverIp, serverPort, conn, tunnel);
        }

        @Override
        public int getExportDelay(int conn, int localFd, int timeout){
            // Each delay measurement is delegated unchanged to native code; the return value is
            // the native result.
            return McJniWrapper.getExportDelay(conn, localFd, timeout);
        }
        @Override
        public int getForwardDelay(int conn, int localFd, int chooseBindNetType, int isNat, int timeout) {
            return McJniWrapper.getForwardDelay(conn, localFd, chooseBindNetType, isNat, timeout);
        }

        @Override
        public int getMatchForwardDelay(int conn, int localFd, int chooseBindNetType, int isNat, int timeout, String remoteAddr) {
            return McJniWrapper.getMatchForwardDelay(conn, localFd, chooseBindNetType, isNat, timeout, remoteAddr);
        }

        @Override
        public String getServerIp() {
            return McAccelerator.this.serverIp;
        }
    }

    @Override
    public String getProxyIp() {
        return proxyIp;
    }

    @Override
    public int getMainProxyPort() {
        return proxyPort;
    }

    public NetworkInfo2 getPrimaryTunnel(){
        return primaryTunnel;
    }

    public NetworkInfo2 getThirdTunnel(){
        return thirdTunnel;
    }

    @Override
    public SpeedStatistics getStatistics(boolean networkChange) {
        // Native counters are pulled only when a network change is being reported; otherwise the
        // object is returned with whatever it held before.
        if(networkChange){
            statistics.mcStatistics = McJniWrapper.getMcStatistics();
            statistics.flowSavingResult = McJniWrapper.getMcFlowSavingResult();
        }
        return statistics;
    }
    /**
     * The parameter is the dev key, not a bind net type; the accepted range is 0 to 3 inclusive.
     */
    private boolean isValidBindNetType(int devKey){
        return devKey >= 0 && devKey <= 3;
    }
}
