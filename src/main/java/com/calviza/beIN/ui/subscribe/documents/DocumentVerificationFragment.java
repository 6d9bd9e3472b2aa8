/*
 * Runs the ID check step of subscribing. The front and back pictures given at creation are encoded
 * to Base64 and sent with the customer ID in one upload, and a countdown of about five minutes
 * runs until the answer arrives. The result is shown as approved or rejected. failedStatus carries
 * which sides were rejected from one round to the next, and isSuccessReview and hasResponse decide
 * what the single proceed button does. hasResponse also settles whether the timer or the response
 * ended the round. A rejection opens ReviewedDocumentDialog to pick new pictures and starts
 * another round; an approval moves on to delivery details or to payment.
 */
package com.calviza.beIN.ui.subscribe.documents;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.calviza.beIN.R;
import com.calviza.beIN.api.DeliveryCityLookup;
import com.calviza.beIN.api.UploadDocuments;
import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.CountryLookupItem;
import com.calviza.beIN.beans.ServiceItem;
import com.calviza.beIN.beans.UploadDocumentResponse;
import com.calviza.beIN.ui.base.BaseFragment;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.subscribe.SubscriptionActivity;
import com.calviza.beIN.ui.subscribe.delivery.DeliveryDetailsFragment;
import com.calviza.beIN.ui.subscribe.payments.PaymentMethodFragment;
import com.calviza.beIN.util.Base64Image;
import com.calviza.beIN.util.LocalStorageManager;
import com.calviza.beIN.util.StaticMethods;
import com.calviza.beIN.util.logs.EventLogContants;
import com.calviza.beIN.util.logs.EventLogHelper;

import java.util.Locale;

/**
 * Must be hosted by SubscriptionActivity, because proceed casts the activity to it and reads the
 * selected service, country and other choices from it.
 */
