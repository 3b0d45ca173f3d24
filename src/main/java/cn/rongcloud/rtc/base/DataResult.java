/*
 * Read-only result carrying data and/or an error code, built through a mutable DataResultInternal
 * and frozen with getResult. Failure is decided only by whether errorCode is set, so a result
 * holding both data and an error counts as failed.
 */
package cn.rongcloud.rtc.base;

public class DataResult<T> {
    private static final String TAG = "DataResult";
    
    private final DataResultInternal<T> resultInternal;

    private DataResult(DataResultInternal<T> resultInternal) {
        this.resultInternal = resultInternal;
    }

    public boolean isFailed() {
        return resultInternal.errorCode != null;
    }

    public T getData() {
        return resultInternal.data;
    }

    public RTCErrorCode getErrorCode() {
        return resultInternal.errorCode;
    }

    public static <V> DataResultInternal<V> create() {
        return new DataResultInternal<>();
    }
    public static DataResult convert(DataResult res){
        return res;
    }
    /**
     * Returns a raw builder with only the error code set; data stays null.
     */
    public static DataResultInternal create(RTCErrorCode errorCode) {
        DataResultInternal<Object> copy = create();
        copy.errorCode = errorCode;

        return copy;
    }

    public static <V> DataResultInternal<V> create(V data) {
        DataResultInternal<V> copy = create();
        copy.data = data;
        return copy;
    }


    public static class DataResultInternal<T> {
        private DataResultInternal() {

        }

        public T data;
        public RTCErrorCode errorCode;

        public DataResultInternal<T> copy() {
            DataResultInternal<T> res = new DataResultInternal<>();
            res.data = data;
            res.errorCode = errorCode;
            return res;
        }

        public DataResult getResult(){
            // Wraps a copy, so later writes to this builder do not change results already handed
            // out.
            return new DataResult<>(this.copy());
        }
    }
}
