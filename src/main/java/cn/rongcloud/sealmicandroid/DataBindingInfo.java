/*
 * Holds no state; its only member is an empty public constructor.
 */
package cn.rongcloud.sealmicandroid;

public class DataBindingInfo {
    public DataBindingInfo() {
    }
}
