/*
 * Measures network latency and finds route hops by running the system ping binary in a child
 * process and parsing its text output. doPing runs one ping with a count, an interval and a
 * per-reply wait, then gathers each reply's delay and the summary average into a PingResult; ping
 * and pingEdge build on it. Route discovery sends one ping per TTL from 1 upward through pingTtl,
 * sorts each answering hop as inner or outer using HostUtils, and stops once the requested
 * TraceTarget hop is found; pingTraceHops can then ping the recorded hops again. When a VPN is
 * detected, commands add -I with an interface name and fall back to a plain command if ping
 * reports a bind error. Negative delays are status codes, not times.
 */
package com.tencent.mna.base.utils;

import android.text.TextUtils;

import com.melvatia.sdk.AppContext;
import com.melvatia.sdk.HostUtils;
import com.melvatia.sdk.Logger;
import com.melvatia.sdk.SdkConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PingUtil {
    /**
     * 根据 IP 拿到 avgDelay
     *
     * @param host  IP 地址 / 域名
     * @param count ping 的次数
     * @return avg delay
     */
    public static int ping(String host, int count) {
        // Uses the lowest interval and reply wait doPing accepts (200 ms and 1000 ms), so count 3
        // sends three packets 0.2 s apart. The result is a time in ms or a code: -3 for an empty
        // or broadcast host, -5 on an emulator, -4 after an exception, -1 for an unsupported exit
        // code.
        return pingWithTimeout(host, count, 200, 1000).avgDelay;
    }

    /**
     * Holds the inputs and parsed output of one doPing call; the field defaults are sentinels
     * until finish sets the final values.
     */
    public static class PingResult {
        public String host = "";
        public int count = 0;
        public int intervalMillis = -1;
        public int pkgTimeoutMillis = -1;
        public List<Integer> results = Collections.emptyList();
        /**
         * -1000 is the same sentinel PingOutput starts with, and doPing compares against it to
         * tell that no reply, loss or summary line was parsed.
         */
        public int avgDelay = -1000;
        public long totalUseTime = -100L;
        public String targetCmd = "";
        public String screenOutput = "";
        public long startTime;

        /**
         * Joins the per-reply delays with underscores, e.g. [12, 13, 1000] gives "12_13_1000"; an
         * empty list gives an empty string.
         */
        public String joinResults() {
            return TextUtils.join("_", results);
        }

        @Override
        public String toString() {
            return "PingResult{" +
                "avgDelay=" + avgDelay +
                ", host='" + host + '\'' +
                ", count=" + count +
                ", intervalMills=" + intervalMillis +
                ", pkgTimeoutMills=" + pkgTimeoutMillis +
                ", results=" + Arrays.toString(results.toArray(new Integer[0])) +
                ", totalUseTime=" + totalUseTime +
                ", targetCmd='" + targetCmd + '\'' +
                ", screenOutput='" + screenOutput + '\'' +
                '}';
        }

        private PingResult(long startTime, String host, int count, int interval, int timeout) {
            this.startTime = startTime;
            this.host = host;
            this.count = count;
            this.intervalMillis = interval;
            this.pkgTimeoutMillis = timeout;
        }

        /**
         * Every return path of doPing passes through here, so totalUseTime spans from construction
         * to the end, including the wait for the process to exit.
         */
        private PingResult finish(int avgDelay) {
            this.totalUseTime = System.currentTimeMillis() - startTime;
            this.avgDelay = avgDelay;
            return this;
        }
    }

    /**
     * 获取内层入口 IP
     *
     * @param host IP 地址 / 域名
     * @return IP 地址
     */
    public static String getInnerLanFirstIp(String host, String dstIp) {
        // The resolved address, not the given host, is traced; the answer is the first hop
        // HostUtils classes as inner, or an empty string if the trace never finds one.
        host = resolveIp(host, dstIp);
        return getTargetIp(host, TraceTarget.INNER_LAN_FIRST);
    }

    /**
     * 获取内层出口 IP
     *
     * @param host IP 地址 / 域名
     * @return IP 地址
     */
    public static String getInnerLanLastIp(String host, String dstIp) {
        // Traces to the first outer hop and returns the IP hop just before it.
        host = resolveIp(host, dstIp);
        return getTargetIp(host, TraceTarget.INNER_LAN_LAST);
    }

    /**
     * 获取外层内网入口/结束点 IP
     *
     * @param host IP 地址 / 域名
     * @return IP 地址
     */
    public static String getOuterWlanFirstIp(String host, String dstIp) {
        // Returns the first hop whose IP is not classed as inner, or an empty string.
        host = resolveIp(host, dstIp);
        return getTargetIp(host, TraceTarget.OUTER_WLAN_FIRST);
    }

    /**
     * 获取外层内网出口/结束的上一级 IP
     *
     * @param host IP 地址 / 域名
     * @return IP 地址
     */
    public static String getOuterWlanLastIp(String host, String dstIp) {
        host = resolveIp(host, dstIp);
        // Uses OUTER_WLAN_LAST_2, so the answer is the outer hop just before the destination, not
        // the destination itself.
        return getTargetIp(host, TraceTarget.OUTER_WLAN_LAST_2);
    }

    public static String resolveIp(String host, String dstIp) {
        String targetIp = dstIp;

        // host 本身是 IP 时，未开启 VPN 检查则直接使用 host
        if (HostUtils.isIpFormat(host)) {
            if (!CellNetworkUtils.isVpnOpen(AppContext.getContext(), "CHECK_ALL_VPN_IP")) {
                return host;
            }
            if (!HostUtils.isIpFormat(targetIp)) {
                targetIp = HostUtils.resolveHost(targetIp);
                // 转换后仍不是有效 IP 时使用 host
                if (!HostUtils.isValidIp(targetIp)) return host;
            }
        }
        return targetIp;
    }

    /**
     * Public entry that runs doPing and logs the full result, including the captured ping output,
     * at info level.
     */
    public static PingResult pingWithTimeout(String host, int count, int interval, int timeout) {
        PingResult rtn = doPing(host, count, interval, timeout);
        Logger.i(rtn.toString());
        return rtn;
    }

    // VPN 开启时尝试用 -I 绑定网卡，绑定失败则去掉 -I 重试
    private static PingResult doPing(String host, int count, int interval, int timeout) {
        long startTime = System.currentTimeMillis();
        PingResult result = new PingResult(startTime, host, count, interval, timeout);
        if (!TextUtils.isEmpty(host) && !"0.0.0.0".equals(host) && !"255.255.255.255".equals(host)) {
            if (AppContextHolder.isEmulator()) {
                Logger.d("MPingUtil:::Emulator not support ping");
                return result.finish(-5);
            }
            String[] cmd = null;
            Process process = null;
            BufferedReader bufIn = null;

            try {
                // Sets a floor of 200 ms on the interval and 1000 ms on the reply wait, then
                // writes them in seconds with a US locale so the decimal separator is a dot:
                // interval 100 becomes "0.200" and timeout 2500 becomes "2.500".
                String interval_str = String.format(SdkConfig.LOCALE_US, "%.3f", Math.max(interval, 200) / 1000.0f);
                String timeout_str = String.format(SdkConfig.LOCALE_US, "%.3f", Math.max(timeout, 1000) / 1000.0f);
                
                // 检查是否需要绑定interface
                PingConfig config = PingConfig.create();
                if (config.canBindInterface()) {
                    cmd = new String[]{"ping", "-c", String.valueOf(count), "-W", timeout_str, "-i", interval_str, "-I", config.interfaceName, host};
                    Logger.d("MPingUtil:::VPN is open, try to bind interface: " + config.interfaceName);
                } else {
                    cmd = new String[]{"ping", "-c", String.valueOf(count), "-W", timeout_str, "-i", interval_str, host};
                }

                // ping writes a bind error to its error stream, which is read with the replies.
                process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
                bufIn = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));

                // The same 1000 ms floor is passed in as the delay recorded for each lost reply.
                PingOutput pingOutput = parsePingOutput(bufIn, Math.max(timeout, 1000));
                int delay = pingOutput.delay;

                // Set only when a bind error line was seen, so this retry runs only for a failed -I
                // attempt. The config is built per call, so disabling it affects
                // this call alone.
                if (pingOutput.bindFailed && config.canBindInterface()) {
                    // -I 绑定失败，禁用该功能并不用-I绑定重试
                    try {
                        config.bindEnabled = false;
                        Logger.i("MPingUtil:::interface binding not supported, fallback to normal ping");
                        
                        // 如果当前进程还在运行，先销毁
                        process.destroy();
                        // Setting process and bufIn to null after releasing them keeps the finally
                        // block from acting on them a second time.
                        process = null;
                        bufIn.close();
                        bufIn = null;
                        
                        // 重新构建不带-I参数的命令
                        String[] retryCmd = new String[]{"ping", "-c", String.valueOf(count), "-W", timeout_str, "-i", interval_str, host};
                        // The retry runs the plain command, and its parse replaces the first one
                        // entirely: delays, captured output, last line and bindFailed.
                        process = Runtime.getRuntime().exec(retryCmd);
                        bufIn = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));

                        // 并获取新的输出
                        pingOutput = parsePingOutput(bufIn, Math.max(timeout, 1000));
                        delay = pingOutput.delay;
                        // targetCmd then records the command that produced the reported output.
                        cmd = retryCmd;
                    } catch (Exception e) {
                        Logger.e("MPingUtil:::fallback ping failed: " + e);
                    }
                }

                result.results = pingOutput.delays;
                result.targetCmd = TextUtils.join(" ", cmd);
                // screenOutput is the captured text, capped at about 4096 characters by
                // parsePingOutput.
                result.screenOutput = pingOutput.output.toString();

                Logger.d("MPingUtil:::pingResult:" + result);

                String lastLine = pingOutput.lastLine;
                // When ping printed its summary line, its average replaces the last per-reply
                // delay. For "rtt min/avg/max/mdev = 10.1/12.3/15.0/1.2 ms", the text between '='
                // and "ms" is "10.1/12.3/15.0/1.2", the part between the first and second '/' is
                // "12.3", and rounding up gives 13.
                if (lastLine != null && lastLine.contains("rtt")) {
                    String parseStr = lastLine.substring(lastLine.indexOf('=') + 1, lastLine.indexOf("ms")).trim();
                    int start = parseStr.indexOf('/');
                    parseStr = parseStr.substring(start + 1, parseStr.indexOf('/', start + 1)).trim();
                    delay = (int) Math.ceil(Double.parseDouble(parseStr));
                }

                // waitFor runs only after all output has been read, so the child cannot stall on a
                // full pipe. Exit codes 0, 1 and 2 count as ordinary ping outcomes. Any other code
                // with no parsed delay means ping itself is not usable here and gives -1, while
                // such a code with a parsed delay still returns that delay.
                int exitValue = process.waitFor();
                if (delay == -1000 && exitValue != 0 && exitValue != 1 && exitValue != 2) {
                    Logger.d("MPingUtil:::ping IP not support, exitValue:" + exitValue);
                    return result.finish(-1);
                }

                return result.finish(delay);
            } catch (Throwable ex) {
                Logger.d("MPingUtil:::ping IP parse exception:" + ex);
                // Any failure, such as a summary line that does not parse or an interrupted wait,
                // gives -4.
                return result.finish(-4);
            } finally {
                // Runs on every exit path, so the child process and its reader are released even
                // when parsing throws.
                if (process != null) {
                    try {
                        process.destroy();
                    } catch (Throwable ignored) {
                    }
                }
                if (bufIn != null) {
                    try {
                        bufIn.close();
                    } catch (Throwable ignored) {
                    }
                }
            }
        } else {
            return result.finish(-3);
        }
    }

    /**
     * The address chosen by pingEdge and its delay, or its status code.
     */
    public static class PingEdgeResult {
        public String ip = "";
        public int delay = -1;
    }

    public static PingEdgeResult pingEdge(String firstIp, String backupIp, int count) {
        PingEdgeResult rtn = new PingEdgeResult();

        // Both addresses are normalized by HostUtils before pinging, and the normalized forms are
        // what get reported.
        String finalIp = HostUtils.normalizeIp(firstIp);
        int delay1 = ping(finalIp, count);

        int delay2 = -1;
        // "null" is only a label for the log line when no backup IP is given.
        String finalIp2 = "null";
        if (backupIp != null && backupIp.length() > 0) {
            finalIp2 = HostUtils.normalizeIp(backupIp);
            // 再 ping 另外一个 IP 看看
            delay2 = ping(finalIp2, count);

            // The first IP wins with a positive delay strictly below the backup's, or when the
            // backup failed. Otherwise the backup is taken, whatever its own result.
            if (delay1 > 0 && (delay2 <= 0 || delay1 < delay2)) {
                // Example: delay1 30 and delay2 20 picks the backup; delay1 30 and delay2 -4 picks
                // the first; delay1 -4 and delay2 -4 picks the backup with -4.
                rtn.delay = delay1;
                rtn.ip = finalIp;
            } else {
                rtn.delay = delay2;
                rtn.ip = finalIp2;
            }
        } else {
            // 没有备用 IP
            rtn.delay = delay1;
            rtn.ip = finalIp;
        }

        Logger.d("MPingUtil:::pingEdge ip:" + finalIp + ", delay1:" + delay1 + ", ip2:" + finalIp2 + ", delay2:" + delay2 + ", pingDelay:" + rtn.delay);
        return rtn;
    }

    /**
     * Collects what parsePingOutput reads from one ping process. delay holds the latest reply
     * time, or -4 after a loss, and stays -1000 if neither was seen. lastLine is the final line
     * read and is used for the summary. delays gets one entry per reply or loss line.
     */
    private static class PingOutput {
        int delay = -1000;
        String lastLine = null;
        StringBuilder output = new StringBuilder();
        ArrayList<Integer> delays = new ArrayList<>();
        boolean bindFailed = false;
    }

    /**
     * Built once per doPing call and once per trace, so clearing bindEnabled lasts only for that
     * call, or for all remaining hops of that trace. Binding needs a VPN, a non-empty interface
     * name and binding not yet disabled.
     */
    private static class PingConfig {
        boolean isVpnOpen = false;
        String interfaceName = "";
        boolean bindEnabled = true;

        static PingConfig create() {
            PingConfig config = new PingConfig();
            try {
                // If anything here throws, interfaceName stays empty, so canBindInterface is false
                // and every command runs without -I.
                CellNetworkUtils.NetInterfaces conf = CellNetworkUtils.getNetInterfaces(AppContext.getContext());
                config.isVpnOpen = CellNetworkUtils.isVpnInterfaceOpen(conf, "CHECK_ALL_VPN_IP");

                // 按顺序选取第一个非空的网卡名
                if (config.isVpnOpen && conf != null) {
                    if (!TextUtils.isEmpty(conf.primary.name)) {
                        config.interfaceName = conf.primary.name;
                    } else if (!TextUtils.isEmpty(conf.secondary.name)) {
                        config.interfaceName = conf.secondary.name;
                    } else if (!TextUtils.isEmpty(conf.fallback.name)) {
                        config.interfaceName = conf.fallback.name;
                    }
                }
                
                Logger.d("MPingUtil:::PingConfig created: isVpnOpen=" + config.isVpnOpen + 
                         ", interface=" + config.interfaceName);
            } catch (Exception e) {
                Logger.e("MPingUtil:::create PingConfig failed: " + e);
            }
            return config;
        }

        boolean canBindInterface() {
            return isVpnOpen && !TextUtils.isEmpty(interfaceName) && bindEnabled;
        }
    }

    /**
     * Reads until the process closes its output or a bind error line appears, whichever comes
     * first.
     */
    private static PingOutput parsePingOutput(BufferedReader bufIn, int timeout) throws IOException {
        PingOutput output = new PingOutput();
        String str;
        
        while ((str = bufIn.readLine()) != null) {
            output.lastLine = str;
            // The length check comes before appending, so the captured text stops growing once it
            // reaches 4096 characters and can pass that limit by one line.
            if (output.output.length() < 4096) {
                if (output.output.length() > 0) {
                    output.output.append("\n");
                }
                output.output.append(str);
            }

            // Any of these three messages counts as a failed -I bind; reading stops at once so
            // doPing can retry without -I.
            if (str.contains("Operation not permitted") || 
                str.contains("SO_BINDTODEVICE") ||
                str.contains("Permission denied")) {
                output.bindFailed = true;
                Logger.d("MPingUtil:::interface binding failed, will retry without -I: " + str);
                break;
            }
            
            try {
                if (str.contains("icmp_seq=")) {
                    Matcher m = timePattern.matcher(str);
                    if (m.find()) {
                        String delayStr = m.group();
                        output.delay = (int) Math.ceil(Double.parseDouble(delayStr));
                        output.delays.add(output.delay);
                    } else {
                        output.delays.add(timeout);
                        output.delay = -4;
                    }
                } else if (str.contains("100% packet loss")) {
                    // The total-loss summary adds one timeout entry on top of any per-reply
                    // entries and marks the run as -4.
                    output.delays.add(timeout);
                    output.delay = -4;
                }
            } catch (Exception e) {
                // A parse failure on one line is logged and skipped, and reading goes on with the
                // next line.
                Logger.e("MPingUtil:::parse ping output exception:" + e);
            }
        }
        
        return output;
    }

    /**
     * Captures the dotted IPv4 address after "From ", as printed for a router's reply when the TTL
     * runs out.
     */
    private static final Pattern fromIpPattern = Pattern.compile("(?<=From )(?:[0-9]{1,3}\\.){3}[0-9]{1,3}");
    /**
     * Captures the sender text between "from " and ": icmp_seq=1 ttl=", which appears only in an
     * echo reply to the first sequence number.
     */
    private static final Pattern fromHostPattern = Pattern.compile("(?<=from ).*(?=: icmp_seq=1 ttl=)");
    /**
     * Captures, lazily, everything after "time=" up to the first "ms".
     */
    private static final Pattern timePattern = Pattern.compile("(?<=time=).*?(?=ms)");

    /**
     * One hop of a trace: hop is the TTL used, host the traced target, traceIp the address that
     * answered or empty if none did, and delays the hop's times in ms. hop 0 marks an unset
     * placeholder, since traces start at TTL 1.
     */
    public static class TraceIpInfo {
        /**
         * A shared sentinel for "trace not possible"; getTraceInfos compares against it by
         * identity, so an equal new object would not stop the trace.
         */
        public static final TraceIpInfo EMPTY = new TraceIpInfo("", 0);
        public String traceIp = "";
        public int hop = 0;
        public String host = "";
        public boolean isDstHop = false;
        public List<Integer> delays = new ArrayList<>();

        public TraceIpInfo(String host, int hop) {
            this.host = host;
            this.hop = hop;
        }

        @Override
        public String toString() {
            return "TraceIpInfo{" +
                "traceIp='" + traceIp + '\'' +
                ", hop=" + hop +
                ", host='" + host + '\'' +
                ", isDstHop=" + isDstHop +
                '}';
        }
    }

    /**
     * 以指定 TTL ping 一次，获取该跳的 IP
     *
     * @param hostIp 目标地址
     * @param ttl    跳数
     * @param config 网卡绑定配置
     * @return 该跳信息
     */
    private static TraceIpInfo pingTtl(String hostIp, int ttl, PingConfig config) {
        // An empty or broadcast host returns this info with an empty traceIp instead of EMPTY, so
        // the trace treats it as a silent hop.
        TraceIpInfo info = new TraceIpInfo(hostIp, ttl);
        if (!TextUtils.isEmpty(hostIp) && !"0.0.0.0".equals(hostIp) && !"255.255.255.255".equals(hostIp)) {
            if (AppContextHolder.isEmulator()) {
                Logger.d("MPingUtil:::Emulator not support ping trace");
                return TraceIpInfo.EMPTY;
            }
            Process p = null;
            String[] cmd = null;
            BufferedReader br = null;
            StringBuilder sb = new StringBuilder();
            try {
                // 构建命令，根据是否支持绑定使用不同的命令
                if (config != null && config.canBindInterface()) {
                    // 使用-I参数绑定interface
                    cmd = new String[]{"ping", "-w", "1", "-c", "1", "-t", String.valueOf(ttl), "-I", config.interfaceName, hostIp};
                } else {
                    // 不绑定interface，确保程序能够正常运行
                    cmd = new String[]{"ping", "-w", "1", "-c", "1", "-t", String.valueOf(ttl), hostIp};
                }
                
                // The timer starts before the process launch, so a router hop's delay includes
                // process start-up and the whole run, not just network time.
                long startTime = System.currentTimeMillis();
                // The error stream, where ping writes a bind error, is read with the output.
                p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
                br = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
                
                // 读取输出并检查错误
                String str = null;
                boolean hasBindError = false;
                // Lines are appended without separators, so the patterns below match against the
                // joined text.
                while ((str = br.readLine()) != null) {
                    sb.append(str);
                    // 检查是否有绑定错误
                    if (str.contains("Operation not permitted") || 
                        str.contains("SO_BINDTODEVICE") ||
                        str.contains("Permission denied")) {
                        hasBindError = true;
                        break;
                    }
                }
                br.close();
                br = null;
                
                // 如果绑定失败且支持绑定,则重试不带-I参数
                if (hasBindError && config != null && config.canBindInterface()) {
                    // config is shared across the trace, so disabling binding here makes every
                    // later hop skip -I too.
                    config.bindEnabled = false; // 禁用绑定
                    Logger.i("MPingUtil:::trace interface binding not supported, retry without -I");
                    
                    // 销毁之前的进程
                    p.destroy();
                    p = null; // 防止接下来的 finally 再调用一次
                    
                    // 重新构建不带-I参数的命令
                    cmd = new String[]{"ping", "-w", "1", "-c", "1", "-t", String.valueOf(ttl), hostIp};
                    
                    // 重新执行
                    p = Runtime.getRuntime().exec(cmd);
                    br = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
                    
                    // 重新读取输出
                    sb = new StringBuilder();
                    while ((str = br.readLine()) != null) {
                        sb.append(str);
                    }
                    br.close();
                    br = null;
                }
                
                // 退出码 0/1/2 视为正常结束，否则视为不支持
                int exitValue = p.waitFor();
                if (exitValue == 0 || exitValue == 1 || exitValue == 2) {
                    String output = sb.toString();
                    Matcher matcher = fromIpPattern.matcher(output);

                    // A From address means a router dropped the packet at this TTL; its delay is
                    // the wall-clock time in ms since startTime.
                    if (matcher.find()) {
                        // 说明获取的是 router ip
                        String traceIp = matcher.group();
                        info.traceIp = traceIp;
                        info.isDstHop = false;

                        int delay = (int) (System.currentTimeMillis() - startTime);
                        info.delays.add(delay);

                    } else {
                        // 没捕获到，可能是到了最后一级了
                        matcher = fromHostPattern.matcher(output);
                        // If neither pattern matches, the hop stays silent, with an empty traceIp
                        // and no delays.
                        info.isDstHop = matcher.find();
                        if (info.isDstHop) {
                            info.traceIp = matcher.group();

                            Matcher timeMatcher = timePattern.matcher(output);
                            if (timeMatcher.find()) {
                                // The destination's own reported time is rounded up, matching how
                                // doPing rounds reply times.
                                double delay = Double.parseDouble(timeMatcher.group());
                                info.delays.add((int) Math.ceil(delay));

                            } else {
                                // 可能是 timeout，或者抓取不到时间，写 -4，和 ping 保持一致
                                info.delays.add(-4);
                            }
                        }
                    }
                } else {
                    // Returning EMPTY makes getTraceInfos stop the whole trace at this TTL.
                    return TraceIpInfo.EMPTY;
                }
            } catch (Throwable ex) {
            } finally {
                // Exceptions are swallowed above, so whatever was set on info so far is returned
                // and still counts as a hop in the trace.
                if (p != null) {
                    try {
                        p.destroy();
                    } catch (Throwable ignored) {
                    }
                }
                if (br != null) {
                    try {
                        br.close();
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        return info;
    }

    /**
     * Filled by getTraceInfos: traceIps holds each probed hop in TTL order, hops the landmark hops
     * found, and finalIp the hop matching targetHopType, or a placeholder with an empty traceIp.
     * count starts at 1, one probe per hop, and pingTraceHops replaces it.
     */
    public static class TraceResult {
        public String host = "";
        public int maxHop = 0;
        public int count = 0;
        public TraceTarget targetHopType = TraceTarget.OUTER_WLAN_LAST;
        public List<TraceIpInfo> traceIps = new ArrayList<>();
        public TraceIpInfo finalIp = new TraceIpInfo("", 0);
        public TraceHops hops = new TraceHops();

        public TraceResult(String host, TraceTarget type, int maxHop, int count) {
            this.host = host;
            this.maxHop = maxHop;
            this.targetHopType = type;
            this.count = count;
        }

        public String serialize() {
            StringBuilder builder = new StringBuilder();
            for (TraceIpInfo info : traceIps) {
                if (info.traceIp.isEmpty()) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append(";");
                }
                builder.append(info.hop);
                builder.append("@");
                builder.append(info.traceIp);
                builder.append("@");
                for (Integer delay : info.delays) {
                    builder.append(delay);
                    builder.append("_");
                }

                // Drops the trailing underscore; a hop with no delays ends with "@".
                if (!info.delays.isEmpty()) {
                    builder.deleteCharAt(builder.length() - 1);
                }
            }
            return builder.toString();
        }
    }

    /**
     * Landmark hops of a trace. Each field keeps its hop-0 placeholder until the trace reaches it,
     * and getTraceInfos checks for hop 0 so each field is filled only once.
     */
    public static class TraceHops {
        public TraceIpInfo innerFirst = new TraceIpInfo("", 0);
        public TraceIpInfo innerSecond = new TraceIpInfo("", 0);
        public TraceIpInfo innerLast = new TraceIpInfo("", 0);
        public TraceIpInfo outerFirst = new TraceIpInfo("", 0);
        public TraceIpInfo outerSecondLast = new TraceIpInfo("", 0);
        public TraceIpInfo outerLast = new TraceIpInfo("", 0);
    }

    /**
     * Selects which landmark hop ends the trace and becomes finalIp. The four getters above use
     * INNER_LAN_FIRST, INNER_LAN_LAST, OUTER_WLAN_FIRST and OUTER_WLAN_LAST_2; the other two can
     * only be reached through getTraceResult.
     */
    public enum TraceTarget {
        INNER_LAN_FIRST,        // 内层入口 IP
        INNER_LAN_FIRST_2,      // 到了内层 IP 2
        INNER_LAN_LAST,         // 内层出口 IP
        OUTER_WLAN_FIRST,       // 外层跑了 1 跳
        OUTER_WLAN_LAST_2,      // 到了外层 IP -1
        OUTER_WLAN_LAST,        // 到了外层 IP
    }

    /**
     * @param host 域名，IP 也行
     * @param targetHopType 追踪目标类型
     * @param maxHop 追踪最大跳数
     * @return 追踪结果
     */
    private static TraceResult getTraceInfos(String host, TraceTarget targetHopType, int maxHop) {
        // lastIpHop tracks the latest hop with a valid IP of either kind, and lastOuterHop the
        // latest with a non-inner IP; both start as hop-0 placeholders whose host is the target.
        TraceIpInfo lastIpHop = new TraceIpInfo(host, 0);
        TraceIpInfo lastOuterHop = new TraceIpInfo(host, 0);
        TraceResult result = new TraceResult(host, targetHopType, maxHop, 1);
        int outerWlanCount = 0;
        // Counts hops without a valid IP seen before the first IP hop; after five of them the loop
        // stops, so a target that never answers costs five probes.
        int silentHopCount = 0;
        int innerLanCount = 0;
        boolean foundIpHop = false;
        try {
            // A single config serves every hop, so a bind failure found at one TTL disables -I for
            // the rest of the trace.
            PingConfig config = PingConfig.create();
            
            for (int ttl = 1; ttl <= maxHop; ttl++) {
                if (silentHopCount >= 5) {
                    break;
                }
                TraceIpInfo info = pingTtl(host, ttl, config);
                // EMPTY comes from an emulator or an unsupported exit code, and no higher TTL is
                // probed.
                if (info == null || info == TraceIpInfo.EMPTY) {
                    Logger.d("MPingUtil:::getTraceInfos failed, trace not support, "
                        + info + ", targetHopType:" + targetHopType + ", maxHop:" + maxHop);
                    break;
                }
                String ip = info.traceIp;
                result.traceIps.add(info);
                Logger.d("MPingUtil:::getTraceInfos loop " + info
                    + ", targetHopType:" + targetHopType + ", maxHop:" + maxHop);
                boolean isIp = HostUtils.isValidIp(ip);
                if (isIp) {
                    // An inner IP counts as inner only until the first outer IP appears; later
                    // inner IPs add to outerWlanCount. Example: hops classed inner, inner, outer,
                    // inner give innerLanCount 2 and outerWlanCount 2.
                    if (HostUtils.isInnerIp(ip) && outerWlanCount <= 0) {
                        innerLanCount++;
                        foundIpHop = true;
                    } else {
                        outerWlanCount++;
                        foundIpHop = true;
                    }
                } else {
                    if (!foundIpHop) {
                        silentHopCount++;
                    }
                }
                // The hop-0 check keeps this from matching again on later silent hops while the
                // count is still 1, so innerFirst is the first inner hop.
                if (innerLanCount == 1 && result.hops.innerFirst.hop == 0) {
                    Logger.i("MPingUtil:::getTraceInfos [FINAL][IN_1] " + info
                        + ", targetHopType:" + targetHopType + ", maxHop:" + maxHop);
                    result.hops.innerFirst = info;
                    if (targetHopType == TraceTarget.INNER_LAN_FIRST) {
                        result.finalIp = info;
                        break;
                    }
                }
                if (innerLanCount == 2 && result.hops.innerSecond.hop == 0) {
                    Logger.i("MPingUtil:::getTraceInfos [FINAL][IN_2] " + info
                        + ", targetHopType:" + targetHopType + ", maxHop:" + maxHop);
                    result.hops.innerSecond = info;
                    if (targetHopType == TraceTarget.INNER_LAN_FIRST_2) {
                        result.finalIp = info;
                        break;
                    }
                }
                // 第一个外层 IP：记录内层最后一跳和外层第一跳
                if (outerWlanCount == 1 && result.hops.outerFirst.hop == 0) {
                    Logger.i("MPingUtil:::getTraceInfos [FINAL][IN_-1] " + lastIpHop
                        + ", targetHopType:" + targetHopType + ", maxHop:" + maxHop);
                    Logger.i("MPingUtil:::getTraceInfos [FINAL][OUT_1] " + info
                        + ", targetHopType:" + targetHopType + ", maxHop:" + maxHop);

                    // lastIpHop is the previous IP hop of either kind. If the very first IP
                    // hop is already outer, innerLast stays the placeholder with hop 0 and an
                    // empty traceIp.
                    result.hops.innerLast = lastIpHop;
                    result.hops.outerFirst = info;
                    if (targetHopType == TraceTarget.INNER_LAN_LAST) {
                        result.finalIp = lastIpHop;
                        break;
                    } else if (targetHopType == TraceTarget.OUTER_WLAN_FIRST) {
                        result.finalIp = info;
                        break;
                    }
                }
                // With OUTER_WLAN_LAST_2, if no outer IP hop came before the destination, finalIp
                // is the placeholder whose host is the target and whose traceIp is empty.
                if (info.isDstHop && result.hops.outerLast.hop == 0) {
                    Logger.i("MPingUtil:::getTraceInfos [FINAL][OUT_-2] " + lastOuterHop
                        + ", targetHopType:" + targetHopType + ", maxHop:" + maxHop);
                    Logger.i("MPingUtil:::getTraceInfos [FINAL][OUT_-1] " + info
                        + ", targetHopType:" + targetHopType + ", maxHop:" + maxHop);
                    result.hops.outerSecondLast = lastOuterHop;
                    result.hops.outerLast = info;
                    if (targetHopType == TraceTarget.OUTER_WLAN_LAST_2) {
                        result.finalIp = lastOuterHop;
                        break;
                    } else if (targetHopType == TraceTarget.OUTER_WLAN_LAST) {
                        result.finalIp = info;
                        break;
                    }
                }

                // Any target the destination hop did not satisfy ends here, and finalIp stays the
                // placeholder.
                if (info.isDstHop) {
                    Logger.d("MPingUtil:::getTraceInfos failed, reach dst " + info
                        + ", targetHopType:" + targetHopType + ", maxHop:" + maxHop);
                    break;
                }

                // 记录上一个 IP 跳；非内网 IP 同时记为外层的上一跳
                if (isIp) {
                    if (!HostUtils.isInnerIp(ip)) {
                        lastIpHop = info;
                        lastOuterHop = info;
                    } else {
                        lastIpHop = info;
                    }
                }
            }
        } catch (Throwable e) {
            Logger.d("MPingUtil:::getTraceInfos host:" + host + ", targetHopType:" + targetHopType
                + ", maxHop:" + maxHop + ", exception:" + e);
        } finally {
            // Returning from finally hands back whatever was gathered, even after an exception,
            // which is only logged.
            return result;
        }
    }

    /**
     * Replaces the trace's own delays with count fresh rounds. Each round pings every recorded hop
     * once in TTL order, so each hop ends with exactly count entries, and a hop without a valid IP
     * gets -4 each round. A null result returns null, and a count of 0 or less leaves the trace's
     * delays untouched.
     */
    public static TraceResult pingTraceHops(TraceResult result, int count) {
        if (result == null) return null;
        if (count <= 0) return result;

        result.count = count;
        for (TraceIpInfo info : result.traceIps) {
            info.delays.clear();
        }

        for (int c = 0; c < count; ++c) {
            for (TraceIpInfo info : result.traceIps) {
                if (!HostUtils.isValidIp(info.traceIp)) {
                    info.delays.add(-4);
                } else {
                    // trace host 只需要获取每个 hop 的延迟，每个延迟只需要 ping 1 次即可
                    info.delays.add(ping(info.traceIp, 1));
                    Logger.d("MPingUtil:::getTraceInfos loop ping cnt: " + (c + 1) +
                            ", " + info + ", delays=" +
                            Arrays.toString(info.delays.toArray()));
                }
            }
        }

        return result;
    }

    /**
     * Runs the TTL trace first, then the re-ping rounds on the hops it recorded.
     */
    public static TraceResult getTraceResult(String host, TraceTarget targetHopType, int count, int maxHop) {
        return pingTraceHops(getTraceInfos(host, targetHopType, maxHop), count);
    }

    private static String getTargetIp(String hostIp, TraceTarget targetHopType) {
        // A count of 0 skips the re-ping rounds, and 30 caps the TTL; the answer is an empty
        // string when the target hop was not found.
        return getTraceResult(hostIp, targetHopType, 0, 30).finalIp.traceIp;
    }
}
