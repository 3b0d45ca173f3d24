package cn.rongcloud.sealmicandroid.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.rongcloud.sealmicandroid.databinding.MainFragmentBinding;

/**
 * The room list (main_fragment).
 */
public class MainFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return MainFragmentBinding.inflate(inflater, container, false).getRoot();
    }
}
