/*
 * Searches groups by keyword and keeps a history of the keywords in SQLite through
 * RecordSQLiteOpenHelper. Two lists share the screen: the history list, shown while the input is
 * empty, and the result list, shown after a search. The text watcher, the clear button and the
 * network callback switch between them. A search starts from the Enter key, from a tap on the
 * prompt text or from a tap on a history entry. Each of these posts the keyword, and the activity
 * itself receives the reply as the OnNetCallBack. Paging posts the same keyword with a next_page
 * flag in the bundle, and the callback appends those results instead of replacing the list.
 */
package com.telderio.mygroup.ui;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telderio.baseui.AutoRefreshListView;
import com.telderio.mygroup.R;
import com.telderio.mygroup.adapter.SearchRecordAdapter;
import com.telderio.mygroup.adapter.SearchResultAdapter;
import com.telderio.mygroup.database.RecordSQLiteOpenHelper;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.sdk.common.bean.UserInfo;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.common.utils.VGson;
import com.telderio.sdk.db.model.Group;
import com.telderio.sdk.db.model.MyGroup;
import com.telderio.sdk.network.NetManager;
import com.telderio.sdk.network.RequestIdManager;
import com.telderio.sdk.network.Result;
import com.telderio.sdk.network.listener.OnNetCallBack;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchTuanActivity extends BaseActivity implements View.OnClickListener, OnNetCallBack {
    private ListView mListViewRecord;
    private AutoRefreshListView mListViewResult;
    private TextView mEmptyView;
    private ImageView mDelRecord;
    private TextView mClearSearch;
    private EditText mSearch;
    /**
     * History keywords, newest first, as queryData reads them. The history click handler indexes
     * this list by row position.
     */
    private ArrayList<String> mRecordsList;
    private UserInfo mUserInfo;
    private SearchRecordAdapter mSearchRecordAdpater;
    private SearchResultAdapter mSearchResultAdpater;
    /**
     * Groups behind the result list. Item clicks index it by position, so it has to match what the
     * adapter was last given.
     */
    private List<MyGroup> mResultList;
    /**
     * Incremented before each next-page request and sent as last_id. It is reset to 0 when results
     * for a new search arrive.
     */
    private int mCurrentPage;
    /**
     * Each query opens the database through this helper. Each insert or delete takes a writable
     * handle and closes it afterwards.
     */
    private RecordSQLiteOpenHelper helper = new RecordSQLiteOpenHelper(SearchTuanActivity.this);
    private SimpleCursorAdapter adapter;
    private Cursor mCursor;
    private SQLiteDatabase db;
    private TextView mSearchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_tuan);
        // initView must run first, because initRecord and initSearchResult use the views it looks
        // up.
        initView();
        initRecord();
        initSearchResult();
    }

    private void initSearchResult() {
        mResultList = new ArrayList<>();
        mSearchResultAdpater = new SearchResultAdapter(SearchTuanActivity.this);
        // Both lists share mEmptyView as their empty view.
        mListViewResult.setEmptyView(mEmptyView);
        mListViewResult.setAdapter(mSearchResultAdpater);
        mListViewResult.setCallBack(new AutoRefreshListView.RefreshCallBack() {
            @Override
            public void onRefreshing() {
                requestNextPage();
            }
        });
        mListViewResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each MyGroup element is read as a Group to pass its id and cid to the intro
                // screen.
                Group group = mResultList.get(position);
                Intent intent = new Intent(SearchTuanActivity.this, GroupIntroActivity.class);
                intent.putExtra("group_id", group.id);
                intent.putExtra("cid", group.cid);
                startActivity(intent);
            }
        });
    }

    /**
     * Reuses the trimmed text from the box as the keyword. Example: after a new search
     * mCurrentPage is 0, so the first scroll sends last_id 1 and the next one sends 2.
     */
    private void requestNextPage() {
        mCurrentPage++;
        HashMap<String, String> params = new HashMap<>();
        params.put("keyword", mSearch.getText().toString().trim());
        params.put("last_id", mCurrentPage + "");
        Bundle bundle = new Bundle();
        bundle.putBoolean("next_page", true);
        NetManager.getInstance().requestPostNetworkData(
                this, RequestIdManager.SEARCH_TUAN_REQUEST, bundle,
                "https://api.groupservice.example/v4/group/search", params, null);
    }

    private void initRecord() {

        mRecordsList = new ArrayList<>();
        mSearchRecordAdpater = new SearchRecordAdapter(SearchTuanActivity.this);
        mListViewRecord.setEmptyView(mEmptyView);
        mListViewRecord.setAdapter(mSearchRecordAdpater);

        // An empty filter becomes the pattern "%%", which loads every stored keyword.
        queryData("");

        mListViewRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Setting the text fires the watcher, which rewrites the prompt. The next line
                // then overwrites that prompt again.
                mSearch.setText(mRecordsList.get(position));
                mSearchText.setText("全部搜索");
                mDelRecord.setVisibility(View.GONE);
                mListViewRecord.setVisibility(View.GONE);
                mListViewResult.setVisibility(View.VISIBLE);
                // The history search sends a null bundle, so the callback treats its reply as a
                // new search and not as a next page.
                showLoadingView();
                HashMap<String, String> params = new HashMap<>();
                params.put("keyword", mRecordsList.get(position));
                NetManager.getInstance().requestPostNetworkData(
                        SearchTuanActivity.this, RequestIdManager.SEARCH_TUAN_REQUEST, null,
                        "https://api.groupservice.example/v4/group/search", params, null);
            }
        });

    }

    private void initView() {
        mUserInfo = SharedPrefManager.getInstance().getUserInfo();
        mListViewRecord = (ListView) findViewById(R.id.record_listview);
        mListViewResult = (AutoRefreshListView) findViewById(R.id.result_listview);
        mDelRecord = (ImageView) findViewById(R.id.delete_record);
        mEmptyView = (TextView) findViewById(R.id.empty_view);
        mClearSearch = (TextView) findViewById(R.id.cancle);
        mSearchText = (TextView) findViewById(R.id.search_text);
        mSearch = (EditText) findViewById(R.id.search);
        mClearSearch.setOnClickListener(this);
        mSearchText.setOnClickListener(this);
        mDelRecord.setOnClickListener(this);
        mSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty input turns the prompt into a tappable search action, with the prefix
                // that onClick checks, and hides the delete icon. Clearing the input brings back
                // the history list.
                if (!TextUtils.isEmpty(s.toString())) {
                    mSearchText.setText("搜索“" + s.toString() + "”");
                    mSearchText.setTextColor(ContextCompat.getColor(SearchTuanActivity.this, R.color.text_color_yellow));
                    mDelRecord.setVisibility(View.GONE);
                } else {
                    mSearchText.setText("最近搜索");
                    mSearchText.setTextColor(ContextCompat.getColor(SearchTuanActivity.this, R.color.register_text_color));
                    mDelRecord.setVisibility(View.VISIBLE);
                    mListViewRecord.setVisibility(View.VISIBLE);
                    mListViewResult.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override

            public void afterTextChanged(Editable s) {

            }
        });
        mSearch.setOnKeyListener(new View.OnKeyListener() {//输入框的按键监听
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-down half of Enter is handled, so one press starts one search.
                if (keyCode == KeyEvent.KEYCODE_ENTER &&
                        event.getAction() == KeyEvent.ACTION_DOWN) {//修改回车键功能
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    showLoadingView();
                    // The keyword is saved to history only when it is non-empty and not already
                    // stored.
                    boolean has = hasData(mSearch.getText().toString().trim());

                    if (!TextUtils.isEmpty(mSearch.getText().toString().trim()) && !has) {
                        insertData(mSearch.getText().toString().trim());
                    }
                    HashMap<String, String> params = new HashMap<>();
                    params.put("keyword", mSearch.getText().toString().trim());
                    NetManager.getInstance().requestPostNetworkData(
                            SearchTuanActivity.this, RequestIdManager.SEARCH_TUAN_REQUEST, null,
                            "https://api.groupservice.example/v4/group/search", params, null);
                }
                // Returning false lets the key event continue to its default handling.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mDelRecord) {
            // The table and the in-memory list are cleared together, so the history list empties
            // without a new query.
            deleteData();
            mRecordsList.clear();
            mSearchRecordAdpater.setData(mRecordsList);
            ToastUtil.showToastShort(this, "清除成功");
        } else if (v == mClearSearch) {
            mListViewResult.setVisibility(View.GONE);
            mListViewRecord.setVisibility(View.VISIBLE);
            mSearch.setText("");
            mSearchText.setText("最近搜索");
            mDelRecord.setVisibility(View.VISIBLE);
        } else if (v == mSearchText && !TextUtils.isEmpty(mSearchText.getText()) && mSearchText.getText().toString().substring(0, 2).equals("搜索")) {
            showLoadingView();
            boolean has = hasData(mSearch.getText().toString().trim());

            // Non-empty input is already implied by the prefix check, and insertData checks for
            // duplicates again.
            if (!has) {
                insertData(mSearch.getText().toString().trim());
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("keyword", mSearch.getText().toString().trim());
            NetManager.getInstance().requestPostNetworkData(
                    SearchTuanActivity.this, RequestIdManager.SEARCH_TUAN_REQUEST, null,
                    "https://api.groupservice.example/v4/group/search", params, null);

        }
    }

    @Override
    public void onPreExecute(int requestCode) {
    }

    @Override
    public void networkCallBack(int requestCode, Bundle bundle, Result result) {
        // Other request codes and unsuccessful replies skip straight to hiding the loading view.
        if (requestCode == RequestIdManager.SEARCH_TUAN_REQUEST && result.code == Result.RESPONSE_CODE_SU) {
            try {
                JSONObject data = new JSONObject(result.data.toString());
                Type listType = new TypeToken<List<MyGroup>>() {
                }.getType();
                // optString yields an empty string when "list" is absent, and Gson parses that to
                // null. The check below treats null the same as an empty next page.
                List<MyGroup> mGroups = VGson.getGson().fromJson(data.optString("list"), listType);
                // A reply to a new search replaces the shown results, even when it is empty. A
                // non-empty next page is appended to them. An empty next page keeps the current
                // results and only ends the list's loading state.
                boolean nextPage = bundle != null && bundle.getBoolean("next_page");
                if (null != mGroups && (mGroups.size() != 0 || !nextPage)) {
                    if (nextPage) {
                        mResultList.addAll(mGroups);
                    } else {
                        mResultList = mGroups;
                        // Restarting the page counter means the next scroll asks for last_id 1
                        // again.
                        mCurrentPage = 0;
                    }
                    mSearchResultAdpater.setData(mResultList);
                    mListViewRecord.setVisibility(View.GONE);
                    mListViewResult.setVisibility(View.VISIBLE);
                } else {
                    mListViewResult.loadComplete();
                }
            } catch (JSONException e) {
                // On a JSON error the stack trace is printed and the lists stay as they were.
                e.printStackTrace();
            }
        }
        // Runs for every callback, including failures and other request codes, so the loading view
        // never stays up.
        hideLoadingView();
    }


    /**
     * Checks for duplicates itself and binds the keyword as a parameter, so any text can be stored
     * unchanged.
     */
    private void insertData(String tempName) {

        if (!hasData(tempName)) {
            db = helper.getWritableDatabase();
            db.execSQL("insert into records(name) values(?)", new Object[]{tempName});
            db.close();
        }
    }

    /**
     * Substring match through LIKE, newest record first. For "ab" the pattern is "%ab%", and % or
     * _ typed by the user also act as wildcards. The id is aliased to _id, the name cursor
     * adapters look for.
     */
    private void queryData(String tempName) {
        mRecordsList.clear();
        mCursor = helper.getReadableDatabase().rawQuery(
                "select id as _id,name from records where name like ? order by id desc ",
                new String[]{"%" + tempName + "%"});
        while (mCursor.moveToNext()) {
            mRecordsList.add(mCursor.getString(mCursor.getColumnIndex("name")).toString());
        }
        mSearchRecordAdpater.setData(mRecordsList);
        mCursor.close();

    }

    /**
     * Exact-match lookup that returns true when at least one row exists.
     */
    private boolean hasData(String tempName) {
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "select id as _id,name from records where name =?", new String[]{tempName});
        boolean has = cursor.moveToNext();
        cursor.close();
        return has;


    }

    /**
     * Deletes every row of the records table.
     */
    private void deleteData() {
        db = helper.getWritableDatabase();
        db.execSQL("delete from records");
        db.close();
    }

}
