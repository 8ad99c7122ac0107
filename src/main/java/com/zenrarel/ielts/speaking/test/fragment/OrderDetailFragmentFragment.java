/*
 * Shows one order's details as a tabbed pager inside HomeActivity. When the view is created it
 * reads the order id, logs the screen, requests the order from the API and registers a broadcast
 * receiver, which onDetach unregisters. The network callback moves to the UI thread, logs the
 * outcome and, when the body holds a "data" object, builds OrderDetailPagerAdapter from it and
 * binds the tabs to the pager. Selecting a page asks an InteractPagerFragment page to load its
 * data, and the "move.to.q.and.a" broadcast jumps the pager to its second page.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.OrderDetailPagerAdapter;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.interact.InteractPagerFragment;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailFragmentFragment extends Fragment {
    /**
     * Set in onAttach by casting the context, so attaching this fragment to any activity other
     * than HomeActivity throws ClassCastException.
     */
    HomeActivity rootActivity;
    LogApiModel logApi;
    /**
     * Starts at the int default of 0 and is filled by newInstant, then re-read from the arguments
     * in onCreateView.
     */
    int orderId ;
    int orderType ;
    ImageView imgBack;
    TabLayout tabSharing;
    ViewPager pagerSharing;
    OrderDetailPagerAdapter adapter;
    JSONObject jsonData ;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Every later call to the activity (loading overlay, banner, logging, back stack) goes
        // through this reference.
        rootActivity = (HomeActivity)context;
    }

    /**
     * The id is kept in this field and in the arguments. onCreateView reads it to log the screen
     * and to request the order.
     */
    public static OrderDetailFragmentFragment newInstant(int id){
        OrderDetailFragmentFragment fragme = new OrderDetailFragmentFragment();
        fragme.orderId = id;
        Bundle args = new Bundle();
        args.putInt("orderId", id);
        fragme.setArguments(args);
        return fragme ;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with registActionMoveToQA in onCreateView, so the receiver stops getting
        // broadcasts once the fragment leaves the activity.
        unregistActionMoveToQA();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootActivity.hideBanner();
        if (getArguments() != null) {
            // A fragment recreated by the framework is a new instance whose fields hold defaults,
            // but its arguments are restored. Reading the id here keeps the right order, and the
            // field value is only the fallback when the key is absent.
            orderId = getArguments().getInt("orderId", orderId);
        }
        View v = inflater.inflate(R.layout.fragment_order_detail,container,false);
        pagerSharing = v.findViewById(R.id.pagerSharing);
        tabSharing = v.findViewById(R.id.tabSharing);
        imgBack = v.findViewById(R.id.imgLeftAction);
        imgBack.setImageResource(R.drawable.ic_back);
        TextView tvTitle = v.findViewById(R.id.tvTitle);
        tvTitle.setText(rootActivity.getString(R.string.orderDetail));
        rootActivity.lockSwipeMenu();

        // The screen-view log entry carries the order id, for example {"orderId":42}, and is
        // written to the local log file before the request starts.
        LogApiModel logModel = new LogApiModel(LogActionName.show_order_detail);
        JSONObject datalog = new JSONObject();
        try {
            datalog.put("orderId",orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logModel.setData(datalog);
        LogUtils.writeToFileLog(logModel.convertToJson(),rootActivity);

        // The id is turned into text for the URL, so 42 requests ".../order/42".
        getOrderDetail(orderId +"");
        registActionMoveToQA();

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.writeToFileLog(new LogApiModel(LogActionName.order_detail_click_back).convertToJson(),rootActivity);
                // Back removes this screen through the activity's own back-stack method after
                // logging the click.
                rootActivity.popBackStrack();
            }
        });

        pagerSharing.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages exist only once initData has set the adapter, so this listener cannot run
                // before the adapter field is assigned.
                Fragment fg = adapter.getItem(position);
                // Only InteractPagerFragment pages are told to load when selected, and any other
                // page type is left as it is.
                if(fg instanceof InteractPagerFragment)
                {
                    ((InteractPagerFragment)fg).onLoadData();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return v;
    }

    public void registActionMoveToQA(){
        IntentFilter filter = new IntentFilter("move.to.q.and.a");
        // The receiver is registered on the activity, not the fragment, so it stays active until
        // the matching unregister call in onDetach.
        rootActivity.registerReceiver(reponseCallback,filter);
    }

    public void unregistActionMoveToQA(){
        rootActivity.unregisterReceiver(reponseCallback);
    }

    // Switches to the Q&A page when the move-to-Q&A broadcast arrives
    BroadcastReceiver reponseCallback = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Position 1 is the second page in the adapter's order.
            pagerSharing.setCurrentItem(1);
        }
    };

    void initData(JSONObject object){
        adapter = new OrderDetailPagerAdapter(getChildFragmentManager(),object);
        pagerSharing.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one alive, so moving between tabs
        // does not destroy and rebuild the child fragments.
        pagerSharing.setOffscreenPageLimit(3);
        // Creates one tab per adapter page and keeps the tab selection and pager position in step.
        tabSharing.setupWithViewPager(pagerSharing);
    }

    void getOrderDetail(String id ){
        rootActivity.showLoading();
        // logApi is a field that both callbacks fill in, so it carries the URL, the response and
        // the final status into one log entry.
        logApi = new LogApiModel(LogActionName.CALL_API+LogActionName.order_detail);
        logApi.addData(LogActionName.URL,"https://api.speaking-service.example/api/v1/order/"+id);
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("fail","___fail ");
                rootActivity.hideLoading();
                logApi.setStatus(LogActionName.FAIL);
                logApi.setMessage("fail "+ e.getMessage());
                LogUtils.writeToFileLog(logApi.convertToJson(),rootActivity);
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read on OkHttp's background thread because string() blocks and can
                // be consumed once. Only the resulting text is passed to the UI thread.
                final String dataString = response.body().string();
                Log.e("Sucess","___Sucess "+dataString);
                // Views and the adapter may only be touched on the main thread, so parsing and
                // binding run inside runOnUiThread.
                rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logApi.addData(LogActionName.RESPONSE,dataString);
                        rootActivity.hideLoading();
                        try {
                            JSONObject object = new JSONObject(dataString);
                            // A missing "status" key makes getString throw, which goes to the
                            // catch below and logs EXCEPTION instead of SUCCESS or ERROR.
                            if(object.getString("status").equalsIgnoreCase("success")){
                                logApi.setStatus(LogActionName.SUCCESS);
                                LogUtils.writeToFileLog(logApi.convertToJson(),rootActivity);
                            }
                            else {
                                logApi.setStatus(LogActionName.ERROR);
                                logApi.setMessage(object.getString("messages"));
                                LogUtils.writeToFileLog(logApi.convertToJson(),rootActivity);
                            }
                            // The "data" object is read whatever the status was. If the key is
                            // missing, the exception is logged and the pager stays without an
                            // adapter.
                            JSONObject jsonObject = object.getJSONObject("data");
                            initData(jsonObject);
                        } catch (Exception e) {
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
        // The GET request carries the authorization value stored by ShareUtils. Its result reaches
        // the callback above.
        ConnectUtils.connectGetApiWithHeader("https://api.speaking-service.example/api/v1/order/"+id,callback,ShareUtils.getAuthorization(rootActivity));
    }
}
