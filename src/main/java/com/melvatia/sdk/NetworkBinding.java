/*
 * Binds sockets to a secondary Android network and probes it, as a base for subclasses that supply
 * how that network is requested, filtered and unregistered. startBinding runs prepareNetwork and
 * then probeNetwork. prepareNetwork checks config, SDK level and the aux-network state, then
 * requests the network with retries until a callback reports a non-zero netId. probeNetwork
 * compares the local IPs seen through an unbound and a bound fd, then runs a ProbeResult over a
 * bound IPv6 TCP fd. Bound fds are kept in fdNetIds so a netId change rebinds them, and a lost
 * network or release moves them to bindNetwork. Reflection on Network and FileDescriptor must
 * succeed first, on Android M or newer only.
 */
package com.melvatia.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.SystemClock;

import com.tencent.mna.base.jni.MnaJniWrapper;
import com.tencent.mna.base.utils.BuildInfo;
import com.tencent.mna.base.utils.CellNetworkUtils;

import java.io.FileDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 网络绑定，实现基本功能，供子类调用
 */
abstract class NetworkBinding implements NetworkInfo2 {
    // 网络ID，通过反射取出，值为0表示无效值
    public volatile int netId = 0;

    /**
     * Replaced by probeNetwork only after its bind succeeds; the outer, proxy and address getters
     * read whichever instance is current.
     */
    private ProbeResult probe = new ProbeResult();
    /**
     * Wall-clock time of the last real callback unregistration, or -1 if none has happened.
     * requestNetworkWithRetry compares it against a 2 s window.
     */
    private long lastRetryTime = -1L;
    // 网络请求监听器
    private ConnectivityManager.NetworkCallback networkCallback = null;
    // Hashmap用于保存fd到netId的对应，key为fd，value为netId
    private Map<Integer, Integer> fdNetIds = new ConcurrentHashMap<>();
    /**
     * Set only together with netId, when onAvailable reports a new id. release clears both.
     */
    private volatile Network network = null;
    /**
     * Stays -1 until prepareNetwork reaches the request step. After that it holds the milliseconds
     * spent in requestNetworkWithRetry, whether the request succeeded or failed.
     */
    private volatile long prepareTimeMs = -1L;

    /**
     * 检查终端局域网信息，防代理
     */
    private int checkLocalIps(final Context ctx) {
        // mainFd不需要绑定指定网络，所以只取当前网络
        int mainFd = MnaJniWrapper.getFd(0); 
        int auxFd = MnaJniWrapper.getFd(0);  //auxFd需要绑定到辅助网络
        // -106 means a native fd could not be opened; probeNetwork uses the same code.
        if ((auxFd <= 0) || (mainFd <= 0)) {
            // The one that was opened is closed again.
            if (auxFd > 0) {
                MnaJniWrapper.closeFd(auxFd);
            }
            if (mainFd > 0) {
                MnaJniWrapper.closeFd(mainFd);
            }
            return -106;
        }
        // 绑定失败，则给错误码
        if (bindFd(auxFd) != 0) {
            // bindFd records auxFd in fdNetIds even when the bind fails. Unbinding it here
            // removes it from the map before it is closed.
            unbindFd(auxFd);
            //解绑并退出
            MnaJniWrapper.closeFd(auxFd);
            MnaJniWrapper.closeFd(mainFd);
            // -121 when a VPN interface is up, otherwise -107. probeNetwork uses the
            // same mapping.
            int errorCode = CellNetworkUtils.isVpnOpen(AppContext.getContext(), "CHECK_ALL_VPN_IP") ?
                -121 : -107;
            return errorCode;
        }
        //获取终端ip列表
        String localIps = MnaJniWrapper.detectLocalIps(mainFd, -1); 
        String bindLocalIps = MnaJniWrapper.detectLocalIps(auxFd, -1);
        String targetAuxLocalIp = getAuxLocalIp(ctx);
        Logger.i(getTypeName() + ":::NetworkBinding checkLocalIps, localIps:" + localIps 
            + ", bindLocalIps:" + bindLocalIps + ", targetAuxLocalIp:" + targetAuxLocalIp);
        // detectLocalIps is expected to return semicolon-separated fields with the local IP first;
        // for "X;Y" the value X is compared, and fewer than two fields gives -119.
        String[] mainIpArray = localIps.split(";");
        String[] auxIpArray = bindLocalIps.split(";");
        if (mainIpArray.length < 2 || auxIpArray.length < 2) {
            unbindFd(auxFd);
            MnaJniWrapper.closeFd(auxFd);
            MnaJniWrapper.closeFd(mainFd);
            Logger.e(getTypeName() + ":::NetworkBinding checkLocalIps failed, mainIpArray or auxIpArray length < 2");
            return -119;
        }
        String mainLocalIp = mainIpArray[0];
        String auxLocalIp = auxIpArray[0];
        // Fails with -120 only when both fds report the same local IP and that IP differs from the
        // one getAuxLocalIp expects; equal IPs that match the target still pass.
        if (mainLocalIp.equals(auxLocalIp) && !auxLocalIp.equals(targetAuxLocalIp)) {
            unbindFd(auxFd);
            MnaJniWrapper.closeFd(auxFd);
            MnaJniWrapper.closeFd(mainFd);
            Logger.e(getTypeName() + ":::NetworkBinding checkLocalIps failed, mainLocalIp "
                + "equals auxLocalIp and not equals targetAuxLocalIp");
            return -120;
        }

        // Each exit after the bind attempt unbinds auxFd before closing it, so fdNetIds does not
        // keep the closed fd.
        unbindFd(auxFd);
        MnaJniWrapper.closeFd(auxFd);
        MnaJniWrapper.closeFd(mainFd);
        Logger.i(getTypeName() + ":::NetworkBinding checkLocalIps success");
        
        return 0;
    }

