/*
 * Builds the gift dialog on the dialog_gift binding. A RecyclerView shows every picture with its
 * name from R.array.gifts in a single row. The selection is kept only as the selected state of the
 * grid's cells. The send button stays disabled until the first tap. The listener hears every tap,
 * and onSend runs when send is pressed.
 */
package cn.rongcloud.sealmicandroid.common.factory.dialog.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rongcloud.sealmicandroid.R;
import cn.rongcloud.sealmicandroid.common.listener.OnClickGiftListener;
import cn.rongcloud.sealmicandroid.databinding.DialogGiftBinding;
import cn.rongcloud.sealmicandroid.databinding.ItemGiftBinding;

/**
 * The gift grid (dialog_gift) with the receiver's name: a tapped gift is selected and reported to the
 * listener; send, enabled once a gift is picked, closes the dialog and runs onSend.
 */
public class GiftDialogFactory implements SealMicDialogFactory {

    /** Placeholder art, one for each name in R.array.gifts. */
    private static final int[] IMAGES = {R.drawable.gift_rose, R.drawable.gift_cake, R.drawable.gift_ring,
            R.drawable.gift_crown};
    private final String receiver;
    private final OnClickGiftListener listener;
    private final Runnable onSend;

    public GiftDialogFactory(String receiver, OnClickGiftListener listener, Runnable onSend) {
        this.receiver = receiver;
        this.listener = listener;
        this.onSend = onSend;
    }

    @Override
    public Dialog buildDialog(FragmentActivity activity) {
        DialogGiftBinding binding = DialogGiftBinding.inflate(activity.getLayoutInflater());
        // names is indexed by adapter position, so R.array.gifts needs at least as many entries as
        // IMAGES; otherwise binding throws ArrayIndexOutOfBoundsException.
        String[] names = activity.getResources().getStringArray(R.array.gifts);
        RecyclerView grid = binding.rvChatRoomGift;
        binding.tvUserName.setText(activity.getString(R.string.gift_to, receiver));
        // The span count equals the item count, so all gifts fit in one row.
        grid.setLayoutManager(new GridLayoutManager(activity, IMAGES.length));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // An anonymous ViewHolder is enough, because onBind finds the cell's binding again
                // from itemView.
                return new RecyclerView.ViewHolder(ItemGiftBinding.inflate(activity.getLayoutInflater(), parent, false)
                        .getRoot()) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // getBinding returns the ItemGiftBinding that inflate attached to this root view.
                ItemGiftBinding cell = DataBindingUtil.getBinding(holder.itemView);
                cell.ivGift.setImageResource(IMAGES[position]);
                cell.tvGiftName.setText(names[position]);
                // Each bind replaces the click listener, so a reused cell reports its new
                // position.
                holder.itemView.setOnClickListener(v -> {
                    // Only attached children are walked, which here is every gift since they share
                    // one row. The tapped cell becomes selected and all the others are cleared.
                    for (int i = 0; i < grid.getChildCount(); i++) {
                        grid.getChildAt(i).setSelected(grid.getChildAt(i) == v);
                    }
                    binding.tvSendGift.setEnabled(true);
                    // The listener gets the tapped view, the gift's current drawable and its
                    // position, for example 0 for the first picture.
                    listener.onClickGift(v, cell.ivGift.getDrawable(), position);
                });
            }

            @Override
            public int getItemCount() {
                return IMAGES.length;
            }
        });
        Dialog dialog = new AlertDialog.Builder(activity).setView(binding.getRoot()).create();
        // A freshly built dialog starts with send disabled and no pick; the first gift tap enables
        // it.
        binding.tvSendGift.setEnabled(false);
        binding.tvSendGift.setOnClickListener(v -> {
            // The dialog is dismissed before onSend runs.
            dialog.dismiss();
            onSend.run();
        });
        return dialog;
    }
}
