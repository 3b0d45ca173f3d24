/*
 * Samples CPU usage for the whole device and for one process. On Android O and above it asks
 * DeviceUtils for a single rate. Below O it reads /proc/stat and /proc/<pid>/stat and turns the
 * change in tick counters since the previous call into percentages. The first call on that path
 * only records a baseline, so both rates stay 0 until the second call. The stat files stay open
 * between calls and are rewound each time; relase closes them, and the next count reopens them.
 */
package cn.rongcloud.rtc.utils;

import android.os.Build;

import java.io.Closeable;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PerformanceMonitoring {

    private RandomAccessFile mProcStatFile;
    private RandomAccessFile mAppStatFile;
    private long mTotal;
    private long mWork;
    private long mTotalPre;
    private long mWorkPre;
    private long mAppWork;
    private long mAppWorkPre;
    private long mAppWorkT;
    private long mTotalT;
    private long mWorkT;
    private String[] mSa;
    private float mCpuRate;
    private float mProcRate;
    private float mAppRate;
    private final int mPid;

    private final boolean mAboveAndroidO;

    public PerformanceMonitoring(int pid) {
        this.mAboveAndroidO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        this.mPid = pid;
    }

    public void countCpuData() {
        if (mAboveAndroidO) {
            onCountCpuDataForO();
        } else {
            onCountCpuData();
        }
    }

    private void onCountCpuDataForO() {
        mCpuRate = DeviceUtils.getProcessCpuRate(5);
    }

    private void onCountCpuData() {
        try {
            // The files are opened on first use and after relase; later calls seek back to the
            // start to reread current values.
            if (mProcStatFile == null || mAppStatFile == null) {
                mProcStatFile = new RandomAccessFile("/proc/stat", "r");
                mAppStatFile = new RandomAccessFile("/proc/" + mPid + "/stat", "r");
            } else {
                mProcStatFile.seek(0L);
                mAppStatFile.seek(0L);
            }
            // The first line of /proc/stat is the aggregate "cpu" line, with the label at index 0.
            // mWork sums the busy fields 1-3 and mTotal adds the idle, iowait, irq and softirq
            // fields 4-7 to it.
            mSa = mProcStatFile.readLine().split("[ ]+", 9);
            mWork = toLong(mSa[1]) + toLong(mSa[2]) + toLong(mSa[3]);
            mTotal = mWork + toLong(mSa[4]) + toLong(mSa[5]) + toLong(mSa[6]) + toLong(mSa[7]);

            // Indices 13 to 16 are the process's user and system ticks, plus those of its
            // waited-for children.
            mSa = mAppStatFile.readLine().split("[ ]+", 18);
            mAppWork = toLong(mSa[13]) + toLong(mSa[14]) + toLong(mSa[15]) + toLong(mSa[16]);

            // A zero previous total marks the first sample, which only seeds the baseline.
            // Example: totals rising by 1000 ticks with work rising by 250 give a process rate of
            // 25.
            if (mTotalPre != 0) {
                mTotalT = mTotal - mTotalPre;
                mWorkT = mWork - mWorkPre;
                mAppWorkT = mAppWork - mAppWorkPre;

                mProcRate = restrictPercentage(mWorkT * 100f / mTotalT);
                mAppRate = restrictPercentage(mAppWorkT * 100f / mTotalT);
            }

            mTotalPre = mTotal;
            mWorkPre = mWork;
            mAppWorkPre = mAppWork;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clamps to 0..100, so a negative delta reads as 0.
     */
    private Float restrictPercentage(float v) {
        if (v > 100) {
            return 100f;
        }

        if (v < 0) {
            return 0f;
        }

        return v;
    }

    /**
     * An unparsable field counts as 0 instead of aborting the sample.
     */
    private Long toLong(String str) {
        try {
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0l;
        }
    }


    /**
     * Nulls both handles after closing, so the next countCpuData opens fresh files.
     */
    public void relase() {
        close(mProcStatFile);
        close(mAppStatFile);
        mProcStatFile = null;
        mAppStatFile = null;
    }

    private void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isAboveAndroidO() {
        return mAboveAndroidO;
    }

    public float getProcRate() {
        return mProcRate;
    }

    public float getAppRate() {
        return mAppRate;
    }

    public float getCpuRate() {
        return mCpuRate;
    }
}
