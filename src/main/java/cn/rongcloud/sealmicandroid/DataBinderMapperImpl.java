/*
 * Maps layout resource ids and root-view tags to the binding classes for seventeen layouts.
 * getDataBinder first turns a resource id into a small local number through
 * INTERNAL_LAYOUT_ID_LOOKUP. It then checks that the root view's tag names the expected layout
 * before it constructs the matching binding. getLayoutId runs the reverse path, from tag string to
 * resource id, through InnerLayoutIdLookup, and convertBrIdToString turns a bindable-property
 * number into its name. All tables are static and filled once in static initializers, so the
 * lookup table, the switch cases and the tag table must list the same layouts to agree with each
 * other.
 */
package cn.rongcloud.sealmicandroid;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.rongcloud.sealmicandroid.databinding.DebugInfoLayoutBindingImpl;
import cn.rongcloud.sealmicandroid.databinding.DialogGiftBindingImpl;
import cn.rongcloud.sealmicandroid.databinding.FragmentChatRoomBindingImpl;
import cn.rongcloud.sealmicandroid.databinding.FragmentCreateRoomBindingImpl;
import cn.rongcloud.sealmicandroid.databinding.FragmentLoginBindingImpl;
import cn.rongcloud.sealmicandroid.databinding.FragmentOnlineMemberBindingImpl;
import cn.rongcloud.sealmicandroid.databinding.FragmentSplashBindingImpl;
import cn.rongcloud.sealmicandroid.databinding.ItemBgAudioBindingImpl;
import cn.rongcloud.sealmicandroid.databinding.ItemChatlistChatBindingImpl;
import cn.rongcloud.sealmicandroid.databinding.ItemDialogEnqueueMicBindingImpl;
import cn.rongcloud.sealmicandroid.databinding.ItemDialogRoomManagerBindingImpl;
import cn.rongcloud.sealmicandroid.databinding.ItemDialogUnlockMicBindingImpl;
import cn.rongcloud.sealmicandroid.databinding.ItemGiftBindingImpl;
import cn.rongcloud.sealmicandroid.databinding.ItemMainChatRoomBindingImpl;
import cn.rongcloud.sealmicandroid.databinding.MainActivityBindingImpl;
import cn.rongcloud.sealmicandroid.databinding.MainFragmentBindingImpl;
import cn.rongcloud.sealmicandroid.databinding.ViewTitlebarBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Answers only for this package's layouts; collectDependencies names one further mapper from the
 * data binding library.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local numbers start at 1, not 0, because SparseIntArray.get yields 0 for a missing key, and
   * getDataBinder treats any value not above 0 as a layout it does not know.
   */
  private static final int LAYOUT_DEBUGINFOLAYOUT = 1;

  private static final int LAYOUT_DIALOGGIFT = 2;

  private static final int LAYOUT_FRAGMENTCHATROOM = 3;

  private static final int LAYOUT_FRAGMENTCREATEROOM = 4;

  private static final int LAYOUT_FRAGMENTLOGIN = 5;

  private static final int LAYOUT_FRAGMENTONLINEMEMBER = 6;

  private static final int LAYOUT_FRAGMENTSPLASH = 7;

  private static final int LAYOUT_ITEMBGAUDIO = 8;

  private static final int LAYOUT_ITEMCHATLISTCHAT = 9;

  private static final int LAYOUT_ITEMDIALOGENQUEUEMIC = 10;

  private static final int LAYOUT_ITEMDIALOGROOMMANAGER = 11;

  private static final int LAYOUT_ITEMDIALOGUNLOCKMIC = 12;

  private static final int LAYOUT_ITEMGIFT = 13;

  private static final int LAYOUT_ITEMMAINCHATROOM = 14;

  private static final int LAYOUT_MAINACTIVITY = 15;

  private static final int LAYOUT_MAINFRAGMENT = 16;

  private static final int LAYOUT_VIEWTITLEBAR = 17;

  /**
   * Keys are R.layout resource ids and values are the LAYOUT_ constants above; it is sized for the
   * 17 entries put in the static block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(17);

  static {
    // Filled once when the class loads. A layout added here also needs a case in getDataBinder and
    // a tag entry in InnerLayoutIdLookup, or it can be neither bound nor found by tag.
    INTERNAL_LAYOUT_ID_LOOKUP.put(cn.rongcloud.sealmicandroid.R.layout.debug_info_layout, LAYOUT_DEBUGINFOLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cn.rongcloud.sealmicandroid.R.layout.dialog_gift, LAYOUT_DIALOGGIFT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cn.rongcloud.sealmicandroid.R.layout.fragment_chat_room, LAYOUT_FRAGMENTCHATROOM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cn.rongcloud.sealmicandroid.R.layout.fragment_create_room, LAYOUT_FRAGMENTCREATEROOM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cn.rongcloud.sealmicandroid.R.layout.fragment_login, LAYOUT_FRAGMENTLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cn.rongcloud.sealmicandroid.R.layout.fragment_online_member, LAYOUT_FRAGMENTONLINEMEMBER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cn.rongcloud.sealmicandroid.R.layout.fragment_splash, LAYOUT_FRAGMENTSPLASH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cn.rongcloud.sealmicandroid.R.layout.item_bg_audio, LAYOUT_ITEMBGAUDIO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cn.rongcloud.sealmicandroid.R.layout.item_chatlist_chat, LAYOUT_ITEMCHATLISTCHAT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cn.rongcloud.sealmicandroid.R.layout.item_dialog_enqueue_mic, LAYOUT_ITEMDIALOGENQUEUEMIC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cn.rongcloud.sealmicandroid.R.layout.item_dialog_room_manager, LAYOUT_ITEMDIALOGROOMMANAGER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cn.rongcloud.sealmicandroid.R.layout.item_dialog_unlock_mic, LAYOUT_ITEMDIALOGUNLOCKMIC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cn.rongcloud.sealmicandroid.R.layout.item_gift, LAYOUT_ITEMGIFT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cn.rongcloud.sealmicandroid.R.layout.item_main_chat_room, LAYOUT_ITEMMAINCHATROOM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cn.rongcloud.sealmicandroid.R.layout.main_activity, LAYOUT_MAINACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cn.rongcloud.sealmicandroid.R.layout.main_fragment, LAYOUT_MAINFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(cn.rongcloud.sealmicandroid.R.layout.view_titlebar, LAYOUT_VIEWTITLEBAR);
  }

  /**
   * Returns a new binding for view, or null when layoutId is not one of these layouts. The tag
   * must be exactly the layout's string; a null tag throws RuntimeException and any other tag
   * throws IllegalArgumentException. Example: R.layout.item_gift maps to 13, and a view tagged
   * "layout/item_gift_0" yields an ItemGiftBindingImpl.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown resource id comes back as 0, which skips the whole block and ends in null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known to be ours, so a view from a foreign layout
      // with no tag gets null rather than an exception.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case compares the literal with equals on the tag, so a tag that is not a String never
      // matches and ends in that case's IllegalArgumentException.
      switch(localizedLayoutId) {
        case  LAYOUT_DEBUGINFOLAYOUT: {
          // The match is exact, so a view whose tag names any other layout falls to the throw
          // below instead of being bound with the wrong class.
          if ("layout/debug_info_layout_0".equals(tag)) {
            return new DebugInfoLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for debug_info_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGGIFT: {
          if ("layout/dialog_gift_0".equals(tag)) {
            return new DialogGiftBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_gift is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCHATROOM: {
          if ("layout/fragment_chat_room_0".equals(tag)) {
            return new FragmentChatRoomBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_chat_room is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCREATEROOM: {
          if ("layout/fragment_create_room_0".equals(tag)) {
            return new FragmentCreateRoomBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_create_room is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLOGIN: {
          if ("layout/fragment_login_0".equals(tag)) {
            return new FragmentLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_login is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTONLINEMEMBER: {
          if ("layout/fragment_online_member_0".equals(tag)) {
            return new FragmentOnlineMemberBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_online_member is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSPLASH: {
          if ("layout/fragment_splash_0".equals(tag)) {
            return new FragmentSplashBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_splash is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMBGAUDIO: {
          if ("layout/item_bg_audio_0".equals(tag)) {
            return new ItemBgAudioBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_bg_audio is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCHATLISTCHAT: {
          if ("layout/item_chatlist_chat_0".equals(tag)) {
            return new ItemChatlistChatBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_chatlist_chat is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDIALOGENQUEUEMIC: {
          if ("layout/item_dialog_enqueue_mic_0".equals(tag)) {
            return new ItemDialogEnqueueMicBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_dialog_enqueue_mic is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDIALOGROOMMANAGER: {
          if ("layout/item_dialog_room_manager_0".equals(tag)) {
            return new ItemDialogRoomManagerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_dialog_room_manager is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDIALOGUNLOCKMIC: {
          if ("layout/item_dialog_unlock_mic_0".equals(tag)) {
            return new ItemDialogUnlockMicBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_dialog_unlock_mic is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMGIFT: {
          if ("layout/item_gift_0".equals(tag)) {
            return new ItemGiftBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_gift is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMAINCHATROOM: {
          if ("layout/item_main_chat_room_0".equals(tag)) {
            return new ItemMainChatRoomBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_main_chat_room is invalid. Received: " + tag);
        }
        case  LAYOUT_MAINACTIVITY: {
          if ("layout/main_activity_0".equals(tag)) {
            return new MainActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for main_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_MAINFRAGMENT: {
          if ("layout/main_fragment_0".equals(tag)) {
            return new MainFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for main_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWTITLEBAR: {
          if ("layout/view_titlebar_0".equals(tag)) {
            return new ViewTitlebarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_titlebar is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for ids missing from INTERNAL_LAYOUT_ID_LOOKUP; every known id either returns a
    // binding or throws inside the switch.
    return null;
  }

  /**
   * Covers a layout whose root is several views, with the tag read from views[0]. No layout here
   * has a case in this overload, so every input ends in null, apart from the exception for a
   * missing tag. A null or empty array returns null before any lookup.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; a null tag on a known layout still throws, as in the
      // single-view overload.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverses the tag check in getDataBinder: "layout/main_fragment_0" gives
   * R.layout.main_fragment. A null tag or one not in InnerLayoutIdLookup returns 0, so 0 means
   * unknown here as well.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Kept as Integer and null-checked first; unboxing the result for a missing key straight into
    // an int would throw NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // For example, 6 gives "loginViewModel"; SparseArray.get returns null for any number outside 0
    // to 7.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Each call builds a fresh list with a new mapper instance; nothing is cached between calls.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Fully qualified because that class has the same simple name as this one, so an import would
    // clash.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Number-to-name table for bindable properties; key 0 is "_all" and keys 1 to 7 each name one
   * variable.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(9);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "item");
      sKeys.put(2, "chatRoomViewModel");
      sKeys.put(3, "roomMemberViewModel");
      sKeys.put(4, "createRoom");
      sKeys.put(5, "click");
      sKeys.put(6, "loginViewModel");
      sKeys.put(7, "mainViewModel");
    }
  }

  /**
   * Tag-to-resource-id table for getLayoutId. Its keys are the same strings getDataBinder compares
   * against, so a renamed tag must change in both places or one direction of the lookup stops
   * matching.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(17);

    static {
      sKeys.put("layout/debug_info_layout_0", cn.rongcloud.sealmicandroid.R.layout.debug_info_layout);
      sKeys.put("layout/dialog_gift_0", cn.rongcloud.sealmicandroid.R.layout.dialog_gift);
      sKeys.put("layout/fragment_chat_room_0", cn.rongcloud.sealmicandroid.R.layout.fragment_chat_room);
      sKeys.put("layout/fragment_create_room_0", cn.rongcloud.sealmicandroid.R.layout.fragment_create_room);
      sKeys.put("layout/fragment_login_0", cn.rongcloud.sealmicandroid.R.layout.fragment_login);
      sKeys.put("layout/fragment_online_member_0", cn.rongcloud.sealmicandroid.R.layout.fragment_online_member);
      sKeys.put("layout/fragment_splash_0", cn.rongcloud.sealmicandroid.R.layout.fragment_splash);
      sKeys.put("layout/item_bg_audio_0", cn.rongcloud.sealmicandroid.R.layout.item_bg_audio);
      sKeys.put("layout/item_chatlist_chat_0", cn.rongcloud.sealmicandroid.R.layout.item_chatlist_chat);
      sKeys.put("layout/item_dialog_enqueue_mic_0", cn.rongcloud.sealmicandroid.R.layout.item_dialog_enqueue_mic);
      sKeys.put("layout/item_dialog_room_manager_0", cn.rongcloud.sealmicandroid.R.layout.item_dialog_room_manager);
      sKeys.put("layout/item_dialog_unlock_mic_0", cn.rongcloud.sealmicandroid.R.layout.item_dialog_unlock_mic);
      sKeys.put("layout/item_gift_0", cn.rongcloud.sealmicandroid.R.layout.item_gift);
      sKeys.put("layout/item_main_chat_room_0", cn.rongcloud.sealmicandroid.R.layout.item_main_chat_room);
      sKeys.put("layout/main_activity_0", cn.rongcloud.sealmicandroid.R.layout.main_activity);
      sKeys.put("layout/main_fragment_0", cn.rongcloud.sealmicandroid.R.layout.main_fragment);
      sKeys.put("layout/view_titlebar_0", cn.rongcloud.sealmicandroid.R.layout.view_titlebar);
    }
  }
}
