/*
 * Shows a list of a user's subscriptions as RecyclerView cards. For each card, onBindViewHolder
 * turns one UserSubscriptionsItem into an ordered list of SubscriptionSubItem rows, passes that
 * list to the holder's own row adapter, and shows or hides the card's action buttons according to
 * the item's flags. Most taps are passed on as a string key plus the item to
 * OnSubscriptionItemBtsClickListener, and auto-renew taps also go to
 * OnClickOnChangeAutoRenewListener. Signal activation is handled inside the adapter by an
 * ActivateSignal request, a loading dialog and a result dialog. Those dialogs use mContext, which
 * only setSubscriptionItems sets, so that method must be given a BaseActivity before an
 * activate-signal tap.
 */
package com.calviza.beIN.ui.main.subscriptions;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calviza.beIN.R;
import com.calviza.beIN.api.ActivateSignal;
import com.calviza.beIN.api.interfaces.ResponseListener;
import com.calviza.beIN.beans.BaseResponse;
import com.calviza.beIN.beans.UserSubscriptionsItem;
import com.calviza.beIN.ui.base.BaseActivity;
import com.calviza.beIN.ui.dialogs.LoadingDialog;
import com.calviza.beIN.ui.dialogs.MessageDialog;

import java.util.ArrayList;

public class SubscriptionsAdapter extends RecyclerView.Adapter<SubscriptionDetailsViewHolder2> {

    /**
     * Context used only for the activation dialogs and their strings. It is set by
     * setSubscriptionItems and not by the constructor, and showMessage and startLoading cast it to
     * BaseActivity.
     */
    private Context mContext;
    /**
     * The constructor and setSubscriptionItems replace this empty list with the caller's list
     * reference, so the caller and the adapter share the same list.
     */
    private ArrayList<UserSubscriptionsItem> subscriptionItems = new ArrayList<>();
    private OnClickOnChangeAutoRenewListener onClickOnChangeAutoRenewListener;
    private OnSubscriptionItemBtsClickListener onSubscriptionItemBtsClickListener;
    /**
     * Keeps the dialog shown by startLoading so that stopLoading can dismiss it when the
     * activation response arrives.
     */
    private LoadingDialog loadingDialog;
    /**
     * Only its setter and getter touch this value in this class.
     */
    private String subScreen;

    public SubscriptionsAdapter(ArrayList<UserSubscriptionsItem> objects) {
        this.subscriptionItems = objects;
    }

    public ArrayList<UserSubscriptionsItem> getSubscriptionItems() {
        return subscriptionItems;
    }

    /**
     * Replaces the list and the context together and redraws every card, because row count and
     * content may both have changed.
     */
    public void setSubscriptionItems(Context context, ArrayList<UserSubscriptionsItem> objects) {
        this.subscriptionItems = objects;
        this.mContext = context;
        notifyDataSetChanged();
    }