    /**
     * 类型是否可用
     */
    private boolean isBindTypeEnabled() {
        // Passes when the configured bind types contain this bind type as decimal text;
        // prepareNetwork maps a miss to -115.
        return ResConfig.getBindTypes().contains(String.valueOf(getBindNetType()));
    }

    /**
     * 通过反射获取网络相关信息
     *
     * @return 初始化是否成功
     */
    private boolean initReflection() {
        // The reflected members live in static fields, so once all three are set, every instance
        // skips the lookup.
        if (!(netIdField == null || descriptorField == null || bindNetwork == null)) {
            return true;
        }

        int sdkInt = BuildInfo.SdkVersion.sdkInt;
        if (sdkInt < Build.VERSION_CODES.M) {
            return false;
        }

        try {
            // 获取net_id
            netIdField = Network.class.getDeclaredField("netId");
            netIdField.setAccessible(true);

            // 获取FileDescriptor中的fd
            descriptorField = FileDescriptor.class.getDeclaredField("descriptor");
            descriptorField.setAccessible(true);

            // "恢复进程默认网络"时传参所需
            if (sdkInt >= Build.VERSION_CODES.P) {
                // 9.0及以上api才可用的恢复默认网络的方法
                bindNetwork = Network.fromNetworkHandle(0xCAFED00DL);
            } else {
                // Before Android P, the default-network value is a Network with id 0, built
                // through its hidden int constructor.
                Constructor<Network> c = Network.class.getDeclaredConstructor(int.class);
                c.setAccessible(true);
                bindNetwork = c.newInstance(0);
            }
            return true;
        } catch (Exception e) {
            // A failure partway can leave some static fields set; the next call sees a null and
            // redoes every step.
            Logger.w(getTypeName() + ":::NetworkBinding reflect exception:" + e.getMessage());
            return false;
        }
    }

    /**
     * 全部解绑，不建议调用
     */
    private synchronized int unbindAll() {
        // Unlike unbindAllFds, this also forgets every fd, so a later netId change no longer
        // rebinds them; the result is 0 only if every fd was moved back.
        int result = unbindAllFds();
        fdNetIds.clear();
        Logger.i(getTypeName() + ":::NetworkBinding unbindAll clear map");
        return result;
    }

    /**
     * 全部解绑
     */
    private synchronized int unbindAllFds() {
        // Moves each recorded fd to bindNetwork but keeps the map, so after onLost a new netId can
        // rebind them. It still tries every fd after a failure and returns -1 if any failed.
        boolean result = true;
        for (int fd : fdNetIds.keySet()) {
            boolean res = (bindSocketToNetwork(fd, bindNetwork) == 0);
            Logger.i(getTypeName() + ":::NetworkBinding unbindAll Not ClearFromMap fd:" + fd + ", res:" + res);
            result = result && res;
        }
        return result ? 0 : -1;
    }

