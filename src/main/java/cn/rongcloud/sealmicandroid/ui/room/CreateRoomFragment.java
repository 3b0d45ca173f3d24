/*
 * Inflates the create-room form and binds it to a CreateRoomViewModel scoped to this fragment. The
 * typed room name is pushed into the model's roomName on every edit. The view's lifecycle owner
 * lets LiveData bindings in the layout update the form.
 */
package cn.rongcloud.sealmicandroid.ui.room;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.widget.TextViewKt;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import cn.rongcloud.sealmicandroid.databinding.FragmentCreateRoomBinding;
import kotlin.Unit;

/**
 * The create-room form (fragment_create_room), bound to a CreateRoomViewModel.
 */
public class CreateRoomFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentCreateRoomBinding binding = FragmentCreateRoomBinding.inflate(inflater, container, false);
        // Scoped to this fragment, so the model and its typed values outlive a recreated view.
        CreateRoomViewModel model = new ViewModelProvider(this).get(CreateRoomViewModel.class);
        binding.setCreateRoom(model);
        // Without a lifecycle owner, LiveData bound in the layout would not refresh the views.
        binding.setLifecycleOwner(getViewLifecycleOwner());
        // the layout binds the name one way only: what the user types goes to the model here
        TextViewKt.doAfterTextChanged(binding.roomNameEdit, s -> {
            model.getRoomName().setValue(s.toString());
            // The Kotlin callback must return Unit, which Java code supplies as Unit.INSTANCE.
            return Unit.INSTANCE;
        });
        return binding.getRoot();
    }
}
