/*
 * Stores the title, the button text and the choices, as a parcelable list, in the arguments, so
 * they stay with the fragment. ChoicesAdapter shows the choices and tracks the ticked one. The
 * confirm button reads that selection, and only a non-null selection closes the dialog and reaches
 * the listener. As a BaseDialogFragment it can also use the shared message helpers.
 */
package com.calviza.beIN.ui.dialogs.choices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.ui.base.BaseDialogFragment;
import com.calviza.beIN.R;

import java.util.ArrayList;

/**
 * A titled list of choices, one of which can be ticked; the button hands the ticked one to the
 * listener and closes the dialog. With none ticked the button does nothing.
 */
public class ChoicesDialog extends BaseDialogFragment {
    private static final String ARG_Title = "title", ARG_Choices = "choices", ARG_Btn = "btn";
    private OnBtnClickListener onBtnClickListener;

    public interface OnBtnClickListener {
        void onOKBtnClicked(Choice choice);
    }

    public static ChoicesDialog newInstance(String title, ArrayList<Choice> choices, String btnText,
                                            OnBtnClickListener onBtnClickListener) {
        ChoicesDialog dialog = new ChoicesDialog();
        Bundle args = new Bundle();
        args.putString(ARG_Title, title);
        // Choice must be Parcelable to go into the Bundle; a null list is stored as null and
        // handled in onCreateView.
        args.putParcelableArrayList(ARG_Choices, choices);
        args.putString(ARG_Btn, btnText);
        dialog.setArguments(args);
        dialog.onBtnClickListener = onBtnClickListener;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_choices, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(getArguments().getString(ARG_Title));
        ArrayList<Choice> choices = getArguments().getParcelableArrayList(ARG_Choices);
        // A missing list becomes an empty adapter, so the dialog opens with no rows instead of
        // failing.
        ChoicesAdapter adapter = new ChoicesAdapter(choices != null ? choices : new ArrayList<>());
        RecyclerView list = view.findViewById(R.id.choices);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        TextView confirmBtn = view.findViewById(R.id.confirm_btn);
        confirmBtn.setText(getArguments().getString(ARG_Btn));
        confirmBtn.setOnClickListener(v -> {
            // The selection state lives in the adapter, and this reads it only at click time.
            Choice choice = adapter.getCurrentSelected();
            if (choice == null)
                return;
            dismissAllowingStateLoss();
            // The dialog is dismissed before the listener runs; a null listener leaves the pick
            // with no effect beyond closing.
            if (onBtnClickListener != null)
                onBtnClickListener.onOKBtnClicked(choice);
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Full width with wrapped height, set here because the window exists only after the dialog
        // is shown.
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
