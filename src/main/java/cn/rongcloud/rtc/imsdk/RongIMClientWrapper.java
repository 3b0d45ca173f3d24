/*
 * Exposes one shared instance that forwards domain-name resolution to the IM library's RTC client
 * by reflection. A missing method, denied access or an exception thrown inside the call is turned
 * into an RC_OPERATION_BLOCKED error on the caller's callback.
 */
package cn.rongcloud.rtc.imsdk;

import io.rong.imlib.IMLibRTCClient;
import io.rong.imlib.RongIMClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class RongIMClientWrapper {

    private static final String TAG = "RongIMClientWrapper";

    public static RongIMClientWrapper getInstance() {
        return SingleHolder.instance;
    }

    /**
     * 通过反射调用 IMLibRTCClient 的 solveServerHosts，反射失败时回调 RC_OPERATION_BLOCKED
     *
     * @param dn       需要解析的域名
     * @param callback 回调
     */
    public void solveServerHosts(String dn, RongIMClient.ResultCallback<List<String>> callback) {
        try {
            Method method;
            final Class<? extends IMLibRTCClient> aClass = IMLibRTCClient.getInstance().getClass();
            // getMethod finds only public methods on the runtime class or its supertypes whose
            // parameter types match exactly, and the lookup is repeated on every call.
            method = aClass.getMethod("solveServerHosts", String.class, RongIMClient.ResultCallback.class);
            method.invoke(IMLibRTCClient.getInstance(), dn, callback);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            callback.onError(RongIMClient.ErrorCode.RC_OPERATION_BLOCKED);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            callback.onError(RongIMClient.ErrorCode.RC_OPERATION_BLOCKED);
        } catch (InvocationTargetException e) {
            callback.onError(RongIMClient.ErrorCode.RC_OPERATION_BLOCKED);
            e.printStackTrace();
        }
    }

    /**
     * The instance is created when getInstance first touches this holder class, and class
     * initialization makes that creation happen once.
     */
    private static class SingleHolder {
        private static final RongIMClientWrapper instance = new RongIMClientWrapper();
    }


}
