/*
 * Shows the check-ins passed in its arguments as rows and lets each one be liked or unliked. A
 * like tap from the adapter posts a request, with the clock id carried in a Bundle. On a
 * successful answer, the network callback flips that check-in's like flag and count in mClocks and
 * redraws every row through showRows. Nothing changes locally until the server answers.
 */
package com.telderio.mygroup.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telderio.mygroup.Bean.IntroduceTuanClocks;
import com.telderio.mygroup.R;
import com.telderio.mygroup.adapter.IntroduceTuanClocksAdapter;
import com.telderio.mygroup.model.ClockControlResponse;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.network.NetManager;
import com.telderio.sdk.network.RequestIdManager;
import com.telderio.sdk.network.Result;
import com.telderio.sdk.network.listener.OnNetCallBack;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * "最新动态" tab of the group intro page: the group's latest check-ins, which can be liked.
 */
public class IntroduceClocksFragment extends Fragment implements OnNetCallBack {
    /**
     * These are the check-ins read from the arguments; the network callback edits these objects in
     * place.
     */
    private ArrayList<IntroduceTuanClocks> mClocks;
    private IntroduceTuanClocksAdapter mAdapter;
    private LinearLayout mList;
    private View mEmpty;

    public static IntroduceClocksFragment newInstance(ArrayList<IntroduceTuanClocks> clocks) {
        IntroduceClocksFragment fragment = new IntroduceClocksFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("clocks", clocks);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_introduce_list, container, false);
        mList = (LinearLayout) view.findViewById(R.id.intro_list);
        mEmpty = view.findViewById(R.id.intro_empty);
        mClocks = getArguments().getParcelableArrayList("clocks");
        mAdapter = new IntroduceTuanClocksAdapter(getActivity());
        mAdapter.setData(mClocks);
        mAdapter.setOnLikeChangerListener(new IntroduceTuanClocksAdapter.OnLikeChangeListener() {
            @Override
            public void onChange(IntroduceTuanClocks model) {
                HashMap<String, String> params = new HashMap<>();
                params.put("clock_id", "" + model.getId());
                // type is the wanted state, the opposite of the current one: a check-in with
                // is_like 1 sends 0 to unlike, and any other value sends 1 to like.
                params.put("type", "" + (model.getIs_like() == 1 ? 0 : 1));
                Bundle bundle = new Bundle();
                // The id travels in the request Bundle so the callback can tell which check-in the
                // answer is for.
                bundle.putInt("clock_id", model.getId());
                NetManager.getInstance().requestPostNetworkData(IntroduceClocksFragment.this, RequestIdManager.CLOCK_LIKE_REQUEST, bundle,
                        "https://api.punchgroup.example/v4/fans/likes", params, null);
            }
        });
        showRows();
        return view;
    }

    /**
     * The tab sits in the page's scroll view, so every row is laid out rather than scrolled.
     */
    private void showRows() {
        // Removing the old views first lets showRows run again after each like without doubling
        // the rows.
        mList.removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            mList.addView(mAdapter.getView(i, null, mList));
        }
        mEmpty.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPreExecute(int requestCode) {
    }

    @Override
    public void networkCallBack(int requestCode, Bundle bundle, Result result) {
        // Answers to other requests are ignored. So are answers that arrive after the fragment has
        // lost its activity, which the toast needs.
        if (requestCode != RequestIdManager.CLOCK_LIKE_REQUEST || getActivity() == null) {
            return;
        }
        // A result of 0 means the like was not recorded.
        if (result.code == Result.RESPONSE_CODE_SU && result.getBean(ClockControlResponse.class).result != 0) {
            for (IntroduceTuanClocks clock : mClocks) {
                if (clock.getId() == bundle.getInt("clock_id")) {
                    // Flips the like and moves the count with it: is_like 1 with like_num 5
                    // becomes 0 and 4, and is_like 0 with like_num 5 becomes 1 and 6. Every
                    // check-in with the matching id is changed.
                    boolean liked = clock.getIs_like() == 1;
                    clock.setIs_like(liked ? 0 : 1);
                    clock.setLike_num(clock.getLike_num() + (liked ? -1 : 1));
                }
            }
            showRows();
        } else {
            // On a failed request or a zero result, the server's message is toasted and the rows
            // stay as they were.
            ToastUtil.showToastShort(getActivity(), result.message);
        }
    }
}
