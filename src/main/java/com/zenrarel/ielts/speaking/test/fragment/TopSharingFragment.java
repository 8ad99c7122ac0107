/*
 * Shows a paged list of top shared items grouped by week. Each page is loaded from the backend
 * with an authenticated GET on a worker thread, and the adapter renders it from a list it shares
 * with the fragment. initView wires the list and fetches the first page when the list is empty;
 * scrolling to the bottom fetches the next_page_url stored by the last parse, and pull-to-refresh
 * clears the list and starts again from the first page. Network callbacks switch to the UI thread
 * before touching views, the list or the log record, and initData appends the parsed rows plus one
 * header row per week.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.ListTopShareAdapter;
import com.zenrarel.ielts.speaking.test.connect.ConnectUtils;
import com.zenrarel.ielts.speaking.test.loguser.LogActionName;
import com.zenrarel.ielts.speaking.test.loguser.LogApiModel;
import com.zenrarel.ielts.speaking.test.loguser.LogUtils;
import com.zenrarel.ielts.speaking.test.model.SharingModel;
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

public class TopSharingFragment extends Fragment {

	View v;
	HomeActivity rootActivity;

	LinearLayout lnLoading;
	ListView lvShare;
	LinearLayout lnNodata;
	TextView tvNodata;
	ListTopShareAdapter adapter;
	/**
	 * Backing list shared with the adapter. It is changed only on the UI thread (by initData
	 * inside runOnUiThread and by the refresh handler), and each change is followed by
	 * notifyDataSetChanged.
	 */
	List<SharingModel> listTopShare = new ArrayList<>();
	SwipeRefreshLayout swipeContent;
	/**
	 * Latest values from onScroll, which onScrollStateChanged reads to tell whether the last row
	 * is on screen.
	 */
	int firstItem, visibleItem, totalItem;

	LinearLayout lnLoadingFooter;
	RelativeLayout lnFooter;
	LinearLayout lnFilter;

	/**
	 * URL of the following page, taken from the last parsed response. Null, empty or the text
	 * "null" means there is nothing more to load.
	 */
	String nextPage = "";
	/**
	 * Log record of the current request. Each getListTopShare call replaces it, and its callbacks
	 * add the response and status before writing it out.
	 */
	LogApiModel logApi39;

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException if the host is not a HomeActivity. All navigation,
		// dialogs and logging below go through this reference.
		rootActivity = (HomeActivity) context;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_social_sharing_tab, container, false);

		initView();
		//Log user
		LogApiModel logApi = new LogApiModel(LogActionName.show_top_sharing);
		LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);

		return v;
	}

	public void initView() {
		lvShare = v.findViewById(R.id.lvSocialSharing);
		lnLoading = v.findViewById(R.id.lnLoadingData);
		swipeContent = v.findViewById(R.id.swipe_content);
		lnLoadingFooter = v.findViewById(R.id.lnLoadingDataFooter);
		lnFooter = v.findViewById(R.id.lnFooter);
		lnFilter = v.findViewById(R.id.lnFilter);
		lnFilter.setVisibility(View.GONE);

		swipeContent.setColorSchemeColors(getResources().getColor(R.color.baseColor),
				getResources().getColor(R.color.baseColor),
				getResources().getColor(R.color.baseColor),
				getResources().getColor(R.color.baseColor));
		adapter = new ListTopShareAdapter(rootActivity, listTopShare);
		lvShare.setAdapter(adapter);
		// The list belongs to the fragment instance and survives a rebuilt view, so the first page
		// is fetched only when nothing has been loaded yet.
		if (listTopShare.size() == 0) {
			getListTopShare("https://backend.example/api/v1/ielts-test/share/top-sharing", false);
		}
		lvShare.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Week header entries (isCheck == 1) are not clickable
				if (listTopShare.get(arg2).getIsCheck() == 0) {
					// Taps made while offline are ignored, so the detail screen is never opened
					// without a connection.
					if (!Utils.isOnline(rootActivity))
						return;
					//Log user
					LogApiModel logApi = new LogApiModel(LogActionName.top_sharing_click_item);
					LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);

					rootActivity.changeFragment(SharingDetailFragment.newInstant(listTopShare.get(arg2).getShareId()));
				}
			}
		});

		lvShare.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load the next page once scrolling stops at the end of the list
				if (firstItem + visibleItem == totalItem && scrollState == SCROLL_STATE_IDLE
						&& lnLoadingFooter.getVisibility() != View.VISIBLE && lnLoading.getVisibility() != View.VISIBLE) {
					// A JSON null next_page_url is read back as the text "null", so that and an
					// empty string both end paging. For example, firstItem 10 + visibleItem 5 ==
					// totalItem 15 with both loaders hidden starts one request.
					if (nextPage != null && !nextPage.equalsIgnoreCase("null") && !nextPage.equalsIgnoreCase("")) {
						getListTopShare(nextPage, true);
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
				//Log user
				LogApiModel logApi = new LogApiModel(LogActionName.top_sharing_refresh);
				LogUtils.writeToFileLog(logApi.convertToJson(), rootActivity);

				// initData only appends, so a refresh without clearing first would show every item
				// twice. The adapter shares this list and is told about the change right away.
				listTopShare.clear();
				adapter.notifyDataSetChanged();

				getListTopShare("https://backend.example/api/v1/ielts-test/share/top-sharing", false);
				// The swipe spinner is hidden at once; lnLoading, which getListTopShare makes
				// visible, shows progress for the reload instead.
				swipeContent.setRefreshing(false);
			}
		});
	}

	/**
	 * Fetches one page. With isLoadMore the footer loader is shown and the list is kept; otherwise
	 * the full-screen loader is shown. Either visible loader stops the scroll listener from
	 * starting another request until a callback hides it.
	 */
	public void getListTopShare(String link, boolean isLoadMore) {
		if (isLoadMore) {
			lnLoadingFooter.setVisibility(View.VISIBLE);
			lnFooter.setVisibility(View.VISIBLE);
		} else {
			lnLoading.setVisibility(View.VISIBLE);
		}

		//Log user
		logApi39 = new LogApiModel(LogActionName.CALL_API + LogActionName.Top_share);
		logApi39.addData(LogActionName.URL, link);

		// The request is started from a new thread. The callback methods may run off the UI
		// thread, so both post their work back with runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				Callback callback = new Callback() {

					@Override
					public void onResponse(Call call, final Response response) throws IOException {
						// The body is read here, before posting, so only the resulting string
						// crosses to the UI thread.
						final String textResponse = response.body().string();
						Log.e("fail", "___share sucess " + textResponse);
						rootActivity.runOnUiThread(new Runnable() {
							public void run() {
								//Log user
								logApi39.addData(LogActionName.RESPONSE, textResponse);

								// Loaders are hidden before parsing, so they also disappear when
								// the status is not success or the JSON cannot be parsed.
								lnLoading.setVisibility(View.GONE);
								lnLoadingFooter.setVisibility(View.GONE);
								lnFooter.setVisibility(View.GONE);
								try {
									JSONObject jsonObject = new JSONObject(textResponse);
									if (jsonObject.getString("status")
											.equalsIgnoreCase("success")) {
										//Log user
										logApi39.setStatus(LogActionName.SUCCESS);
										LogUtils.writeToFileLog(logApi39.convertToJson(), rootActivity);

										// initData only appends to the shared list, so
										// notifyDataSetChanged must follow for the ListView to
										// show the new rows.
										initData(textResponse);
										adapter.notifyDataSetChanged();

									} else {
										//Log user
										logApi39.setStatus(LogActionName.ERROR);
										logApi39.setMessage(jsonObject.getString("messages"));
										LogUtils.writeToFileLog(logApi39.convertToJson(), rootActivity);

										// The server's messages text is shown as is, and nothing
										// is added to the list.
										rootActivity.showErrorDialog(jsonObject.getString("messages"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
									//Log user
									logApi39.setStatus(LogActionName.EXCEPTION);
									logApi39.setMessage("fail 2 " + e.getMessage());
									logApi39.addException(e);
									LogUtils.writeToFileLog(logApi39.convertToJson(), rootActivity);
								}
							}
						});
					}

					@Override
					public void onFailure(Call call, final IOException e) {
						// A transport failure only hides the loaders and logs the error. The list
						// and nextPage stay as they were, so scrolling to the end again retries
						// the same page.
						Log.e("fail", "___fail ");
						e.printStackTrace();
						rootActivity.runOnUiThread(new Runnable() {
							public void run() {
								lnLoading.setVisibility(View.GONE);
								lnLoadingFooter.setVisibility(View.GONE);
								lnFooter.setVisibility(View.GONE);
								//Log user
								logApi39.setStatus(LogActionName.FAIL);
								logApi39.setMessage("fail " + e.getMessage());
								LogUtils.writeToFileLog(logApi39.convertToJson(), rootActivity);
							}
						});
					}
				};

				ConnectUtils.connectGetApiWithHeader(link, callback, ShareUtils.getAuthorization(rootActivity));
			}
		}).start();
	}

	/**
	 * Parses data.data as an array of week groups, each holding a description and a detail array,
	 * and records data.next_page_url. A missing key or wrong type throws JSONException, which is
	 * printed and keeps any rows already added. Because next_page_url is read first, if it is
	 * missing nextPage keeps its old value and no rows are added.
	 */
	public void initData(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString).getJSONObject("data");
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			nextPage = jsonObject.getString("next_page_url");
			if (nextPage != null) {
				Log.e("nextPage", "nextpage__" + nextPage);
			} else {
				Log.e("nextPage", "nextpage__isnull " + nextPage);
			}

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				String week = json.getString("description");
				JSONArray detailArray = json.getJSONArray("detail");
				for (int count = 0; count < detailArray.length(); count++) {
					SharingModel model = new SharingModel();
					model.getDataFromJson(detailArray.getJSONObject(count), rootActivity);
					model.setWeek(week);
					listTopShare.add(model);
					// Insert a week header entry before the first item of each week
					if (count == 0) {
						SharingModel weekHeader = new SharingModel();
						weekHeader.getDataFromJson(detailArray.getJSONObject(count), rootActivity);
						weekHeader.setWeek(week);
						weekHeader.setIsCheck(1);
						// The header copies the first item's data, is marked with isCheck 1 and is
						// inserted at size - 1, just before that item. For a week with items a, b,
						// c the list grows by header, a, b, c.
						listTopShare.add(listTopShare.size() - 1, weekHeader);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
