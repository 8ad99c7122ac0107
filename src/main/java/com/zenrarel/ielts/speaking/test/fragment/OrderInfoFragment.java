/*
 * Shows an order's price summary, its service packages and a timeline of status log entries.
 * newInstant parses the order JSON into fields: id, price, cost, discount and one ServicePackModel
 * per "packages" element, each marked selected. onCreateView inflates the layout, and initView
 * writes those fields into the views and inflates one row per package. If no log entries are held
 * yet, getListLogOrder fetches them on a worker thread and passes the response to initData on the
 * UI thread. Otherwise initData gets an empty array, so only the entries already held are drawn.
 * initData appends parsed entries to listLogOrder and inflates a row for each one, with an icon
 * chosen by its type.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.ListServicePackAdapter;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.dialog.PackageDetailDialog;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.LogOrderModel;
import com.zenrarel.ielts.speaking.test.model.ServicePackModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.zenrarel.ielts.speaking.test.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.zenrarel.ielts.speaking.test.util.UrlHelper;

public class OrderInfoFragment extends Fragment {

    HomeActivity rootActivity;
    RelativeLayout rlLoading ;
    LogApiModel logApi ;

    TextView tvTotal ;
    TextView tvDiscount ;
    TextView tvCost ;
    ListView lvService ;
    LinearLayout lnLogOrder ;
    LinearLayout lnServicePack ;
    /**
     * Obtained from the activity in initView and used by initPackService and initData to inflate
     * rows, so initView must run before either of them.
     */
    LayoutInflater inflater ;
    JSONObject objectData ;
    /**
     * The id of the order whose log this instance requests, set by newInstant.
     */
    int orderId ;
    /**
     * The raw "packages" array from the order object, which newInstant turns into listData.
     */
    JSONArray jsonData ;
    /**
     * Filled from the "price" key, while cost and discount come from keys of the same name.
     */
    int total ;
    int cost;
    int discount ;
    List<ServicePackModel> listData = new ArrayList<>();
    /**
     * Grows with each initData call and keeps its entries for as long as this instance lives,
     * which lets a recreated view redraw the log without a new request.
     */
    List<LogOrderModel> listLogOrder = new ArrayList<>();
    ListServicePackAdapter adapter ;
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        rootActivity = (HomeActivity)context;
    }

    public static OrderInfoFragment newInstant(JSONObject object){
        OrderInfoFragment fragme = new OrderInfoFragment();
        fragme.objectData = object ;
        try {
            // A single try covers all parsing, so the first missing key stops it. For example,
            // without "packages" the list stays empty and total, cost and discount stay 0.
            fragme.orderId = object.getInt("id");
            fragme.jsonData = fragme.objectData.getJSONArray("packages");
            for(int i=0;i<fragme.jsonData.length();i++){
                ServicePackModel model = new ServicePackModel();
                model.initDataFromJson(fragme.jsonData.getJSONObject(i));
                // Every package starts selected, matching the fixed selected checkbox drawn for
                // each row in initPackService.
                model.setSelected(true);
                fragme.listData.add(model);
            }
            fragme.total = object.getInt("price");
            fragme.cost = object.getInt("cost");
            fragme.discount = object.getInt("discount");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fragme ;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_order_info,container,false);
        initView(v);
        LogUtils.writeToFileLog(new LogApiModel(LogActionName.show_order_info).convertToJson(),rootActivity);
        // When entries are already held, for example three from an earlier load, initData runs
        // with an empty array. It adds nothing and inflates rows for those three entries into the
        // freshly inflated list.
        if(listLogOrder.size()==0){
            // The order id is appended as the order_id query value, so id 17 ends the URL with
            // "?order_id=17".
            getListLogOrder("https://api.speaking-service.example/api/v1/order/{order_id}/log?order_id="+orderId);
        } else {
            initData("{\"data\":[]}");
        }
        return v;
    }

    void initView(View v ){
        inflater = (LayoutInflater) rootActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tvTotal = v.findViewById(R.id.tvTotal);
        tvCost = v.findViewById(R.id.tvCost);
        tvDiscount = v.findViewById(R.id.tvDiscount);
        lvService = v.findViewById(R.id.lvService);
        lnLogOrder = v.findViewById(R.id.lnLogOrder);
        rlLoading = v.findViewById(R.id.rlLoading);
        lnServicePack = v.findViewById(R.id.lnServicePack);
        // Amounts are shown as plain integers followed by a space, and the discount as a
        // percentage, so 15 shows as "15%".
        tvTotal.setText(total+" ");
        tvDiscount.setText(discount+"%");

        tvCost.setText(cost+" ");

        for(int i = 0;i<listData.size();i++){
            ServicePackModel model = listData.get(i);
            initPackService(model);
        }
    }

    void initPackService(final ServicePackModel pack){
        // Inflated without attaching so the row gets layout params from lnServicePack, then added
        // explicitly below.
        RelativeLayout rlService = (RelativeLayout) inflater.inflate(R.layout.item_service,lnServicePack,false);
        TextView tvTitle = rlService.findViewById(R.id.tvTitle);
        TextView tvPrice = rlService.findViewById(R.id.tvPrice);
        ImageView imgCheck = rlService.findViewById(R.id.imgSelect);
        ImageView imgInfo = rlService.findViewById(R.id.imgInfo);
        LinearLayout lnContainer = rlService.findViewById(R.id.lnContainer);
        tvTitle.setText(pack.getTitle());
        tvPrice.setText(pack.getPrice()+" ");
        // The checkbox image is fixed to the selected state, and no listener on this row changes
        // it.
        imgCheck.setImageResource(R.drawable.cb_selected);
        lnServicePack.addView(rlService);
        imgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail dialog for this package through the activity's fragment
                // manager, with an empty tag.
                PackageDetailDialog.NewInstanst(pack).show(rootActivity.getSupportFragmentManager(),"");
            }
        });

    }

    /**
     * Shows the local loading overlay, then issues the authorized GET request from a new thread.
     * Both callback branches post their work to the UI thread, where they hide the overlay and log
     * the outcome.
     */
    public void getListLogOrder(final String url){
        logApi = new LogApiModel(LogActionName.CALL_API+LogActionName.log_of_order);
        logApi.addData(LogActionName.URL,url);
        rlLoading.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("fail","___fail ");
                                e.printStackTrace();
                                // The failure path hides both the activity's loading indicator and
                                // this fragment's own overlay.
                                rootActivity.hideLoading();
                                rlLoading.setVisibility(View.GONE);
                                logApi.setStatus(LogActionName.FAIL);
                                logApi.setMessage("fail "+ e.getMessage());
                                LogUtils.writeToFileLog(logApi.convertToJson(),rootActivity);
                            }
                        });

                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read on the network thread, since string() blocks and
                        // consumes the stream, and only the text is handed to the UI thread.
                        final String dataString = response.body().string();
                        Log.e("fail","___share sucess "+dataString);
                        rootActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                logApi.addData(LogActionName.RESPONSE,dataString);
                                rlLoading.setVisibility(View.GONE);
                                try {
                                    JSONObject object = new JSONObject(dataString);
                                    if(object.getString("status").equalsIgnoreCase("success")){
                                        logApi.setStatus(LogActionName.SUCCESS);
                                        LogUtils.writeToFileLog(logApi.convertToJson(),rootActivity);
                                        // The raw text is passed on, so initData parses it again
                                        // to reach its "data" array.
                                        initData(dataString);
                                    }
                                    else {
                                        logApi.setStatus(LogActionName.ERROR);
                                        logApi.setMessage(object.getString("messages"));
                                        LogUtils.writeToFileLog(logApi.convertToJson(),rootActivity);
                                        // The server's "messages" text is shown in the activity's
                                        // error dialog. If that key is missing, getString throws
                                        // and the catch logs EXCEPTION instead.
                                        rootActivity.showErrorDialog(object.getString("messages"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    logApi.setStatus(LogActionName.EXCEPTION);
                                    logApi.setMessage("fail 2 "+ e.getMessage());
                                    logApi.addException(e);
                                    LogUtils.writeToFileLog(logApi.convertToJson(),rootActivity);
                                }
                            }
                        });

                    }
                };
                ConnectUtils.connectGetApiWithHeader(url,callback,ShareUtils.getAuthorization(rootActivity));
            }
        }).start();

    }

    public void initData(String data){
       // A parse error stops the loop at the failing element, but entries added before it remain
       // in listLogOrder and are still drawn below.
       try {
            JSONObject object = new JSONObject(data);
            JSONArray jsonArray = object.getJSONArray("data");
            for(int i=0;i<jsonArray.length();i++){
                LogOrderModel log = new LogOrderModel();
                log.initDataFromJson(jsonArray.getJSONObject(i));
                listLogOrder.add(log);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Rows are drawn for every held entry, not only the ones added by this call, because the
        // list is the only source for the timeline rows.
        for(int i=0;i<listLogOrder.size();i++){
            LogOrderModel logModel = listLogOrder.get(i);
            RelativeLayout rlLog = (RelativeLayout)inflater.inflate(R.layout.item_log_order,lnLogOrder,false);
            TextView tvTime = rlLog.findViewById(R.id.tvTime);
            ImageView imgStatus = rlLog.findViewById(R.id.imgStatus);
            TextView tvTitle = rlLog.findViewById(R.id.tvTitle);
            Log.e("typeorder",""+logModel.getType());
            // The entry's update time is converted to local time for display.
            tvTime.setText(Utils.convertInLocalTime(logModel.getUpdateTime()));
            tvTitle.setText(logModel.getDescription());
            // Each known type constant from UrlHelper picks its own icon, and ORDER_REORDER reuses
            // the pending icon. Any other type leaves the image set by the item layout.
            switch (logModel.getType()){
                case UrlHelper.ORDER_PENDING:
                    imgStatus.setImageResource(R.drawable.ic_order_pending);
                    break;
                case UrlHelper.ORDER_ACCEPTED:
                    imgStatus.setImageResource(R.drawable.ic_order_accepted);
                    break;
                case UrlHelper.ORDER_RESPONSED:
                    imgStatus.setImageResource(R.drawable.ic_order_responded);
                    break;
                case UrlHelper.ORDER_COMPLETED:
                    imgStatus.setImageResource(R.drawable.ic_order_complete);
                    break;
                case UrlHelper.ORDER_EXPIRED:
                    imgStatus.setImageResource(R.drawable.ic_order_expired);
                    break;
                case UrlHelper.ORDER_CANCELLED:
                    imgStatus.setImageResource(R.drawable.ic_oder_cancelled);
                    break;
                case UrlHelper.ORDER_REORDER:
                    imgStatus.setImageResource(R.drawable.ic_order_pending);
                    break;
                default:
                    break;
            }
            // Rows are appended in list order, so the timeline follows the order of the "data"
            // array.
            lnLogOrder.addView(rlLog);
        }
    }

}
