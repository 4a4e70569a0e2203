/*
 * Takes a list of award entries as a serializable argument and binds it with
 * IntroduceTuanAwardsAdapter. It adds one row view per entry to a plain LinearLayout and shows the
 * empty view when there are none.
 */
package com.telderio.mygroup.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telderio.mygroup.Bean.IntroduceTuanAwards;
import com.telderio.mygroup.R;
import com.telderio.mygroup.adapter.IntroduceTuanAwardsAdapter;

import java.util.ArrayList;

/**
 * "团排行榜" tab of the group intro page: the members ranked by their awards.
 */
public class IntroduceAwardsFragment extends Fragment {

    /**
     * The list goes into the arguments, so it is there again when the system recreates the
     * fragment through its no-argument constructor.
     */
    public static IntroduceAwardsFragment newInstance(ArrayList<IntroduceTuanAwards> awards) {
        IntroduceAwardsFragment fragment = new IntroduceAwardsFragment();
        Bundle args = new Bundle();
        args.putSerializable("awards", awards);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_introduce_list, container, false);
        IntroduceTuanAwardsAdapter adapter = new IntroduceTuanAwardsAdapter(getActivity());
        adapter.setData((ArrayList<IntroduceTuanAwards>) getArguments().getSerializable("awards"));
        // The tab sits in the page's scroll view, so every row is laid out rather than scrolled.
        LinearLayout list = (LinearLayout) view.findViewById(R.id.intro_list);
        // getView gets a null convertView each time, so every entry gets a fresh row view and
        // nothing is recycled.
        for (int i = 0; i < adapter.getCount(); i++) {
            list.addView(adapter.getView(i, null, list));
        }
        // With zero entries the empty view shows and the list stays blank; otherwise the empty
        // view is GONE and takes no space.
        view.findViewById(R.id.intro_empty).setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        return view;
    }
}
