package cn.rongcloud.sealmicandroid.ui.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import cn.rongcloud.sealmicandroid.databinding.FragmentLoginBinding;

/**
 * Login screen: phone number and SMS code, bound to a LoginViewModel.
 */
public class LoginFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentLoginBinding binding = FragmentLoginBinding.inflate(inflater, container, false);
        binding.setLoginViewModel(new ViewModelProvider(this).get(LoginViewModel.class));
        binding.setLifecycleOwner(getViewLifecycleOwner());
        return binding.getRoot();
    }
}
