/*
 * Bottom sheet fragment that inflates its own layout, lets the caller change the title text and
 * reports dismissal through a one-method listener interface.
 */
package com.kd.One.Main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.resources.LayoutRes;
import app.resources.ResourceIds;

public class MessageBottomSheet extends BottomSheetDialogFragment {

    public interface DismissListener {
        void onDismiss();
    }


    private TextView titleView;

    private DismissListener dismissListener;

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Has an effect only after onCreateView has bound titleView; null or empty titles leave the
     * current text unchanged.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title) && titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is optional; without one, dismissal only runs the base behaviour.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(LayoutRes.messageBottomSheetLayout, container, false);
        // The title view is kept here so setTitle can change it later.
        titleView = view.findViewById(ResourceIds.bottomSheetTitle);
        return view;
    }

}
