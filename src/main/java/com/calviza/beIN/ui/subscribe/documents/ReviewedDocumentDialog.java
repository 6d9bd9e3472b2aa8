/*
 * Full-screen dialog where the user picks new pictures for the ID sides the last review rejected.
 * The status from newInstance decides which upload buttons react, which icon each shows and which
 * picks confirm needs. Each button opens the system picker through pickImage. onActivityResult
 * gets the pick through pickedImage, which copies it to a cache file, and stores its file Uri for
 * that side. Confirm checks the required sides, hands status and both URIs to OnBtnClickListener
 * and closes.
 */
package com.calviza.beIN.ui.subscribe.documents;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calviza.beIN.R;
import com.calviza.beIN.ui.base.BaseDialogFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ReviewedDocumentDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Bundle key for the status; newInstance writes it and onCreate reads it.
     */
    private static String ARG_Status = "DocumentIDFailedStatus";
    /**
     * Request codes for the picker; onActivityResult takes REQUEST_Front as the front side and any
     * other code as the back side.
     */
    public static final int REQUEST_Front = 31, REQUEST_Back = 32;

    private DocumentIDFailedStatus status;

    /**
     * Pictures picked in this dialog; each stays null until its side is picked, and a side not
     * under review is passed on as null.
     */
    private Uri IDFrontURI;
    private Uri IDBackURI;
    private ImageView closeBtn;
    private TextView uploadFrontBtn;
    private TextView uploadBackBtn;
    private TextView confirmBtn;
    private TextView msgErr;
    private OnBtnClickListener onBtnClickListener;

    public ReviewedDocumentDialog() {
    }

    /**
     * All four buttons send their clicks to onClick.
     */
    private void findViews(View view) {
        closeBtn = (ImageView) view.findViewById(R.id.close_btn);
        uploadFrontBtn = (TextView) view.findViewById(R.id.upload_front_btn);
        uploadBackBtn = (TextView) view.findViewById(R.id.upload_back_btn);
        confirmBtn = (TextView) view.findViewById(R.id.confirm_btn);
        msgErr = (TextView) view.findViewById(R.id.msg_err);


        uploadFrontBtn.setOnClickListener(this);
        uploadBackBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == closeBtn) {
            this.dismiss();
        } else if (view == uploadFrontBtn) {
            // The front button does nothing unless the front is among the sides to redo, that is,
            // status is Both or ID_Front; the back button below follows the same rule.
            if (!(status == DocumentIDFailedStatus.Both || status == DocumentIDFailedStatus.ID_Front)) {
                return;
            }
            pickImage(this, REQUEST_Front);
        } else if (view == uploadBackBtn) {
            if (!(status == DocumentIDFailedStatus.Both || status == DocumentIDFailedStatus.ID_Back)) {
                return;
            }
            pickImage(this, REQUEST_Back);
        } else if (view == confirmBtn) {
            uploadImages();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // null when the pick was cancelled or could not be copied; the side then keeps its earlier
        // picture and its icon is unchanged.
        Uri picked = pickedImage(getContext(), requestCode, resultCode, data);
        if (picked == null) return;
        TextView button = requestCode == REQUEST_Front ? uploadFrontBtn : uploadBackBtn;
        if (requestCode == REQUEST_Front) IDFrontURI = picked;
        else IDBackURI = picked;
        // upload_docs marks the side as done, the same icon initViewWithData gives sides that need
        // no pick.
        button.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.upload_docs, 0);
        msgErr.setVisibility(View.GONE);
    }

    /**
     * Checks the picks that status requires. For Both a missing front is reported before a missing
     * back, so with only the front picked the message is up_id_err_2; a null status is refused
     * with up_id_err_1.
     */
    private void uploadImages() {
        int msgID = -1;
        boolean isValid = true;

        if (status == DocumentIDFailedStatus.Both) {
            if (IDFrontURI == null || IDBackURI == null) {
                if (IDFrontURI == null) {
                    msgID = R.string.up_id_err_1;
                    isValid = false;
                } else {
                    msgID = R.string.up_id_err_2;
                    isValid = false;
                }

            }
        } else if (status == DocumentIDFailedStatus.ID_Front) {
            if (IDFrontURI == null) {
                msgID = R.string.up_id_err_1;
                isValid = false;
            }
        } else if (status == DocumentIDFailedStatus.ID_Back) {
            if (IDBackURI == null) {
                msgID = R.string.up_id_err_2;
                isValid = false;
            }
        } else {
            msgID = R.string.up_id_err_1;
            isValid = false;
        }

        // The listener is called before dismiss; without one the dialog just closes.
        if (isValid) {
            if (getOnBtnClickListener() != null) {
                getOnBtnClickListener().onOKBtnClicked(status, IDFrontURI, IDBackURI);
            }
            ReviewedDocumentDialog.this.dismiss();
        } else {
            msgErr.setVisibility(View.VISIBLE);
            msgErr.setText(msgID);
        }

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ReviewedDocumentDialog.
     */
    public static ReviewedDocumentDialog newInstance(DocumentIDFailedStatus status, OnBtnClickListener onBtnClickListener) {
        ReviewedDocumentDialog fragment = new ReviewedDocumentDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_Status, status);
        // The listener is kept in a field, not in the arguments. If the system recreates the
        // dialog it is null, and onCreate closes the dialog.
        fragment.setOnBtnClickListener(onBtnClickListener);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog that the system recreates has lost its listener, so it closes and the screen
        // beneath asks again.
        if (onBtnClickListener == null) {
            dismissAllowingStateLoss();
        }
        if (getArguments() != null) {
            status = (DocumentIDFailedStatus) getArguments().getSerializable(ARG_Status);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_documents_dialog, container, false);
        findViews(view);

        initViewWithData();

        return view;
    }


    /**
     * upload marks a side still to pick and upload_docs a side that needs none; a picked side
     * switches to upload_docs in onActivityResult.
     */
    private void initViewWithData() {
        switch (status) {
            case Both: {
                uploadFrontBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.upload, 0);
                uploadBackBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.upload, 0);
            }
            break;
            case ID_Back: {
                uploadFrontBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.upload_docs, 0);
                uploadBackBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.upload, 0);
            }
            break;
            case ID_Front: {
                uploadFrontBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.upload, 0);
                uploadBackBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.upload_docs, 0);
            }
            break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart, when the dialog window exists, to make it fill the screen; the
        // transparent background lets the layout draw its own.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
    }

    /**
     * Called once on a valid confirm with status and the URIs picked here; the side not under
     * review comes as null.
     */
    public interface OnBtnClickListener {
        void onOKBtnClicked(DocumentIDFailedStatus status, Uri frontImgURI, Uri backImgURI);
    }

    public ReviewedDocumentDialog.OnBtnClickListener getOnBtnClickListener() {
        return onBtnClickListener;
    }

    public void setOnBtnClickListener(ReviewedDocumentDialog.OnBtnClickListener onBtnClickListener) {
        this.onBtnClickListener = onBtnClickListener;
    }

    /**
     * Opens the system's picker for a picture of an ID side; the fragment's onActivityResult gets
     * it under that request code (REQUEST_Front or REQUEST_Back).
     */
    public static void pickImage(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), requestCode);
    }

    /**
     * The picture picked (RESULT_OK with its address), copied into the app's cache as a file so
     * that Base64Image reads it by path; null when none was picked or it can't be read.
     */
    public static Uri pickedImage(Context context, int requestCode, int resultCode, Intent data) {
        // Returns null for a missing context, a result other than RESULT_OK or no data address.
        if (context == null || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) return null;
        // Named from the request code and the time, for example id_31 followed by the millis for a
        // front pick, so picks at different times get different files.
        File dst = new File(context.getCacheDir(), "id_" + requestCode + "_" + System.currentTimeMillis() + ".img");
        try (InputStream in = context.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[1024];
            int len;
            // Copies 1024 bytes at a time until read reports the end; try-with-resources closes
            // both streams.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
        return Uri.fromFile(dst);
    }

    /**
     * Copies src into dst, replacing dst's content, in 1024-byte chunks; both streams are closed
     * even when copying fails, and the IOException goes to the caller.
     */
    public static void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }
}