    @Override
    public SubscriptionDetailsViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the returned view itself. The parent
        // is still passed so the layout params from vh_subscription are applied.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_subscription, parent, false);
        return new SubscriptionDetailsViewHolder2(v);
    }

    @Override
    public void onBindViewHolder(SubscriptionDetailsViewHolder2 holder, int position) {

        // Strings are resolved through the holder view's context, not mContext, so binding works
        // before setSubscriptionItems has supplied a context.
        Context context = holder.title.getContext();
        UserSubscriptionsItem item = subscriptionItems.get(position);
        // A new row list is built on every bind, so a recycled holder never keeps rows from the
        // item it showed before.
        ArrayList<SubscriptionSubItem> subscriptionSubItems = new ArrayList<>();

        // Card numbers start at one: position 0 is titled with subscription_txt followed by " 1".
        holder.title.setText(context.getString(R.string.subscription_txt) + " " + (position + 1));

        //smart card number
        SubscriptionSubItem smartCardNum = new SubscriptionSubItem();
        smartCardNum.setTitle(context.getString(R.string.smart_card_number));
        // Appending "" turns the getter's result into a String, and a null reference becomes the
        // visible text "null". The other text rows below use the same conversion.
        smartCardNum.setValue(item.getSmartCardNumber() + "");
        smartCardNum.setSubItemType(SubscriptionSubItem.SubItemType.Text);
        subscriptionSubItems.add(smartCardNum);

        //receiver number
        SubscriptionSubItem receiverNum = new SubscriptionSubItem();
        receiverNum.setTitle(context.getString(R.string.receiver_number));
        receiverNum.setValue(item.getReceiverNumber() + "");
        receiverNum.setSubItemType(SubscriptionSubItem.SubItemType.Text);
        subscriptionSubItems.add(receiverNum);

        //receiver type
        SubscriptionSubItem receiverType = new SubscriptionSubItem();
        receiverType.setTitle(context.getString(R.string.receiver_type));
        receiverType.setValue(item.getReceiverType() + "");
        receiverType.setSubItemType(SubscriptionSubItem.SubItemType.Text);
        subscriptionSubItems.add(receiverType);

        //package
        SubscriptionSubItem package_ = new SubscriptionSubItem();
        package_.setTitle(context.getString(R.string.package_));
        package_.setValue(item.getPackageName() + "");
        package_.setSubItemType(SubscriptionSubItem.SubItemType.Text);
        subscriptionSubItems.add(package_);

        //add-ons

        ArrayList<String> addOnName = item.getAddOnNames();
        // The add-ons row is added only when there is at least one name. For a null or empty list
        // it is left out entirely, so the rows after it move up.
        if (addOnName != null && !addOnName.isEmpty()) {

            StringBuilder addOn = new StringBuilder();

            // Names are joined with line breaks and no trailing break, so ["A","B","C"] becomes
            // "A\nB\nC" and shows as three lines in one row.
            for (int i = 0; i < addOnName.size(); i++) {
                addOn.append(addOnName.get(i));
                if (i != addOnName.size() - 1) {
                    addOn.append("\n");
                }
            }

            SubscriptionSubItem addOnItem = new SubscriptionSubItem();
            addOnItem.setTitle(context.getString(R.string.add_ons));
            addOnItem.setValue(addOn + "");
            addOnItem.setSubItemType(SubscriptionSubItem.SubItemType.Text);
            subscriptionSubItems.add(addOnItem);

        }

        //start date
        SubscriptionSubItem startDate = new SubscriptionSubItem();
        startDate.setTitle(context.getString(R.string.contract_start_date));
        startDate.setValue(item.getContractStartDate() + "");
        startDate.setSubItemType(SubscriptionSubItem.SubItemType.Text);
        subscriptionSubItems.add(startDate);

        //end date
        SubscriptionSubItem endDate = new SubscriptionSubItem();
        endDate.setTitle(context.getString(R.string.contract_end_date));
        endDate.setValue(item.getContractEndDate() + "");
        endDate.setSubItemType(SubscriptionSubItem.SubItemType.Text);
        subscriptionSubItems.add(endDate);

        //payment plan
        SubscriptionSubItem paymentPlan = new SubscriptionSubItem();
        paymentPlan.setTitle(context.getString(R.string.payment_plan));
        paymentPlan.setValue(item.getPaymentPlan() + "");
        paymentPlan.setSubItemType(SubscriptionSubItem.SubItemType.Text);
        subscriptionSubItems.add(paymentPlan);

        // Read before the branch but used only when installments are shown.
        String paymentDue = item.getPaymentDue();

        // Visibility is set in both branches because holders are reused. A GONE container left
        // from an earlier item would otherwise stay hidden, or a visible one stay shown. The
        // button blocks below follow the same rule.
        if (item.getShowInstallment()) {
            //payment due
            holder.paymentDueContainer.setVisibility(View.VISIBLE);

            holder.paymentDuePrice.setText(paymentDue);
            // Setting the listener on every bind replaces the one from the holder's earlier item,
            // so a tap always reports the item shown now.
            holder.payBtn.setOnClickListener(view -> {
                if (getOnSubscriptionItemBtsClickListener() != null) {
                    getOnSubscriptionItemBtsClickListener().onButtonsClicked("paymentDue", item);
                }
            });

            //next payment due date
            SubscriptionSubItem nextPaymentDue = new SubscriptionSubItem();
            nextPaymentDue.setTitle(context.getString(R.string.next_payment_due));
            // A next-due value equal to the literal text "null" is shown as an empty value. Any
            // other value is shown unchanged.
            if (item.getNextPaymentDue().equals("null")) {
                nextPaymentDue.setValue("");
            } else {
                nextPaymentDue.setValue(item.getNextPaymentDue() + "");
            }
            nextPaymentDue.setSubItemType(SubscriptionSubItem.SubItemType.Text);
            subscriptionSubItems.add(nextPaymentDue);
        } else {
            holder.paymentDueContainer.setVisibility(View.GONE);
        }

        //current balance
        if (item.getActualBalance() != null) {
            SubscriptionSubItem currentBalance = new SubscriptionSubItem();
            currentBalance.setTitle(context.getString(R.string.current_balance));
            currentBalance.setValue(item.getActualBalance() + "");
            currentBalance.setUnit(context.getString(R.string.currency_d));
            currentBalance.setSubItemType(SubscriptionSubItem.SubItemType.Text);
            subscriptionSubItems.add(currentBalance);

        }

        //current credit
        SubscriptionSubItem currentCredit = new SubscriptionSubItem();
        currentCredit.setTitle(context.getString(R.string.current_credit));
        currentCredit.setValue(item.getPromoBalance() + "");
        currentCredit.setSubItemType(SubscriptionSubItem.SubItemType.Text);
        // Balance and credit rows carry the same currency_d unit, which the row adapter can show
        // next to the value.
        currentCredit.setUnit(context.getString(R.string.currency_d));
        subscriptionSubItems.add(currentCredit);

        //payment method name
        SubscriptionSubItem paymentMethod = new SubscriptionSubItem();
        paymentMethod.setTitle(context.getString(R.string.payment_method_2));
        paymentMethod.setValue(item.getPaymentMethodName() + "");
        paymentMethod.setSubItemType(SubscriptionSubItem.SubItemType.Text);
        subscriptionSubItems.add(paymentMethod);

        //auto renew
        SubscriptionSubItem autoRenew = new SubscriptionSubItem();
        autoRenew.setTitle(context.getString(R.string.auto_renew));
        // The Radio row encodes its state as "1" for on and "0" for off.
        autoRenew.setValue(item.isAutoRenewal() ? "1" : "0");
        autoRenew.setSubItemType(SubscriptionSubItem.SubItemType.Radio);
        autoRenew.setOnClickListener(v -> {
            // The renewal state is read when the row is tapped, not when it is bound, so it
            // reflects any change made to the item after binding.
            boolean auto = item.isAutoRenewal();
            if (getOnClickOnChangeAutoRenewListener() != null) {
                // Nothing is sent unless the auto-renew listener is set. When renewal is currently
                // on, the buttons listener first receives "AUTO_VERIFICATION_RENEW", and then the
                // auto-renew listener receives the same old state.
                if (auto) {
                    getOnSubscriptionItemBtsClickListener().onButtonsClicked("AUTO_VERIFICATION_RENEW", item);
                }
                // pos is the adapter position captured at bind time, and smartCardId identifies
                // the subscription to change.
                getOnClickOnChangeAutoRenewListener().onClickOnChangeAutoRenewL(position, auto, item.getSmartCardId());
            }
        });
        subscriptionSubItems.add(autoRenew);

        //connect pass
        if (item.getConnectPassCode() != null && !item.getConnectPassCode().isEmpty()) {

            SubscriptionSubItem connectPass = new SubscriptionSubItem();
            connectPass.setTitle(context.getString(R.string.get_bein_connect_pass));
            connectPass.setValue("");
            connectPass.setBtnBackground(R.drawable.sign_in_btn_bg);
            connectPass.setBtnTxtColor(context.getResources().getColor(R.color.white));
            connectPass.setSubItemType(SubscriptionSubItem.SubItemType.Button);
            connectPass.setOnClickListener(view -> {
                if (getOnSubscriptionItemBtsClickListener() != null) {
                    getOnSubscriptionItemBtsClickListener().onButtonsClicked("CONNECT_Pass", item);
                }
            });
            subscriptionSubItems.add(connectPass);

        }

        //activate signal
        if (item.getShowActivateSignal()) {

            //activate signal
            SubscriptionSubItem activateSignal = new SubscriptionSubItem();
            activateSignal.setTitle(context.getString(R.string.activate_signal));
            activateSignal.setValue("");
            activateSignal.setBtnBackground(R.drawable.subscribe_bg);
            activateSignal.setBtnTxtColor(Color.parseColor("#2B2932"));
            activateSignal.setSubItemType(SubscriptionSubItem.SubItemType.Button);
            activateSignal.setOnClickListener(view -> {
                activateSignal(item);
            });
            subscriptionSubItems.add(activateSignal);
        }

        //add on
        if (item.getShowAddons()) {
            holder.addOnsBtn.setVisibility(View.VISIBLE);
            holder.addOnsBtn.setOnClickListener(view -> {
                if (getOnSubscriptionItemBtsClickListener() != null) {
                    getOnSubscriptionItemBtsClickListener().onButtonsClicked("Addon", item);
                }
            });
        } else {
            holder.addOnsBtn.setVisibility(View.GONE);
        }

        //box office
        if (item.getShowBoxOffice()) {
            holder.boxOfficeBtn.setVisibility(View.VISIBLE);
            holder.boxOfficeBtn.setOnClickListener(view -> {
                if (getOnSubscriptionItemBtsClickListener() != null) {
                    getOnSubscriptionItemBtsClickListener().onButtonsClicked("BoxOfficeFragment", item);
                }
            });
        } else {
            holder.boxOfficeBtn.setVisibility(View.GONE);
        }

        //promotions
        if (item.getShowPromo()) {
            holder.promotionsBtn.setVisibility(View.VISIBLE);
            holder.promotionsBtn.setOnClickListener(view -> {
                if (getOnSubscriptionItemBtsClickListener() != null) {
                    getOnSubscriptionItemBtsClickListener().onButtonsClicked("promotions", item);
                }
            });
        } else {
            holder.promotionsBtn.setVisibility(View.GONE);
        }

        //renew
        if (item.getShowRenew()) {
            holder.renewBtn.setVisibility(View.VISIBLE);
            holder.renewBtn.setOnClickListener(view -> {
                if (getOnSubscriptionItemBtsClickListener() != null) {
                    getOnSubscriptionItemBtsClickListener().onButtonsClicked("renew", item);
                }
            });
        } else {
            holder.renewBtn.setVisibility(View.GONE);
        }

        //top-up
        if (item.getShowTopUp()) {
            holder.topUpBtn.setVisibility(View.VISIBLE);
            holder.topUpBtn.setOnClickListener(view -> {
                if (getOnSubscriptionItemBtsClickListener() != null) {
                    getOnSubscriptionItemBtsClickListener().onButtonsClicked("top_up", item);
                }
            });
        } else {
            holder.topUpBtn.setVisibility(View.GONE);
        }

        //upgrade
        if (item.getShowUpgrade()) {
            // Here the listener is set before the view is shown, unlike the blocks above. This
            // makes no difference, because both happen during the same bind.
            holder.upgradeBtn.setOnClickListener(view -> {
                if (getOnSubscriptionItemBtsClickListener() != null) {
                    getOnSubscriptionItemBtsClickListener().onButtonsClicked("upgrade", item);
                }
            });
            holder.upgradeBtn.setVisibility(View.VISIBLE);
        } else {
            holder.upgradeBtn.setVisibility(View.GONE);
        }

        // Called last, so the holder receives every row in the order it was added above, and that
        // order is the display order.
        holder.initSubItemsAdapter(subscriptionSubItems);

    }

    public OnClickOnChangeAutoRenewListener getOnClickOnChangeAutoRenewListener() {
        return onClickOnChangeAutoRenewListener;
    }

    public void setOnClickOnChangeAutoRenewListener(OnClickOnChangeAutoRenewListener onClickOnChangeAutoRenewListener) {
        this.onClickOnChangeAutoRenewListener = onClickOnChangeAutoRenewListener;
    }

    /**
     * Called when the auto-renew row is tapped. autoRenewal holds the renewal state before the tap.
     */
    public interface OnClickOnChangeAutoRenewListener {
        void onClickOnChangeAutoRenewL(int pos, boolean autoRenewal, String smartCardId);
    }

    public void setSubScreen(String subScreen) {
        this.subScreen = subScreen;
    }

    public String getSubScreen() {
        // Returns an empty string in place of null, so callers can compare the result without a
        // null check.
        return subScreen != null ? subScreen : "";
    }

    private void activateSignal(UserSubscriptionsItem item) {
        // The loading dialog is shown before the request is created. The response callback is the
        // only place it is closed.
        startLoading();
        new ActivateSignal(item.getSmartCardId())
                .setOnResponseListener(new ResponseListener<Void>() {
                    @Override
                    public void onResponse(BaseResponse<Void> baseResponse) {
                        // The try block covers both closing the loading dialog and showing the
                        // result. An exception from either is printed and is not passed back to
                        // the request's caller.
                        try {
                            stopLoading();
                            onActivateSegnalResponse(baseResponse);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * A null response shows no message. The loading dialog has already been dismissed by then.
     */
    private void onActivateSegnalResponse(BaseResponse<Void> response) {
        if (response != null) {
            if (response.isSuccess()) {
                showMessage(mContext.getString(R.string.success_title),
                        mContext.getString(R.string.signal_success_msg));
            } else {
                // On failure the server's own message is shown under the warning title. Success
                // uses fixed strings instead.
                showMessage(mContext.getString(R.string.warning), response.getMessage());
            }
        }
    }

    public void showMessage(String title, String message) {
        // The cast requires mContext to be a BaseActivity. A different or null context set through
        // setSubscriptionItems makes this line throw.
        FragmentManager fm = ((BaseActivity) mContext).getSupportFragmentManager();
        // The dialog has a single OK button, and "s" is the fragment tag it is added under.
        MessageDialog.newInstance(title, message, mContext.getString(R.string.ok)).show(fm, "s");
    }

    private void startLoading() {
        FragmentManager fm = ((BaseActivity) mContext).getSupportFragmentManager();
        loadingDialog = LoadingDialog.newInstance();
        loadingDialog.show(fm, "loading");
    }

    private void stopLoading() {
        // The null check lets the method run safely if no loading dialog was ever created.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public OnSubscriptionItemBtsClickListener getOnSubscriptionItemBtsClickListener() {
        return onSubscriptionItemBtsClickListener;
    }

    public void setOnSubscriptionItemBtsClickListener(OnSubscriptionItemBtsClickListener onSubscriptionItemBtsClickListener) {
        this.onSubscriptionItemBtsClickListener = onSubscriptionItemBtsClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list, which setSubscriptionItems accepts, is reported as zero items, so
        // onBindViewHolder is never called against it.
        return subscriptionItems != null ? subscriptionItems.size() : 0;
    }
}