public class DocumentVerificationFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Argument keys for the customer ID and the two picture addresses; onCreate reads them back
     * under the same keys.
     */
    private static final String ARG_Customer_ID = "ARG_Customer_ID";
    private static final String ARG_ID_Front_URI = "ARG_IDFrontURI";
    private static final String ARG_ID_Back_URI = "IDBackURI";

    private String customerID;
    private Uri IDFrontURI;
    private Uri IDBackURI;

    /**
     * Base64 text of each picture for the current round; both are cleared when a round starts, and
     * the upload starts only once both are set.
     */
    private String IDFrontURI_base64;
    private String IDBackURI_base64;

    /**
     * True only after a successful response approved every side under review; proceed reads it to
     * choose between moving on and uploading again.
     */
    private boolean isSuccessReview = false;
    /**
     * Sides rejected by the latest review; it starts at Both, so the first round and the
     * no-pictures case check and ask for both sides.
     */
    private DocumentIDFailedStatus failedStatus = DocumentIDFailedStatus.Both;

    private UploadDocuments uploadDocuments;
    private DeliveryCityLookup deliveryCityLookup;
    private CountDownTimer countDownTimer;
    /**
     * Set when a non-null response to the current upload arrives; it stops the timer's onFinish
     * from replacing the result with the busy message.
     */
    private boolean hasResponse = false;
    /**
     * Whether LocalStorageManager reports an active user, read once in onCreateView; it only picks
     * which event names are logged.
     */
    private boolean hasActiveUser = false;
    private LoadingDialog loadingDialog;



    public DocumentVerificationFragment() {

    }


    private TextView timerTxt;
    private TextView timerCompletedTxt;
    private LinearLayout timer_header_container;
    private LinearLayout reviewResponseContainer;
    private LinearLayout counterContainer;
    private ImageView reviewSuccessImg;
    private TextView reviewSuccessMsg;
    private TextView reviewSuccessMsg2;
    private TextView reviewSuccessMsg3;
    private TextView reviewProceedBtn;
    private LinearLayout underReviewContainer;

    /**
     * The result panel stays hidden until a round ends; only the proceed button gets a click
     * listener, which onClick handles.
     */
    private void findViews(View view) {
        timerTxt = (TextView) view.findViewById(R.id.timer_txt);
        timerCompletedTxt = (TextView) view.findViewById(R.id.timer_Completed_txt);
        timer_header_container = (LinearLayout) view.findViewById(R.id.timer_header_container);
        reviewResponseContainer = (LinearLayout) view.findViewById(R.id.review_response_container);
        counterContainer = (LinearLayout) view.findViewById(R.id.counter_container);
        reviewSuccessImg = (ImageView) view.findViewById(R.id.review_success_img);
        reviewSuccessMsg = (TextView) view.findViewById(R.id.review_success_msg);
        reviewSuccessMsg2 = (TextView) view.findViewById(R.id.review_success_msg_2);
        reviewSuccessMsg3 = (TextView) view.findViewById(R.id.review_success_msg_3);
        reviewProceedBtn = (TextView) view.findViewById(R.id.review_proceed_btn);
        underReviewContainer = (LinearLayout) view.findViewById(R.id.under_review_container);


        reviewResponseContainer.setVisibility(View.GONE);

        reviewProceedBtn.setOnClickListener(this);
    }



    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment DocumentVerificationFragment.
     */
    public static DocumentVerificationFragment newInstance(String customerID, Uri IDFrontURI, Uri IDBackURI) {
        DocumentVerificationFragment fragment = new DocumentVerificationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_Customer_ID, customerID);
        args.putParcelable(ARG_ID_Front_URI, IDFrontURI);
        args.putParcelable(ARG_ID_Back_URI, IDBackURI);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all three values stay null, and onCreateView then shows the no-images
        // result.
        if (getArguments() != null) {
            customerID = getArguments().getString(ARG_Customer_ID);
            IDBackURI = getArguments().getParcelable(ARG_ID_Back_URI);
            IDFrontURI = getArguments().getParcelable(ARG_ID_Front_URI);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document_verification, container, false);
        findViews(view);
        hasActiveUser = LocalStorageManager.getInstance().hasActiveUser();
        if (hasActiveUser) {
            EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Document_Verification_add_Subscription);
        } else {
            EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Document_Verification_Subscribe_to_beIN);
        }

        // Without both pictures no upload is possible, so the rejected panel shows at once with no
        // heading; proceed then opens the dialog because a URI is null.
        if (IDFrontURI == null || IDBackURI == null) {
            showReviewRespond(getString(R.string.no_images), false);
        }  else {
            // First round: failedStatus is still Both, so both sides are judged.
            initBase64Images(failedStatus);
        }
        return view;
    }

    /**
     * Starts a round: shows the under-review panel and encodes each present picture; the callbacks
     * capture status and pass it on, so the response is judged only for the sides being redone.
     */
    private void initBase64Images(DocumentIDFailedStatus status) {
        showUnderReview();
        // Clearing matters: otherwise the first encoder to finish would find the other side's text
        // from the earlier round and upload a mix of old and new pictures.
        IDFrontURI_base64 = null;
        IDBackURI_base64 = null;
        if (IDFrontURI != null) {
            new Base64Image(IDFrontURI.getPath(), new Base64Image.OnEncodeFinishedListener() {
                @Override
                public void onEncodeFinished(String base64) {
                    IDFrontURI_base64 = base64;
                    // Each callback tries to start the upload; only a call made when both strings
                    // are set gets past the check in startUploadImage.
                    startUploadImage(status);
                }
            });
        }

        if (IDBackURI != null) {
            new Base64Image(IDBackURI.getPath(), new Base64Image.OnEncodeFinishedListener() {
                @Override
                public void onEncodeFinished(String base64) {
                    IDBackURI_base64 = base64;
                    startUploadImage(status);
                }
            });
        }

    }


    @Override
    public void onDestroy() {
        // Stops the upload, the delivery lookup and the countdown so no callback touches views
        // after the fragment is gone.
        cancelTask(uploadDocuments);
        cancelTask(deliveryCityLookup);
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Does nothing until both Base64 strings exist. Then it shows the countdown, clears
     * hasResponse so the timer can report a timeout, and replaces any earlier upload with the new
     * one.
     */
    private void startUploadImage(DocumentIDFailedStatus status) {
        if (IDFrontURI_base64 != null && IDBackURI_base64 != null) {
            counterContainer.setVisibility(View.VISIBLE);
            hasResponse = false;
            // 300 seconds; reverseTimer adds one more second, so the timer runs 301000 ms.
            reverseTimer(300, timerTxt);
            // The previous upload, if any, is handed to cancelTask before the field points to the
            // new one.
            cancelTask(uploadDocuments);
            uploadDocuments = new UploadDocuments(customerID, IDFrontURI_base64, IDBackURI_base64);
            uploadDocuments.setOnResponseListener(new ResponseListener<UploadDocumentResponse>() {
                @Override
                public void onResponse(BaseResponse<UploadDocumentResponse> response) {
                    if (response != null) {
                        try {
                            // Set before the timer is stopped: calling onFinish by hand hides the
                            // countdown views, and with hasResponse already true it does not show
                            // the busy message.
                            hasResponse = true;
                            if (countDownTimer != null) {
                                try {
                                    countDownTimer.onFinish();
                                    countDownTimer.cancel();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (response.isSuccess()) {
                                UploadDocumentResponse uploadDocumentResponse = response.getData();

                                // A side counts as approved only when its value is exactly the
                                // string true; null or any other text is a rejection.
                                boolean isFrontApproved = uploadDocumentResponse.getIDFront() != null && uploadDocumentResponse.getIDFront().equals("true") ? true : false;
                                boolean isBackApproved = uploadDocumentResponse.getIDBack() != null && uploadDocumentResponse.getIDBack().equals("true") ? true : false;
                                String failedMsg = "";
                                // With status Both, failedStatus records which sides to redo.
                                // Example: front true and back false give isSuccessReview false,
                                // failedStatus ID_Back and the back-rejected message; both true
                                // leave failedMsg empty and failedStatus as it was.
                                if (status == DocumentIDFailedStatus.Both) {
                                    isSuccessReview = isFrontApproved && isBackApproved ? true : false;
                                    if (!isFrontApproved && !isBackApproved) {
                                        failedStatus = DocumentIDFailedStatus.Both;
                                        failedMsg = getString(R.string.id_frot_and_bacn_rjected);
                                    } else if (!isFrontApproved) {
                                        failedStatus = DocumentIDFailedStatus.ID_Front;
                                        failedMsg = getString(R.string.id_frot_rjected);
                                    } else if (!isBackApproved) {
                                        failedStatus = DocumentIDFailedStatus.ID_Back;
                                        failedMsg = getString(R.string.id_frot_back_rjected);
                                    }

                                } else if (status == DocumentIDFailedStatus.ID_Front) {
                                    isSuccessReview = isFrontApproved;
                                    if (!isFrontApproved) {
                                        failedStatus = DocumentIDFailedStatus.ID_Front;
                                        failedMsg = getString(R.string.id_frot_rjected);
                                    }
                                } else if (status == DocumentIDFailedStatus.ID_Back) {
                                    isSuccessReview = isBackApproved;
                                    if (!isBackApproved) {
                                        failedStatus = DocumentIDFailedStatus.ID_Back;
                                        failedMsg = getString(R.string.id_frot_back_rjected);
                                    }
                                }
                                // Passing true makes the rejected panel show its heading; on
                                // approval failedMsg is not shown.
                                showReviewRespond(failedMsg, true);
                            } else {
                                // A failed response shows the server's message without the
                                // heading; failedStatus is left as it was, so a later re-pick asks
                                // for the same sides as before.
                                isSuccessReview = false;
                                showReviewRespond(response.getMessage(), false);
                            }
                        } catch (Exception e) {

                        }

                    }

                }
            });
            uploadDocuments.execute();
        }
    }

    /**
     * Shows the waiting panel and hides any earlier result; startUploadImage shows the countdown
     * later.
     */
    private void showUnderReview() {
        underReviewContainer.setVisibility(View.VISIBLE);
        reviewResponseContainer.setVisibility(View.GONE);
        if (hasActiveUser) {
            EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Document_Under_Reviewing_Add_Subscription);
        } else {
            EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Document_Under_Reviewing);
        }
    }

    /**
     * Builds the result panel from isSuccessReview, which callers set first. The hasResponse
     * parameter, not the field, decides whether the rejected heading shows: true for a real review
     * answer, false for an error, a timeout or missing pictures, where only the message text
     * appears.
     */
    private void showReviewRespond(String message, boolean hasResponse) {
        underReviewContainer.setVisibility(View.GONE);
        counterContainer.setVisibility(View.GONE);
        reviewResponseContainer.setVisibility(View.VISIBLE);
        if (isSuccessReview) {
            reviewResponseContainer.setBackgroundColor(getResources().getColor(R.color.accepted_review));
            reviewSuccessImg.setImageResource(R.drawable.right);
            reviewSuccessMsg.setVisibility(View.VISIBLE);
            reviewSuccessMsg.setText(R.string.approved);
            reviewSuccessMsg2.setVisibility(View.GONE);
            reviewSuccessMsg3.setVisibility(View.GONE);
            // Approval sets the button to proceed, and rejection below sets it to upload again;
            // proceed picks its action from isSuccessReview, not from the label.
            reviewProceedBtn.setText(getString(R.string.proceed));

            if (hasActiveUser) {
                EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Document_Approved_Add_Subscription);
            } else {
                EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Document_Approved);
            }
        } else {
            reviewResponseContainer.setBackgroundColor(getResources().getColor(R.color.rejected_review));
            reviewSuccessImg.setImageResource(R.drawable.rejected);
            if (hasResponse) {
                reviewSuccessMsg.setVisibility(View.VISIBLE);
                reviewSuccessMsg.setText(R.string.rejected);
            } else {
                reviewSuccessMsg.setVisibility(View.GONE);
            }

            reviewSuccessMsg2.setVisibility(View.VISIBLE);
            reviewSuccessMsg3.setVisibility(View.VISIBLE);
            message = message + "";
            reviewSuccessMsg2.setText(message);
            reviewProceedBtn.setText(getString(R.string.upload_again));

            if (hasActiveUser) {
                EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Document_Rejected_Add_Subscription);
            } else {
                EventLogHelper.getInstance(getActivity()).addLog(EventLogContants.Document_Rejected);
            }
        }
    }

    /**
     * Replaces any running countdown with one of Seconds plus one seconds that ticks each second,
     * so only one timer drives the views and the timeout.
     */
    public void reverseTimer(int Seconds, final TextView tv) {
        if (countDownTimer != null) {
            try {
                countDownTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        countDownTimer = new CountDownTimer(Seconds * 1000 + 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                tv.setVisibility(View.VISIBLE);
                timer_header_container.setVisibility(View.VISIBLE);
                timerCompletedTxt.setVisibility(View.GONE);
                // Example: 125400 ms left gives 125 s, 0 hours, 2 minutes and 5 seconds, shown as
                // 02:05; hours are left out of the text and are always 0 for the 301-second use
                // here.
                int seconds = (int) (millisUntilFinished / 1000);
                int hours = seconds / 3600;
                int minutes = (seconds - (hours * 60 * 60)) / 60;
                seconds = seconds - (hours * 60 * 60) - (minutes * 60);
                // Locale.ENGLISH keeps the digits Western whatever the device language.
                String time = String.format(Locale.ENGLISH, "%02d", minutes) + ":" + String.format(Locale.ENGLISH, "%02d", seconds);
                tv.setText(time);
            }

            // Runs when time is up or when the response calls it by hand; only without a response
            // does it end the round with the busy message and no heading.
            public void onFinish() {
                tv.setVisibility(View.GONE);
                timer_header_container.setVisibility(View.GONE);
                timerCompletedTxt.setVisibility(View.VISIBLE);

                if (!hasResponse) {
                    isSuccessReview = false;
                    showReviewRespond(getString(R.string.agente_busy), false);
                }
            }
        }.start();
    }


    @Override
    public void onClick(View view) {
        if (view == reviewProceedBtn) {
            proceed();
        }
    }

    /**
     * On rejection, after a review answer or without pictures the user re-picks the rejected sides
     * in the dialog; when no response came before the timer ended, the same pictures are sent
     * again for failedStatus.
     */
    private void proceed() {
        if (!isSuccessReview) {
            if (hasResponse || IDFrontURI == null || IDBackURI == null) {
                ReviewedDocumentDialog.OnBtnClickListener onBtnClickListener = new ReviewedDocumentDialog.OnBtnClickListener() {
                    @Override
                    public void onOKBtnClicked(DocumentIDFailedStatus status, Uri frontImgURI, Uri backImgURI) {
                        // Only the URIs of the sides in status are replaced; the other side keeps
                        // its earlier picture, both are encoded and sent again, and only the sides
                        // in status are judged.
                        switch (status) {
                            case ID_Back: {
                                IDBackURI = backImgURI;
                            }
                            break;
                            case ID_Front: {
                                IDFrontURI = frontImgURI;
                            }
                            break;
                            case Both: {
                                IDBackURI = backImgURI;
                                IDFrontURI = frontImgURI;
                            }
                            break;
                        }
                        initBase64Images(status);
                    }
                };
                ReviewedDocumentDialog dialog = ReviewedDocumentDialog.newInstance(failedStatus, onBtnClickListener);
                // Not cancelable, so the dialog closes only through its own close or confirm
                // buttons; it lives in the child fragment manager, tied to this fragment.
                dialog.setCancelable(false);
                FragmentManager fm = getChildFragmentManager();
                if (fm != null) {
                    dialog.show(fm, "red");
                }

            } else {
                initBase64Images(failedStatus);
            }
        } else {
            // Approved: external services first need a delivery city list and go to delivery
            // details; others go straight to payment with the choices held by
            // SubscriptionActivity.
            SubscriptionActivity activity = (SubscriptionActivity) getActivity();
            ServiceItem serviceItem = activity.selectedServiceItem;
            CountryLookupItem country = activity.country;
            if (serviceItem.isExternalService()) {
                getDeliveryCityLookup(country.getId(), serviceItem.getId());
            } else {
                switchContent(PaymentMethodFragment.newInstance(customerID, SubscriptionActivity.selectedProduct,
                        activity.selectedAddonItem,
                        activity.selectedDeviceItem,
                        activity.selectedServiceItem,
                        activity.selectedProductPlanItem,
                        SubscriptionActivity.promoCode), SubscriptionActivity.container.getId(), true);
            }

        }
    }


    /**
     * Dismisses the last loading dialog created; does nothing when none was created.
     */
    private void stopLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Shown in the parent fragment manager under the tag loa.
     */
    private void startLoading() {
        loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(getFragmentManager(), "loa");
    }

    private void getDeliveryCityLookup(String countryID, String serviceID) {
        // Only when a connection is available; otherwise nothing happens and no message is shown.
        if (StaticMethods.isConnectionAvailable(getActivity())) {
            startLoading();
            deliveryCityLookup = new DeliveryCityLookup(countryID, serviceID);
            deliveryCityLookup.setOnResponseListener(response -> {
                // Loading closes on any answer, null included, before the result is checked.
                stopLoading();
                if (response != null) {
                    if (response.isSuccess()) {
                        try {
                            switchContent(DeliveryDetailsFragment.newInstance(response.getData(), customerID), SubscriptionActivity.container.getId(), true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showWarningMessage(response.getMessage());
                    }
                }
            });
        }
    }

}
