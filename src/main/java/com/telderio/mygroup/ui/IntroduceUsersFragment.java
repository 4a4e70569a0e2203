/*
 * Reads the joined members from its arguments, binds them with MemberAdapter and adds one row per
 * member to a LinearLayout. The empty view shows when the list is empty or absent.
 */
package com.telderio.mygroup.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telderio.mygroup.Bean.IntroduceTuanUsers;
import com.telderio.mygroup.R;
import com.telderio.mygroup.adapter.MemberAdapter;
import com.telderio.mygroup.model.ClockMember;

import java.util.ArrayList;

/**
 * "参团用户" tab of the group intro page: the members who joined.
 */
public class IntroduceUsersFragment extends Fragment {

    /**
     * Put in the arguments, the list is there again when the system recreates the fragment.
     */
    public static IntroduceUsersFragment newInstance(ArrayList<IntroduceTuanUsers> users) {
        IntroduceUsersFragment fragment = new IntroduceUsersFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("users", users);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_introduce_list, container, false);
        ArrayList<ClockMember> users = getArguments().getParcelableArrayList("users");
        // A missing users argument becomes an empty list, so the adapter always gets a list and
        // the empty view then shows.
        MemberAdapter adapter = new MemberAdapter(getActivity(), users == null ? new ArrayList<ClockMember>() : users);
        // The tab sits in the page's scroll view, so every row is laid out rather than scrolled.
        LinearLayout list = (LinearLayout) view.findViewById(R.id.intro_list);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each getView call gets a null convertView, so every member gets its own new row.
            list.addView(adapter.getView(i, null, list));
        }
        view.findViewById(R.id.intro_empty).setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        return view;
    }
}
