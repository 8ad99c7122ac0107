/*
 * Shows the user's point transactions as a paged list. Pages are fetched with an authenticated GET
 * on a worker thread and appended to a list the adapter shares. Nothing is fetched when the view
 * is built: onLoadData fetches the first page only while the list is empty, scrolling to the end
 * fetches next_page_url, and pull-to-refresh clears the list and fetches the first page again.
 * Network callbacks switch to the UI thread before touching views or the list, and initData sets
 * the empty-state view after each successful response.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.TransactionPointAdapter;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.interact.InteractPagerFragment;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.TransactionModel;
import com.zenrarel.ielts.speaking.test.util.ShareUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionPointFragment extends Fragment implements InteractPagerFragment {

	View v;

	HomeActivity rootActivity;
	ListView lvTransaction;
	LinearLayout lnLoading, lnNodata, lnLoadingFooter;
	TextView tvNodata;
	TransactionPointAdapter adapter;

	SwipeRefreshLayout swipeContent;

	/**
	 * Shared with the adapter; changed only on the UI thread, and each change is followed by
	 * notifyDataSetChanged.
	 */
	List<TransactionModel> mListTrans = new ArrayList<>();
	/**
	 * Next page URL from the last parse. Null, empty or the text "null" ends paging.
	 */
	String nextPage = "";

	int firstItem, visibleItem, totalItem;

	LogApiModel logApi62;

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		rootActivity = (HomeActivity) context;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_transaction, container, false);
		initView();
		return v;
	}

	public void initView() {
		lvTransaction = v.findViewById(R.id.lvTransaction);
		lnLoading = v.findViewById(R.id.lnLoadingData);
		lnNodata = v.findViewById(R.id.lnNodata);
		tvNodata = v.findViewById(R.id.tvNodata);
		adapter = new TransactionPointAdapter(rootActivity, mListTrans);
		lnLoadingFooter = v.findViewById(R.id.lnLoadingDataFooter);
		swipeContent = v.findViewById(R.id.swipe_content);
		lvTransaction.setAdapter(adapter);

		// The empty-state text is set once here; initData decides whether lnNodata is shown.
		tvNodata.setText(rootActivity.getString(R.string.noTransation));

		swipeContent.setColorSchemeColors(getResources().getColor(R.color.baseColor),
				getResources().getColor(R.color.baseColor),
				getResources().getColor(R.color.baseColor),
				getResources().getColor(R.color.baseColor));

		lvTransaction.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load the next page once scrolling stops at the end of the list
				if (firstItem + visibleItem == totalItem && scrollState == SCROLL_STATE_IDLE
						&& lnLoadingFooter.getVisibility() != View.VISIBLE) {
					// Only the footer loader blocks a new request here. A JSON null next_page_url
					// is read back as "null" and stops paging.
					if (nextPage != null && !nextPage.equalsIgnoreCase("null") && !nextPage.equalsIgnoreCase("")) {
						getListTransaction(nextPage, true);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				firstItem = firstVisibleItem;
				visibleItem = visibleItemCount;
				totalItem = totalItemCount;
			}
		});
		swipeContent.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// initData only appends, so the list is cleared and the adapter told before
				// refetching; without this every row would appear twice.
				mListTrans.clear();
				adapter.notifyDataSetChanged();

				getListTransaction("https://backend.example/me/point-transection", false);
				// The swipe spinner is hidden at once while lnLoading shows progress for the
				// reload.
				swipeContent.setRefreshing(false);
			}
		});
	}

	/**
	 * Fetches one page. isLoadMore chooses the footer loader instead of the full-screen one, and
	 * the footer loader stays visible until a callback hides it.
	 */
	public void getListTransaction(String link, boolean isLoadMore) {
		if (isLoadMore) {
			lnLoadingFooter.setVisibility(View.VISIBLE);
		} else {
			lnLoading.setVisibility(View.VISIBLE);
		}
		//Log user 
		final LogApiModel logApi62 = this.logApi62 = new LogApiModel(LogActionName.CALL_API + LogActionName.point_transection);
		logApi62.addData(LogActionName.URL, link);

		new Thread(new Runnable() {
			public void run() {
				Callback callback = new Callback() {

					@Override
					public void onResponse(Call call, final Response response) throws IOException {
						// The body is read before posting, so only the string crosses to the UI
						// thread.
						final String textResponse = response.body().string();
						Log.e("fail", "get transaction sucess " + textResponse);
						rootActivity.runOnUiThread(new Runnable() {
							public void run() {
								// Loaders are hidden before parsing, so error and exception paths
								// clear them too.
								lnLoading.setVisibility(View.GONE);
								lnLoadingFooter.setVisibility(View.GONE);
								//Log user 
								logApi62.addData(LogActionName.RESPONSE, textResponse);

								try {
									JSONObject jsonObject = new JSONObject(textResponse);
									if (jsonObject.getString("status")
											.equalsIgnoreCase("success")) {
										//Log user 
										logApi62.setStatus(LogActionName.SUCCESS);
										LogUtils.writeToFileLog(logApi62.convertToJson(), rootActivity);

										initData(textResponse);
										adapter.notifyDataSetChanged();
									} else {
										//Log user 
										logApi62.setStatus(LogActionName.ERROR);
										logApi62.setMessage(jsonObject.getString("messages"));
										LogUtils.writeToFileLog(logApi62.convertToJson(), rootActivity);

										// The server message is shown as is; the list and lnNodata
										// are left unchanged.
										rootActivity.showErrorDialog(jsonObject.getString("messages"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
									//Log user 
									logApi62.setStatus(LogActionName.EXCEPTION);
									logApi62.setMessage("fail 2 " + e.getMessage());
									logApi62.addException(e);
									LogUtils.writeToFileLog(logApi62.convertToJson(), rootActivity);
								}
							}
						});
					}

					@Override
					public void onFailure(Call call, final IOException e) {
						// A failure only hides the loaders and logs the error. nextPage is
						// untouched, so another scroll to the end retries the same page.
						Log.e("fail", "___fail ");
						e.printStackTrace();
						rootActivity.runOnUiThread(new Runnable() {
							public void run() {
								lnLoading.setVisibility(View.GONE);
								lnLoadingFooter.setVisibility(View.GONE);
								//Log user 
								logApi62.setStatus(LogActionName.FAIL);
								logApi62.setMessage("fail " + e.getMessage());
								LogUtils.writeToFileLog(logApi62.convertToJson(), rootActivity);

							}
						});
					}
				};

				ConnectUtils.connectGetApiWithHeader(link, callback, ShareUtils.getAuthorization(rootActivity));
			}
		}).start();
	}

	/**
	 * Appends each entry of data.data as a TransactionModel and stores data.next_page_url. A
	 * JSONException is printed and keeps the rows added before it.
	 */
	public void initData(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString).getJSONObject("data");
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			nextPage = jsonObject.getString("next_page_url");

			for (int i = 0; i < jsonArray.length(); i++) {
				TransactionModel model = new TransactionModel();
				model.initDataFromJson(jsonArray.getJSONObject(i));
				mListTrans.add(model);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// This runs even after a parse error, so the empty state follows the list as it stands. A
		// first page with zero entries shows it; an empty later page after earlier rows does not.
		if (mListTrans.size() == 0) {
			lnNodata.setVisibility(View.VISIBLE);
		} else {
			lnNodata.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLoadData() {
		if (mListTrans.size() == 0) {
			getListTransaction("https://backend.example/me/point-transection", false);
		}
	}
}
