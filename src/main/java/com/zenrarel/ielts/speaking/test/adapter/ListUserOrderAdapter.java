/*
 * Renders each order as a list row showing its number, test title, cost, creation time and status,
 * and lets the user cancel a pending order or renew an expired one. getView picks the row's icon,
 * status text and buttons from the order status, then wires click listeners that check
 * connectivity and open a confirmation dialog through the host activity's fragment manager. On
 * confirmation, cancelOrder or reOrder sends a PUT form carrying the order id and the stored
 * authorization, and shows the activity's loading indicator. It then updates the same row holder
 * on the UI thread to the new status, or shows an error dialog. Dialog displays, dialog choices
 * and API outcomes are each written to a file log.
 */
package com.zenrarel.ielts.speaking.test.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.dialog.ConfirmDialog;
import com.zenrarel.ielts.speaking.test.interact.InteractConfirmDialog;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.OrderModel;
import com.zenrarel.ielts.speaking.test.model.TestOption;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;
import com.gc.materialdesign.views.ButtonFlat;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;

public class ListUserOrderAdapter extends BaseAdapter {
    /**
     * Orders shown one per row, held by reference from the caller; getCount and getView read it
     * directly.
     */
    List<OrderModel> listOrder;
    /**
     * Test options searched in getView to map an order's type to a display title.
     */
    List<TestOption> listTestOption;
    LayoutInflater inflater;
    /**
     * Host activity, typed as HomeActivity because the adapter calls its loading, error-dialog and
     * support fragment manager methods.
     */
    HomeActivity mContext;
    /**
     * Log entries for the latest cancel and renew API calls; each call replaces its field, and
     * that call's callbacks read the field when the reply arrives.
     */
    LogApiModel logApiCancel, logApiRenew;

    /**
     * Fallback title used when no test option matches the order type; getView resets it before
     * each lookup.
     */
    String title = "Practice Part I";

