// Stand-in for the native media engine's Java API: receives the reports of PeerConnection.getStats.
package cn.rongcloud.rtc.core;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