    /**
     * 清除回调，不建议调用层调用
     */
    private void clearCallback(Context context) {
        // networkCallback is cleared even when the subclass's unregisterCallback throws, so the
        // next attempt starts without it.
        if(context == null){
            return;
        }
        try {
            unregisterCallback(context,networkCallback);
        } catch (Exception e) {
            Logger.w(getTypeName() + ":::NetworkBinding unregisterNetworkCallback exception:" + e.getMessage());
        } finally {
            networkCallback = null;
        }
    }

    @Override
    public int unbindFd(final int fd) {
        // The fd leaves fdNetIds even if moving it back to the default network fails, so it is not
        // rebound later; the bind result is returned as is.
        int res = bindSocketToNetwork(fd, bindNetwork);
        Logger.i(getTypeName() + ":::NetworkBinding unbindFd fd:" + fd + ", res:" + res);
        fdNetIds.remove(fd);
        return res;
    }

    // 每两位十进制数为一个类型，最多比对5个
    @Override
    public boolean hasFlag(final int packedTypes) {
        // Example: 30105 is checked as 05, then 01, then 3. With bind type 1 the result is true.
        // Digits beyond the fifth pair are never checked.
        int bindNetType = getBindNetType();
        int temp = packedTypes;
        for (int i = 5; i > 0; i--) {
            // A bind type of 0 also matches the pair 00 inside a value such as 10001, and matches
            // a packedTypes of 0.
            if (temp % 100 == bindNetType) {
                return true;
            }
            temp = temp / 100;
            if (temp == 0) {
                break;
            }
        }
        return false;
    }

    /**
     * 获取运营商名字，优先走GlobalState
     *
     * @return 运营商
     */
    @Override
    public String getOuterIp() {
        // When GlobalState holds a valid outerIp/serverPort endpoint, outerIp takes priority over
        // the probe's value. getOuterPort returns serverPort under the same condition.
        if (HostUtils.isValidEndpoint(GlobalState.outerIp, GlobalState.serverPort)) {
            return GlobalState.outerIp;
        }
        return probe.outerIp;
    }

    public boolean isUserAllowed(final Context context) {
        // The context is not used. Ping must be enabled for this bind type, and maxPingTimes
        // must not be negative.
        return (GlobalState.isPingEnabled(getBindNetType()) && GlobalState.maxPingTimes >= 0);
    }

    @Override
    public String getProxyIp() {
        return probe.proxyIp;
    }

    @Override
    public long getPrepareTime() {
        return prepareTimeMs;
    }

    @Override
    public Network getActiveNetwork() {
        return network;
    }

    @Override
    public int bindFd(final int fd) {
        // The fd is recorded under the current netId even when binding fails, including -103 for a
        // null network. Callers must call unbindFd to drop it.
        int res = bindSocketToNetwork(fd, network);
        fdNetIds.put(fd, netId);
        Logger.i(getTypeName() + ":::NetworkBinding bindFdToNetid fd:" + fd + ", mNetId:" + netId + ", res:" + res);
        return res;
    }

    @Override
    public int startBinding(Context context, boolean useDns, boolean cancelSignal, boolean enableDnsForHosts) {
        // useDns gives -110 before the cancel flag is looked at, and cancelSignal gives -101. Then
        // prepareNetwork and probeNetwork run, and the first non-zero code is returned.
        // enableDnsForHosts becomes probeNetwork's overall flag.
        if (useDns) {
            return -110;
        }
        if (cancelSignal) return -101;//用户取消，不走之后的流程
        int errCode = prepareNetwork(context);
        if (errCode != 0) return errCode;
        errCode = probeNetwork(context, enableDnsForHosts);
        return errCode;
    }

    @Override
    public List<String> getAddresses() {
        return probe.addresses;
    }

