/*
 * Chooses the tabs for an order detail screen from the order JSON's type field and serves them to
 * a pager by index. Orders of the AI types get an AI response page and the shorter title set.
 * Other orders get a response page followed by a Q&A page. Both then get the test-info and
 * order-info pages, and titles and pages are looked up by the same position.
 */
package com.zenrarel.ielts.speaking.test.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenrarel.ielts.speaking.test.fragment.AIResponseFragment;
import com.zenrarel.ielts.speaking.test.fragment.OrderInfoFragment;
import com.zenrarel.ielts.speaking.test.fragment.OrderTestInfoFragment;
import com.zenrarel.ielts.speaking.test.fragment.QandAFragment;
import com.zenrarel.ielts.speaking.test.fragment.ResponseFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Pager for order detail tabs. The page count comes from the fragments built, so each branch must
 * add its fragments in the same order as its titles.
 */
public class OrderDetailPagerAdapter extends FragmentPagerAdapter {
  private String[] NORMAL_ORDER_TITLE = new String[] { "Result", "Q&A", "Test", "Order Info" };
  private String[] AI_TITLE = new String[] { "AI Response", "Test", "Order Info" };
  List<Fragment> listFragment = new ArrayList<>();
  private String TITLES[] = NORMAL_ORDER_TITLE;

  public OrderDetailPagerAdapter(FragmentManager fragmentManager, JSONObject orderJson) {
    super(fragmentManager);
    try {
      // A missing or non-integer type throws, the outer catch handles it, and the pager ends up
      // with no pages.
      int type = orderJson.getInt("type");

      // Types 10 to 13 are AI orders
      if (type == 10
          || type == 11
          || type == 12
          || type == 13) {
        listFragment.add(AIResponseFragment.newInstant(orderJson));
        TITLES = AI_TITLE;
      } else {
        // If building the response page fails, a page built from null takes its place, so the page
        // count still matches the four normal titles.
        try {
          listFragment.add(ResponseFragment.newInstant(orderJson));
        } catch (Exception e) {
          listFragment.add(ResponseFragment.newInstant(null));
        }
      }

      // Repeats the AI-type test so that only non-AI orders get the Q&A page, in second place.
      if (type != 10
          && type != 11
          && type != 12
          && type != 13) {
        listFragment.add(QandAFragment.newInstant(orderJson));
      }

      listFragment.add(OrderTestInfoFragment.newInstant(orderJson));
      listFragment.add(OrderInfoFragment.newInstant(orderJson));
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public int getCount() {
    return listFragment.size();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    // Both title arrays hold one entry per page added in their branch, four for normal orders and
    // three for AI orders.
    return TITLES[position];
  }

  @Override
  public Fragment getItem(int position) {
    return listFragment.get(position);
  }
}