    public ListUserOrderAdapter(HomeActivity context, List<OrderModel> listOrder, List<TestOption> listTestOption) {
        this.mContext = context;
        this.listOrder = listOrder;
        this.listTestOption = listTestOption;
        inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return listOrder.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Child views are inflated and cached in a Holder only for new rows; recycled rows reuse
        // the Holder in their tag, so the status switch below sets the button visibility in each
        // case instead of relying on layout defaults.
        if (view == null) {
            view = inflater.inflate(R.layout.item_order, parent, false);
            Holder holder = new Holder();
            holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
            holder.tvCost = (TextView) view.findViewById(R.id.tvCost);
            holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            holder.imgStatus = (ImageView) view.findViewById(R.id.imgStatus);
            holder.btnAction = (ButtonFlat) view.findViewById(R.id.btnAction);
            holder.tvStatus = (TextView) view.findViewById(R.id.tvStatus);
            holder.btnCancel = (ButtonFlat) view.findViewById(R.id.btnCancel);
            view.setTag(holder);
        }
        final Holder holder = (Holder) view.getTag();
        final OrderModel order = listOrder.get(position);
        Log.e("jdoe", listTestOption.size() + "");
        // Reset before the search so a recycled row does not keep the previous order's title when
        // this order's type matches no option.
        title = "Practice Part I";
        // Linear search for the first option whose test option equals the order type; for example,
        // type 2 matching the third option takes that option's title and stops.
        for (int i = 0; i < listTestOption.size(); i++) {
            if (order.getType() == listTestOption.get(i).getTestOption()) {
                title = listTestOption.get(i).getTitle();
                break;

            }
        }

        // The title is "#000" plus the id, so order 42 with the default title reads "#00042-
        // Practice Part I".
        holder.tvTitle.setText("#000" + order.getId() + "- " + title);
        holder.tvCost.setText(order.getCost() + " ");
        holder.tvTime.setText(order.getCreatedTime());
        // Only pending and expired orders show btnAction, labelled cancel and reorder
        // respectively; that label later decides what a click does.
        switch (order.getStatus()) {
            case UrlHelper.ORDER_PENDING:
                //pending
                holder.imgStatus.setImageResource(R.drawable.ic_order_pending);
                holder.tvStatus.setText(mContext.getString(R.string.pending));
                holder.btnAction.setVisibility(View.VISIBLE);
                holder.btnAction.setText(mContext.getString(R.string.cancel));
                break;


            case UrlHelper.ORDER_ACCEPTED:
                // accepted
                holder.imgStatus.setImageResource(R.drawable.ic_order_accepted);
                holder.tvStatus.setText(mContext.getString(R.string.accepted));
                holder.btnAction.setVisibility(View.GONE);
                break;

            case UrlHelper.ORDER_RESPONSED:
                //responded
                holder.imgStatus.setImageResource(R.drawable.ic_order_responded);
                holder.tvStatus.setText(mContext.getString(R.string.responded));
                holder.btnAction.setVisibility(View.GONE);
                break;
            case UrlHelper.ORDER_COMPLETED:
                // complete
                holder.imgStatus.setImageResource(R.drawable.ic_order_complete);
                holder.tvStatus.setText(mContext.getString(R.string.complete));
                holder.btnAction.setVisibility(View.GONE);
                break;
            case UrlHelper.ORDER_EXPIRED:
                // expired
                holder.imgStatus.setImageResource(R.drawable.ic_order_expired);
                holder.tvStatus.setText(mContext.getString(R.string.expired));
                holder.btnAction.setVisibility(View.VISIBLE);
                holder.btnAction.setText(mContext.getString(R.string.reorder));
                break;

            case UrlHelper.ORDER_CANCELLED:
                // cancel
                holder.imgStatus.setImageResource(R.drawable.ic_oder_cancelled);
                holder.tvStatus.setText(mContext.getString(R.string.cancelled));
                holder.btnAction.setVisibility(View.GONE);
                break;
        }
        // The separate cancel button appears only for expired orders, next to the reorder action.
        if (order.getStatus() == UrlHelper.ORDER_EXPIRED) {
            holder.btnCancel.setVisibility(View.VISIBLE);
        } else {
            holder.btnCancel.setVisibility(View.GONE);
        }
        // The listener reads the button's current label rather than the order status. So after a
        // successful renew relabels it to cancel, the same button starts a cancel without a new
        // getView.
        holder.btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel
                if (holder.btnAction.getText().toString().equalsIgnoreCase(mContext.getString(R.string.cancel))) {
                    // Stops here when not online, before the click is logged or any dialog is
                    // shown.
                    if (!Utils.isOnline(mContext)) {
                        return;
                    }
                    // Logs the click with the order id in its data before showing the cancel
                    // confirmation.
                    LogApiModel logApiModel = new LogApiModel(LogActionName.my_order_click_cancel);
                    JSONObject data = new JSONObject();
                    try {
                        data.put("orderId", order.getId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    logApiModel.setData(data);
                    LogUtils.writeToFileLog(logApiModel.convertToJson(), mContext);

                    callCancelOrder(order, holder);
                }
                // renew
                if (holder.btnAction.getText().toString().equalsIgnoreCase(mContext.getString(R.string.reorder))) {
                    if (!Utils.isOnline(mContext)) {
                        return;
                    }
                    LogApiModel logApiModel = new LogApiModel(LogActionName.my_order_click_reorder);
                    JSONObject data = new JSONObject();
                    try {
                        data.put("orderId", order.getId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    logApiModel.setData(data);
                    LogUtils.writeToFileLog(logApiModel.convertToJson(), mContext);
                    // Confirmation callbacks: OK logs and starts the renew request for this order
                    // and row, while cancel only logs.
                    InteractConfirmDialog interactDialog = new InteractConfirmDialog() {
                        @Override
                        public void onOkClick() {
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.confirm_reorder_click_ok).convertToJson(), mContext);
                            reOrder("https://orders.example/api/v1/order/renew-order", order.getId(), holder);
                        }

                        @Override
                        public void onCancelClick() {
                            LogUtils.writeToFileLog(new LogApiModel(LogActionName.confirm_reorder_click_cancel).convertToJson(), mContext);
                        }
                    };
                    // The dialog can be dismissed without choosing and is shown under the tag
                    // "reorder"; its display is logged after show is called.
                    ConfirmDialog dialog = ConfirmDialog.NewInstanst(mContext.getString(R.string.confirmReorder), interactDialog);
                    dialog.setCancelable(true);
                    dialog.show(mContext.getSupportFragmentManager(), "reorder");
                    LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_confirm_reorder).convertToJson(), mContext);
                }

            }
        });
        // For expired orders this button goes straight to the cancel confirmation after the same
        // online check, without a separate click log entry.
        holder.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isOnline(mContext)) {
                    return;
                }
                callCancelOrder(order, holder);
            }
        });
        return view;
    }

    /**
     * Shows a cancellable confirmation; only OK leads to cancelOrder, with the order's id and the
     * row holder so the result can update that row in place.
     */
    void callCancelOrder(final OrderModel order, final Holder holder) {
        InteractConfirmDialog interactDialog = new InteractConfirmDialog() {
            @Override
            public void onOkClick() {
                LogUtils.writeToFileLog(new LogApiModel(LogActionName.confirm_cancel_order_click_ok).convertToJson(), mContext);
                cancelOrder("https://orders.example/api/v1/order/cancel-order", order.getId(), holder);
            }

            @Override
            public void onCancelClick() {
                LogUtils.writeToFileLog(new LogApiModel(LogActionName.confirm_cancel_order_click_cancel).convertToJson(), mContext);
            }
        };
        ConfirmDialog dialog = ConfirmDialog.NewInstanst(mContext.getString(R.string.confirmCancelorder), interactDialog);
        dialog.setCancelable(true);
        dialog.show(mContext.getSupportFragmentManager(), "canceloreder");
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_confirm_cancel_order).convertToJson(), mContext);
    }

    /**
     * Cached child views of one row, stored in the row view's tag.
     */
    class Holder {
        TextView tvTitle, tvCost, tvTime, tvStatus;
        ImageView imgStatus;
        ButtonFlat btnAction, btnCancel;
    }

    /**
     * Sends the cancel request as a PUT form with order_id and the stored authorization, then
     * handles the JSON reply on the UI thread. The log entry gets the URL and id now, and its
     * status, message and response later.
     */
    public void cancelOrder(String url, final int orderId, final Holder holder) {
        logApiCancel = new LogApiModel(LogActionName.CALL_API + LogActionName.cancel_order);
        logApiCancel.addData(LogActionName.URL, url);
        logApiCancel.addData("order_id", orderId + "");
        // Loading is shown before the request and hidden in both the failure and the response
        // callbacks.
        mContext.showLoading();
        FormBody.Builder data = new FormBody.Builder();
        data.add("order_id", orderId + "");
        ConnectUtils.connectPutApiWithHeader(data.build(), url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network callbacks may arrive off the main thread, so the dialog and logging work
                // is posted to the activity's UI thread.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("fail", "___fail ");
                        e.printStackTrace();
                        mContext.hideLoading();
                        mContext.showErrorDialog();
                        logApiCancel.setStatus(LogActionName.FAIL);
                        logApiCancel.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApiCancel.convertToJson(), mContext);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read on the callback thread; only the resulting string is passed
                // into the UI runnable.
                final String dataString = response.body().string();
                Log.e("fail", "___share sucess " + dataString);

                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mContext.hideLoading();
                        try {
                            logApiCancel.addData(LogActionName.RESPONSE, dataString);

                            // The reply must be JSON with a status field; "success" in any letter
                            // case is success, and any other value is an error carrying a messages
                            // field. Bad JSON or a missing field falls to the catch.
                            JSONObject obj = new JSONObject(dataString);
                            String state = obj.getString("status");
                            if (state.equalsIgnoreCase("success")) {
                                logApiCancel.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApiCancel.convertToJson(), mContext);
                                // On success the data object's messages text is shown as a toast.
                                // The row switches to the cancelled look with both buttons hidden,
                                // without reloading the list.
                                JSONObject data = obj.getJSONObject("data");
                                holder.imgStatus.setImageResource(R.drawable.ic_oder_cancelled);
                                holder.tvStatus.setText(mContext.getString(R.string.cancelled));
                                holder.btnAction.setVisibility(View.GONE);
                                holder.btnCancel.setVisibility(View.GONE);
                                Toast.makeText(mContext, data.getString("messages"), Toast.LENGTH_LONG).show();
                            } else {
                                logApiCancel.setStatus(LogActionName.ERROR);
                                logApiCancel.setMessage(obj.getString("messages"));
                                LogUtils.writeToFileLog(logApiCancel.convertToJson(), mContext);
                                // The error dialog shows the server's "messages" text.
                                mContext.showErrorDialog(obj.getString("messages"));
                            }
                        } catch (JSONException e) {
                            // Parse failures show the generic error dialog and record the
                            // exception in the log entry.
                            e.printStackTrace();
                            mContext.showErrorDialog();
                            logApiCancel.setStatus(LogActionName.EXCEPTION);
                            logApiCancel.setMessage("fail 2" + e.getMessage());
                            logApiCancel.addException(e);
                            LogUtils.writeToFileLog(logApiCancel.convertToJson(), mContext);
                        }
                    }
                });
            }
        }, ShareUtils.getAuthorization(mContext));

    }


    /**
     * Same flow as cancelOrder, using the renew log entry; success resets the row to the pending
     * look.
     */
    public void reOrder(String url, final int orderId, final Holder holder) {
        logApiRenew = new LogApiModel(LogActionName.CALL_API + LogActionName.renew_order);
        logApiRenew.addData(LogActionName.URL, url);
        logApiRenew.addData("order_id", orderId + "");
        mContext.showLoading();
        FormBody.Builder data = new FormBody.Builder();
        data.add("order_id", orderId + "");
        ConnectUtils.connectPutApiWithHeader(data.build(), url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("fail", "___fail ");
                        e.printStackTrace();
                        mContext.hideLoading();
                        mContext.showErrorDialog();
                        logApiRenew.setStatus(LogActionName.FAIL);
                        logApiRenew.setMessage("fail " + e.getMessage());
                        LogUtils.writeToFileLog(logApiRenew.convertToJson(), mContext);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String dataString = response.body().string();
                Log.e("fail", "___share sucess " + dataString);
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The raw reply is recorded before parsing, so the log keeps it even when
                        // parsing fails.
                        logApiRenew.addData(LogActionName.RESPONSE, dataString);
                        mContext.hideLoading();
                        try {
                            JSONObject obj = new JSONObject(dataString);
                            String state = obj.getString("status");
                            if (state.equalsIgnoreCase("success")) {
                                logApiRenew.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApiRenew.convertToJson(), mContext);
                                // On success the row gets the pending icon and text, the action
                                // button is relabelled cancel, and the separate cancel button is
                                // hidden, matching what getView shows for a pending order.
                                holder.imgStatus.setImageResource(R.drawable.ic_order_pending);
                                holder.tvStatus.setText(mContext.getString(R.string.pending));
                                holder.btnAction.setVisibility(View.VISIBLE);
                                holder.btnAction.setText(mContext.getString(R.string.cancel));
                                holder.btnCancel.setVisibility(View.GONE);
                            } else {
                                logApiRenew.setStatus(LogActionName.ERROR);
                                logApiRenew.setMessage(obj.getString("messages"));
                                LogUtils.writeToFileLog(logApiRenew.convertToJson(), mContext);
                                // As in cancel, the renew error dialog shows the server's
                                // "messages" text.
                                mContext.showErrorDialog(obj.getString("messages"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mContext.showErrorDialog();
                            logApiRenew.setStatus(LogActionName.EXCEPTION);
                            logApiRenew.setMessage("fail " + e.getMessage());
                            logApiRenew.addException(e);
                            LogUtils.writeToFileLog(logApiRenew.convertToJson(), mContext);
                        }
                    }
                });

            }
        }, ShareUtils.getAuthorization(mContext));

    }


}
