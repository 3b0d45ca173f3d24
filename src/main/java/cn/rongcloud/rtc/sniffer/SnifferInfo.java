package cn.rongcloud.rtc.sniffer;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 网络监听结果描述信息
 */
public class SnifferInfo {

    private static final String format = "%s://%s:%d"; // 如:https://host:443

    private static final String HTTPS = "https";
    private static final String HTTP = "http";

    private static final String TAG = "SnifferInfo";
    private String protocol; // http,https
    private List<String> allHosts; // 全部hosts
    /**
     * Unbounded, so offer always succeeds. Probe threads add to it concurrently, and entries stay
     * in the order the probes finished.
     */
    private BlockingQueue<HostInfo> orderedHosts =
            new LinkedBlockingQueue<>(); // 探测通过的host按时间排序

    private int port;
    private String serverHost;
    private String mediaServer;

    public SnifferInfo(String mdeiaServer) {
        this.mediaServer = mdeiaServer;
        // The host alone is resolved; a port in the URL replaces the scheme's.
        Uri uri = Uri.parse(mdeiaServer);
        this.serverHost = uri.getHost();
        // "https" must be tested first, because every https URL also starts with "http".
        if (mdeiaServer.startsWith(HTTPS)) {
            this.protocol = HTTPS;
            this.port = 443;
        } else if (mdeiaServer.startsWith(HTTP)) {
            this.protocol = HTTP;
            this.port = 80;
        }
        if (uri.getPort() > 0) {
            this.port = uri.getPort();
        }
    }

    public int getPort() {
        return port;
    }

    public List<String> getAllHosts() {
        return allHosts;
    }

    public void setAllHosts(List<String> hosts) {
        allHosts = hosts;
    }

    /**
     * Builds a new list of formatted addresses on each call, not bare host names.
     */
    public List<String> getOrderedHosts() {
        List<String> hosts = new ArrayList<>();
        for (HostInfo info : orderedHosts) {
            hosts.add(info.getHost());
        }
        return hosts;
    }

    public BlockingQueue<HostInfo> getOrderedHostInfos() {
        return orderedHosts;
    }

    public void addOrderedHost(String host, long time) {
        orderedHosts.offer(new HostInfo(String.format(format, protocol, host, port), time));
    }

    public String getServerHost() {
        return serverHost;
    }

    public String getMediaServer() {
        return mediaServer;
    }

    @Override
    public String toString() {
        return "SnifferInfo{" +
                "serverHost='" + serverHost + '\'' +
                ", protocol='" + protocol + '\'' +
                '}';
    }
}
