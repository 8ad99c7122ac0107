/*
 * Hosts a tabbed pager of VIP topics with a button that opens the premium offer, and links to
 * HomeActivity through two listeners. While attached, the activity can replace the button text
 * through the VIP-count listener. On a successful unlock the fragment passes the event to the
 * choose-topic listener, if one is set, and then pops off the back stack. onDetach removes both
 * listeners.
 */
package com.zenrarel.ielts.speaking.test.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.R;
import com.zenrarel.ielts.speaking.test.adapter.TopicVipPagerAdapter;
import com.zenrarel.ielts.speaking.test.interact.InteractUnlockFragment;
import com.zenrarel.ielts.speaking.test.interact.InteractUpdateNumTopicVip;
import com.gc.materialdesign.views.ButtonFlat;
import com.google.android.material.tabs.TabLayout;

public class UnlockTopicHomeFragment extends Fragment {

	View v;
	ImageView imgBack, imgSearch;
	TabLayout tabSharing;
	ViewPager pagerSharing;
	HomeActivity rootActivity;

	TopicVipPagerAdapter adapter;
	LinearLayout btnMoreTopic;
	ButtonFlat btnStartTest;
	/**
	 * Read once in initView to build the button label, so it must be set before the view is
	 * created. After that, the text changes only through onFinishLoadVipTopic or a newly built
	 * view.
	 */
	public static int count;

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		rootActivity = (HomeActivity) context;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.test_topic_fragment_home, container, false);
		// Locks the activity's swipe menu each time this view is built.
		rootActivity.lockSwipeMenu();
		initView();
		initEvent();
		return v;
	}

	public void initView() {
		imgBack = v.findViewById(R.id.imgLeftAction);
		imgSearch = v.findViewById(R.id.imgSearch);
		imgSearch.setVisibility(View.GONE);

		tabSharing = v.findViewById(R.id.tabSharing);
		pagerSharing = v.findViewById(R.id.pagerSharing);
		btnMoreTopic = v.findViewById(R.id.btnMoreTopic);
		btnStartTest = v.findViewById(R.id.btnStartTest);

		btnMoreTopic.setVisibility(View.GONE);
		btnStartTest.setText("Unlock " + count + " topics");

		// The child fragment manager makes the pager's tab fragments children of this fragment.
		adapter = new TopicVipPagerAdapter(getChildFragmentManager());

		pagerSharing.setAdapter(adapter);
		tabSharing.setupWithViewPager(pagerSharing);

		rootActivity.setInteractUpdateNumTopicVip(new InteractUpdateNumTopicVip() {
			@Override
			public void onFinishLoadVipTopic(String msg) {
				// The text sent by the activity replaces the "Unlock N topics" label built from
				// count.
				btnStartTest.setText(msg);
			}
		});
	}

	public void initEvent() {
		rootActivity.setInteractUnlockFragment(new InteractUnlockFragment() {
			@Override
			public void onUnlockSuccess() {
				// The choose-topic listener is optional; when present it is told of the unlock
				// before this screen is popped.
				if (rootActivity.getInteractChooseTopic() != null) {
					rootActivity.getInteractChooseTopic().onUnlockSuccess();
				}
				rootActivity.popBackStrack();
			}
		});
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rootActivity.popBackStrack();
			}
		});

		btnStartTest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rootActivity.showWarningPremiumVersion(true);
			}
		});
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The unlock and VIP count listeners are cleared on detach, so the activity cannot call
		// back into a fragment that is gone.
		rootActivity.setInteractUnlockFragment(null);
		rootActivity.setInteractUpdateNumTopicVip(null);
	}
}
