/*
 * Integer ids for data-binding variables; 0 under _all is the data-binding id that stands for
 * every property.
 */
package cn.rongcloud.sealmicandroid;

public class BR {
  public static final int _all = 0;

  public static final int item = 1;

  public static final int chatRoomViewModel = 2;

  public static final int roomMemberViewModel = 3;

  public static final int createRoom = 4;

  public static final int click = 5;

  public static final int loginViewModel = 6;

  public static final int mainViewModel = 7;
}
