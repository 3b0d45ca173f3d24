// Stand-in for the native media engine's Java API: an EGL context, opened by create() and closed by release().
package cn.rongcloud.rtc.core;

public class EglBase {
    private Context context = new Context() {
    };

    private EglBase() {
    }

    /**
     * Makes no EGL display or context, unlike the real create(); the Context is an empty object.
     */
    public static EglBase create() {
        return new EglBase();
    }

    /** Null once released. */
    public Context getEglBaseContext() {
        return context;
    }

    /** No GL surface is ever made current here. */
    public void detachCurrent() {
    }

    public void release() {
        context = null;
    }

    public interface Context {
    }
}
