package cn.rongcloud.sealmicandroid.ui.main;

import androidx.lifecycle.ViewModel;

/**
 * State of the room list screen (main_fragment).
 */
public class MainViewModel extends ViewModel {
}
