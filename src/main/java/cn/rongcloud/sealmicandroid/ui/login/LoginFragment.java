/*
 * Builds the login view over a LoginViewModel scoped to this fragment and copies every edit into
 * the model's text LiveData. When the model reports a login, it swaps the screen for MainFragment.
 */
package cn.rongcloud.sealmicandroid.ui.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.widget.TextViewKt;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import cn.rongcloud.sealmicandroid.R;
import cn.rongcloud.sealmicandroid.databinding.FragmentLoginBinding;
import cn.rongcloud.sealmicandroid.ui.main.MainFragment;
import kotlin.Unit;

/**
 * Login screen: phone number and SMS code, bound to a LoginViewModel; logged in, it goes on to the room list.
 */
public class LoginFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentLoginBinding binding = FragmentLoginBinding.inflate(inflater, container, false);
        // ViewModelProvider(this) scopes the model to this fragment, so typed text survives a
        // configuration change.
        LoginViewModel model = new ViewModelProvider(this).get(LoginViewModel.class);
        binding.setLoginViewModel(model);
        // Without a lifecycle owner, the layout's expressions would not update when the model's
        // LiveData changes.
        binding.setLifecycleOwner(getViewLifecycleOwner());
        // the layout binds the texts one way only: what the user types goes to the model here
        TextViewKt.doAfterTextChanged(binding.mobileEdit, s -> {
            model.getMobileNameMutableLiveData().setValue(s.toString());
            // The Kotlin function type expects Unit, so the lambda has to return Unit.INSTANCE.
            return Unit.INSTANCE;
        });
        TextViewKt.doAfterTextChanged(binding.authCodeEdit, s -> {
            model.getAuthCodeMutableLiveData().setValue(s.toString());
            return Unit.INSTANCE;
        });
        // The value is not checked, so any emission navigates. The replace adds no back stack
        // entry, so back does not return to login.
        model.getLoggedIn().observe(getViewLifecycleOwner(), loggedIn -> getParentFragmentManager()
                .beginTransaction().replace(R.id.container, new MainFragment()).commit());
        return binding.getRoot();
    }
}
