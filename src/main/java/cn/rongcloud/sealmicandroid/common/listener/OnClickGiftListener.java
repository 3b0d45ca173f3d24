/*
 * Reports a gift click with its view, drawable and list position.
 */
package cn.rongcloud.sealmicandroid.common.listener;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface OnClickGiftListener {

    void onClickGift(View view, Drawable gift, int position);
}