    /**
     * 利用系统request方法获取网络的netid，onAvailable回调时间超过超时时长认为网络不可用
     * 网络成功后会填充netId
     *
     * @param context context
     * @return 请求是否成功
     */
    private boolean requestNetworkWithRetry(Context context) {
        if (context == null) {
            return false;
        }
        int sdkInt = BuildInfo.SdkVersion.sdkInt;
        if (sdkInt < Build.VERSION_CODES.M) {
            return false;
        }
        try {
            // Starts from netId 0 so the check after each wait only sees a netId set by this
            // request.
            release(context);
            // Zero or negative config values fall back to 60000 ms per attempt and 2 attempts.
            int maxOneLoopTimeout = ResConfig.getMaxOneLoopTimeout();
            if (maxOneLoopTimeout <= 0){
                maxOneLoopTimeout = 60000;
            }
            int retryTime = ResConfig.getRetryCount();
            if (retryTime <= 0){
                retryTime = 2;
            }
            // 距离上次注销不足2s时，至少重试2次
            if ((System.currentTimeMillis() - lastRetryTime) < 2000 && retryTime < 2) {
                retryTime = 2;
            }
            Logger.i(getTypeName() + ":::NetworkBinding retryTime:" + retryTime + ", maxOneLoopTimeout:" + maxOneLoopTimeout);
            // Post-decrement, so a retryTime of 2 runs the body twice.
            while (retryTime-- > 0) {
                // Each attempt starts from cleared state with its own latch and callback. release
                // unregisters the previous attempt's callback.
                release(context);
                // When cm is null the attempt is skipped without waiting, but it still uses up one
                // retry.
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                final CountDownLatch latch = new CountDownLatch(1);
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(final Network network) {
                        super.onAvailable(network);
                        // Networks rejected by checkAuxNetwork neither set netId nor release the
                        // latch.
                        if (!checkAuxNetwork(AppContext.getContext(), network)) {
                            Logger.i(getTypeName() + ":::NetworkBinding  checkAuxNetwork failed");
                            return;
                        }
                        // preNetId is read before the update, so the rebind below runs only when
                        // the id really changes to a non-zero value.
                        int preNetId = netId, newNetId = getNetIdOf(network);
                        if (netId != newNetId) {
                            netId = newNetId;
                            NetworkBinding.this.network = network;
                        }
                        Logger.i(getTypeName() + ":::NetworkBinding preNetId:" + preNetId + ", mNetId = " + netId);
                        if (preNetId != newNetId && newNetId != 0){// net_id遭到刷新，之前绑定的net_id失效，重新绑定
                            Logger.i(getTypeName() + ":::NetworkBinding rebindAll, preNetId:" + preNetId + ", newNetId:" + newNetId);
                            // Moves every fd recorded so far, such as ones bound under an earlier
                            // netId or moved back by onLost, onto the newly reported network.
                            bindAllToNetwork(network);
                        }
                        try {
                            // Only a non-zero netId releases the waiting thread; if reflection
                            // fails, getNetIdOf gives 0 and the attempt runs until its timeout.
                            if (netId != 0) {
                                latch.countDown();
                            }
                        } catch (Exception e) {
                            Logger.w(getTypeName() + ":::NetworkBinding latch countDown exception:" + e.getMessage());
                        }
                    }

                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        if (!checkAuxNetwork(AppContext.getContext(), network)) {
                            Logger.i(getTypeName() + ":::NetworkBinding onLost checkAuxNetwork failed");
                            return;
                        }
                        // netId drops to 0 but network stays set. Bound fds go back to the default
                        // network while staying recorded, so a later onAvailable with a new id
                        // rebinds them.
                        netId = 0;
                        unbindAllFds();
                        Logger.i(getTypeName() + ":::NetworkBinding prepareNetwork NetworkBinding onLost");
                    }
                };
                if (cm != null) {
                    // requestNetwork is expected to register the callback. When it returns false,
                    // the attempt waits only 100 ms.
                    boolean requested = requestNetwork(context, networkCallback);
                    Logger.i(getTypeName() + ":::NetworkBinding callback request, res:" + requested);
                    try {
                        if (requested) {
                            // await returns early once onAvailable counts down; a timeout is not
                            // treated as an error, because the netId check below decides.
                            latch.await(maxOneLoopTimeout, TimeUnit.MILLISECONDS);
                        } else {
                            latch.await(100, TimeUnit.MILLISECONDS); //请求没有反应，睡一会
                        }
                    } catch (Exception e) {
                        Logger.w(getTypeName() + ":::NetworkBinding latch wait exception:" + e.getMessage());
                    }
                    // netId is read after the wait, so a callback that lands after the timeout but
                    // before this check still counts as success.
                    if (netId != 0) {
                        Logger.i(getTypeName() + ":::NetworkBinding callback get netid:"+netId);
                        return true;
                    }
                }
            }
            Logger.i(getTypeName() + ":::NetworkBinding callback has no response");
            return false;
        } catch (Exception e) {
            // An exception ends all remaining attempts, and false is returned.
            Logger.w(getTypeName() + ":::NetworkBinding request exception:" + e.getMessage());
        }
        return false;
    }

    /**
     * 复原网络，清除回调
     */
    @Override
    public void release(Context context) {
        // netId and network are cleared before the release, so bindFd calls made meanwhile get
        // -103 for the null network.
        netId = 0;
        network = null;
        releaseNetwork(context);
    }
    
    @Override
    public int getAuxState(Context context) {
        // Returns the first failing stage: 0 aux not supported, 1 not enabled, -1 current network
        // type unsupported, 2 not connected, 3 all passed. Unlike prepareNetwork, the main network
        // check comes third here.
        if (!isAuxSupported(context)) return 0;
        if (!isAuxEnabled(context)) return 1;
        if (!isSupported(CellNetworkUtils.getNetworkType(context))) return -1;
        if (!isAuxConnected(context)) return 2;
        return 3;
    }

    @Override
    public int getSignalLevel(Context context) {
        return -1;
    }

    private void releaseNetwork(Context context) {
        // Below Android M, the fd map and the callback are left untouched; only netId and network
        // were cleared by release.
        if (BuildInfo.SdkVersion.sdkInt < Build.VERSION_CODES.M) {
            return;
        }
        unbindAll();
        clearCallback(context);
    }

    /**
     * 反注册网络回调
     *
     * @return 反注册是否成功
     */
    protected boolean unregisterNetworkCallback(Context context, ConnectivityManager.NetworkCallback callback) {
        // Returns true when there is nothing to unregister (a null callback or no
        // ConnectivityManager), and false below M or on an exception. Only a real unregistration
        // updates lastRetryTime, which requestNetworkWithRetry reads.
        if (context == null) {
            return false;
        }
        boolean result = false;
        if (BuildInfo.SdkVersion.sdkInt >= Build.VERSION_CODES.M) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (callback == null || cm == null){
                    result = true;
                    return result;
                }
                cm.unregisterNetworkCallback(callback);
                // 保证两次注销的时间差>2s
                lastRetryTime = System.currentTimeMillis();
                Logger.d(getTypeName() + ":::NetworkBinding callback unregistered");
                result = true;
            } catch (Exception e) {
                Logger.w(getTypeName() + ":::NetworkBinding unregisterNetworkCallback exception:" + e.getMessage());
            }
            return result;
        } else {
            return false;
        }
    }

    /**
     * 检查本地IP后探测网络
     *
     * @param overall 为true且探测成功时设置防劫持ip
     */
    @Override
    public int probeNetwork(Context context, boolean overall) {
        // The local-IP check runs again with fresh fds, and its error code is returned unchanged.
        int errCode = checkLocalIps(context);
        if (errCode != 0) return errCode;
        //获取监控网络的fd
        int mainFd = MnaJniWrapper.getTcpV6Fd(3000);
        // 如果监测网络的fd获取不到
        if (mainFd <= 0) {
            return -106;
        }
        // 绑定失败，则给错误码
        int bindResult = bindFd(mainFd);
        if (bindResult != 0) {
            unbindFd(mainFd);
            MnaJniWrapper.closeFd(mainFd);
            int errorCode = CellNetworkUtils.isVpnOpen(AppContext.getContext(), "CHECK_ALL_VPN_IP") ?
                -121 : -107;
            return errorCode;
        }
        // 构建网络探测Task
        probe = new ProbeResult();
        errCode = probe.run(context, mainFd, netId);
        // With overall set and a successful probe, the whole address list also goes to addHookIps;
        // a failed probe or an empty list registers nothing.
        if (overall == true && errCode == 0) {
            if (probe.addresses != null && probe.addresses.size() > 0) {  // 默认握手防劫持ip为第一个ip
                MnaJniWrapper.setMobileVip(probe.addresses.get(0));
                MnaJniWrapper.addHookIps(probe.addresses.toArray(new String[0]));
            }
        }
        // mainFd is unbound and closed whatever run returned, so run must be done with it by now.
        unbindFd(mainFd);
        MnaJniWrapper.closeFd(mainFd);
        return errCode;
    }

    @Override
    public int prepareNetwork(Context context) {
        // Reset so that getPrepareTime returns -1 for every exit before the request.
        prepareTimeMs = -1L;
        try {
            // Checks run in a fixed order with distinct codes: -103 SDK, -105 reflection, -111
            // user, -115 control, -102 main network, then -112, -113 and -114 for aux supported,
            // enabled and connected.
            int sdkInt = BuildInfo.SdkVersion.sdkInt;
            if (sdkInt < Build.VERSION_CODES.M) {
                Logger.e(getTypeName() + ":::NetworkBinding prepareNetwork failed for system version low");
                return -103;
            }
            if (!initReflection()) {
                Logger.e(getTypeName() + ":::NetworkBinding prepareNetwork failed for reflect failed");
                return -105;
            }
            // 以下检测先排除，不允许的时候直接返回
            if (!isUserAllowed(context)) {
                Logger.e(getTypeName() + ":::NetworkBinding prepareNetwork failed for user not allow");
                return -111;
            }
            if (!isBindTypeEnabled()) {
                Logger.e(getTypeName() + ":::NetworkBinding prepareNetwork failed for bindNetType not enable by control");
                return -115;
            }
            if (!isSupported(CellNetworkUtils.getNetworkType(context))) {
                Logger.e(getTypeName() + ":::NetworkBinding prepareNetwork failed for main tunnel not exist");
                return -102;
            }
            if (!isAuxSupported(context)) {
                Logger.e(getTypeName() + ":::NetworkBinding prepareNetwork failed for aux tunnel not support");
                return -112;
            }
            if (!isAuxEnabled(context)) {
                Logger.e(getTypeName() + ":::NetworkBinding prepareNetwork failed for aux tunnel not enable");
                return -113;
            }
            if (!isAuxConnected(context)) {
                Logger.e(getTypeName() + ":::NetworkBinding prepareNetwork failed for aux tunnel not connect");
                return -114;
            }
            // elapsedRealtime is monotonic, so prepareTimeMs is not skewed by wall-clock changes
            // the way lastRetryTime can be.
            final long start = SystemClock.elapsedRealtime();
            if (!requestNetworkWithRetry(context)){
                prepareTimeMs = SystemClock.elapsedRealtime() - start;
                Logger.e(getTypeName() + ":::NetworkBinding prepare for request failed use time:" + prepareTimeMs);
                return -104;
            }
            prepareTimeMs = SystemClock.elapsedRealtime() - start;
            // checkLocalIps can bind auxFd only once a network is held, so the IP comparison first
            // runs here; startBinding runs it again in probeNetwork.
            int ret = checkLocalIps(context);
            if (ret != 0) {
                Logger.e(getTypeName() + ":::NetworkBinding prepare failed for check local ips use time:" + prepareTimeMs);
                return ret;
            }
            Logger.i(getTypeName() + ":::NetworkBinding prepare success use time:" + prepareTimeMs);
            return 0;
        } catch (Throwable e) {
            // Any throwable, including one from a subclass check, ends in -109, and prepareTimeMs
            // keeps whatever it held at that point.
            Logger.w(getTypeName() + ":::NetworkBinding prepare exception:" + e.getMessage());
        }
        return -109;
    }

    @Override
    public int getProxyPort() {
        return probe.proxyPort;
    }

    @Override
    public int getOuterPort() {
        if (HostUtils.isValidEndpoint(GlobalState.outerIp, GlobalState.serverPort)) {
            return GlobalState.serverPort;
        }
        return probe.outerPort;
    }

    /**
     * 返回一个可用的IP地址，IP直接返回自己
     *
     * @param host 域名或IP
     * @return IP
     */
    @Override
    public String resolveHost(String host) {
        // Domain names resolve through HostUtils with the current netId, which is 0 after release
        // or before a request succeeds.
        if (HostUtils.isIpFormat(host)) {
            // 如果是IP，直接传入IP
            return host;
        } else {
            // 如果是域名
            return HostUtils.resolveHost(host, netId);
        }
    }

    /**
     * 请求传输方式的网络
     *
     * @param networkType 指定网络的传输方式
     * @param context     context
     * @return 请求是否成功
     */
    protected boolean requestNetworkType(final int networkType, Context context, ConnectivityManager.NetworkCallback callback) {
        // Asks for an internet-capable network of the given transport type. true means only that
        // the request was submitted; the network arrives later through the callback.
        boolean result = true;
        int sdkInt = BuildInfo.SdkVersion.sdkInt;
        if (sdkInt >= Build.VERSION_CODES.M) {
            NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(networkType)
                .build();
            ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
            // 请求传输方式为networkType的网络
            cm.requestNetwork(networkRequest, callback);
        } else {
            Logger.d(getTypeName() + ":::requestNetwork SDK version " + sdkInt + " too low.");
            result = false;
        }
        return result;
    }

    /**
     * 全部绑定到指定网络
     *
     * @return 绑定是否成功
     */
    private synchronized int bindAllToNetwork(final Network network) {
        // Tries every recorded fd even after a failure and returns -1 if any bind failed. The map
        // values are not updated to the new netId.
        boolean result = true;
        for (int fd : fdNetIds.keySet()) {
            boolean res = (bindSocketToNetwork(fd, network) == 0);
            Logger.i(getTypeName() + ":::NetworkBinding bindAllToNetwork fd:" + fd + ", mNetId:" + netId + ", res:" + res);
            result = result && res;
        }
        return result ? 0 : -1;
    }

    /**
     * 通过反射获取net_id
     */
    private int getNetIdOf(Object network) {
        // 0 doubles as the failure value, and callers treat it as having no network.
        if (netIdField == null) {
            return 0;
        }
        try {
            return netIdField.getInt(network);
        } catch (Exception e) {
            Logger.w(getTypeName() + ":::NetworkBinding getNetId exception:" + e.getMessage());
        }
        return 0;
    }
    
    /**
     * 通过反射，绑定fd到指定网络
     */
    private int bindSocketToNetwork(int fd, Network network) {
        // Codes: -105 before reflection has run, -1 for an fd below 1 or a bind exception, -103
        // below M or for a null network, and 0 once Network.bindSocket returns.
        if (descriptorField == null) {
            return -105;
        }
        try {
            if (fd <= 0) {
                Logger.w(getTypeName() + ":::NetworkBinding fd:" + fd + ", bindSocketToNetwork fd less than 1");
                return -1;
            }
            int sdkInt = BuildInfo.SdkVersion.sdkInt;
            if(sdkInt >= Build.VERSION_CODES.M && network != null) {
                // A fresh FileDescriptor is given the raw fd through reflection; it is not closed
                // here, so the fd stays with the caller.
                FileDescriptor fileDescriptor = new FileDescriptor();
                descriptorField.setInt(fileDescriptor, fd);
                network.bindSocket(fileDescriptor);
                return 0;
            } else {
                return -103;
            }
        } catch (Exception e) {
            Logger.w(getTypeName() + ":::NetworkBinding fd:" + fd + ", bindSocketToNetwork:" + network + ", exception:" + e.getMessage());
            return -1;
        }
    }

    // 辅助网络apn是否可用
    public abstract boolean isAuxSupported(Context context);

    // 辅助网络是否开启
    public abstract boolean isAuxEnabled(Context context);

    // 辅助网络是否连接
    public abstract boolean isAuxConnected(Context context);

    /**
     * Called from clearCallback; implementations that go through unregisterNetworkCallback also
     * update lastRetryTime.
     */
    public abstract boolean unregisterCallback(Context context, ConnectivityManager.NetworkCallback callback);

    /**
     * A true result makes requestNetworkWithRetry wait the full per-attempt timeout.
     */
    public abstract boolean requestNetwork(Context context, ConnectivityManager.NetworkCallback callback);

    /**
     * Filters both onAvailable and onLost in requestNetworkWithRetry.
     */
    public abstract boolean checkAuxNetwork(Context context, Network network);

    /**
     * Static, so the reflection results and bindNetwork are shared by every instance of every
     * subclass and set by initReflection.
     */
    private static Field netIdField, descriptorField;
    // "恢复进程默认网络"时传参所需
    private static Network bindNetwork;
}
