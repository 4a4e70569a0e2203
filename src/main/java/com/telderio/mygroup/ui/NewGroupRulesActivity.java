/*
 * Edits a group's rules as a column of text fields and returns them as one comma-joined string. An
 * incoming "rules" extra is split on commas, and each piece fills a newly inflated field. The add
 * button appends an empty field while the list holds fewer than five. Finish collects the
 * non-empty trimmed texts in list order, joins them with commas and returns them as the "rules"
 * result before closing.
 */
package com.telderio.mygroup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telderio.mygroup.R;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.ToastUtil;

import java.util.ArrayList;

public class NewGroupRulesActivity extends BaseActivity implements View.OnClickListener {
    private TextView mAdd;
    private TextView mFinish;
    private ImageView mBack;
    /**
     * Picks the view id for each field added by the button; it starts at 1 and is raised before
     * the switch, so the first added field gets the case-2 id, and preloaded fields do not change
     * it.
     */
    private int flag = 1;
    private LinearLayout mLinearLayout;
    /**
     * Fields in display order: its size enforces the add limit, and its order sets the order of
     * rules in the result.
     */
    private ArrayList<EditText> list = new ArrayList<EditText>();
    private  String  rules;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group_rules);
        initView();
    }

    private void initView() {
        rules = getIntent().getStringExtra("rules");
        mAdd = (TextView) findViewById(R.id.add);
        mAdd.setOnClickListener(this);

        mLinearLayout = (LinearLayout) findViewById(R.id.lin_main);

        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mFinish = (TextView) findViewById(R.id.finish);
        mFinish.setOnClickListener(this);

        // Cleared so the list holds exactly the fields inflated below.
        list.clear();
        if (!TextUtils.isEmpty(rules)){
            // String.split drops trailing empty pieces, so "a,b," yields two fields, "a" and "b",
            // while an inner empty piece such as "a,,b" still gives an empty field.
            String[] rulesArray = rules.split(",");
            for (int i = 0; i <rulesArray.length; i++) {
                // Inflated without a parent; the lin_item layout is then attached to the column,
                // so the field is on screen before its text is set.
                View view = LayoutInflater.from(this).inflate(R.layout.item_group_rules,null);
                LinearLayout layout = (LinearLayout) view.findViewById(R.id.lin_item);
                mLinearLayout.addView(layout);
                EditText etName_current = (EditText) view.findViewById(R.id.rule);
                // Index 0 keeps the layout's own id, and indices 1 to 6 each get a distinct one.
                switch (i){
                    case 1:
                        etName_current.setId(R.id.etname_0);
                        break;
                    case 2:
                        etName_current.setId(R.id.etname_1);
                        break;
                    case 3:
                        etName_current.setId(R.id.etname_2);
                        break;
                    case 4:
                        etName_current.setId(R.id.etname_3);
                        break;
                    case 5:
                        etName_current.setId(R.id.etname_4);
                        break;
                    case 6:
                        etName_current.setId(R.id.etname_5);
                        break;
                }
                list.add(etName_current);
                etName_current.setText(rulesArray[i]);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mAdd) {
            // A new field is added only while fewer than five exist.
            if (list.size() < 5) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_group_rules,null);
                LinearLayout layout = (LinearLayout) view.findViewById(R.id.lin_item);
                mLinearLayout.addView(layout);
                flag = flag+1;
                EditText etName_current = (EditText) view.findViewById(R.id.rule);
                // Only values from 2 to 6 are reachable here, and a field past case 6 would keep
                // the layout's id.
                switch (flag){
                    case 1:
                        etName_current.setId(R.id.etName_1);
                        break;
                    case 2:
                        etName_current.setId(R.id.etName_2);
                        break;
                    case 3:
                        etName_current.setId(R.id.etName_3);
                        break;
                    case 4:
                        etName_current.setId(R.id.etName_4);
                        break;
                    case 5:
                        etName_current.setId(R.id.etName_5);
                        break;
                    case 6:
                        etName_current.setId(R.id.etName_6);
                        break;
                }
                list.add(etName_current);
            }else {
                ToastUtil.showToastShort(this,"最多添加五条");
            }
        }else if (v == mBack){
            finish();
        }else if (v == mFinish){
            StringBuilder builder  = new StringBuilder();
            // Blank fields are skipped, so fields "x", "", "y" build "x,y," and the trailing comma
            // is removed below.
            for (int i = 0; i <list.size(); i++){
                String rule = list.get(i).getText().toString().trim();
                if (!TextUtils.isEmpty(rule)){
                    builder.append(rule).append(",");
                }
            }
                // The result intent carries nothing but the joined rules extra.
                Intent intent = new Intent();
                // Drop the trailing comma when at least one rule was entered
                intent.putExtra("rules",builder.length() > 0 ? builder.substring(0,builder.length() - 1) : "");
                // Back returns without setting a result.
                setResult(RESULT_OK,intent);
                finish();
        }
    }
}
