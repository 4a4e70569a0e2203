/*
 * The constructor builds and at once shows a full-screen popup, anchored at the bottom of the
 * given view, with two lists filled from the province_cities string array. Tapping a province
 * refills the shared city list and its adapter. Tapping a city dismisses the popup and passes
 * province and city to the callback, and the cancel view only dismisses. The listeners share the
 * areas, provinces and cities lists, so the city list shows the cities of the last tapped
 * province.
 */
package com.telderio.sdk.common.uploadimage;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telderio.sdk.common.R;
import com.telderio.sdk.common.interfacePack.CityInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Bottom popup for choosing a place: the provinces on the left, the chosen province's cities on
 * the right. Picking a city dismisses it and reports "province@city"; cancel only dismisses.
 */
public class ChooseProvince {
    private PopupWindow ulPhotoPw;

    public ChooseProvince(View view, Context context, final CityInterface cityCallBack) {
        View areaView = LayoutInflater.from(context).inflate(R.layout.choose_province_layout, null);
        ulPhotoPw = new PopupWindow(areaView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ulPhotoPw.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        // Overrides the focusable true given to the constructor, so the popup does not take focus
        // and key events such as back go to the window below.
        ulPhotoPw.setFocusable(false);
        ulPhotoPw.setAnimationStyle(R.style.upload_photos_popwin_anim_style);

        final List<String[]> areas = new ArrayList<String[]>();
        final List<String> provinces = new ArrayList<String>();
        for (String line : context.getResources().getStringArray(R.array.province_cities)) {
            // Each entry is space-separated with the province first, so "A B C" gives province A
            // with cities B and C. An entry of one word gives a province with no cities.
            String[] parts = line.split(" ");
            areas.add(parts);
            provinces.add(parts[0]);
        }
        // Starts empty, so no cities show until a province is tapped.
        final List<String> cities = new ArrayList<String>();
        final ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(context, R.layout.item_choose_area, cities);
        final ListView provinceList = (ListView) areaView.findViewById(R.id.province_list);
        ListView cityList = (ListView) areaView.findViewById(R.id.city_list);
        provinceList.setAdapter(new ArrayAdapter<String>(context, R.layout.item_choose_area, provinces));
        cityList.setAdapter(cityAdapter);
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String[] parts = areas.get(position);
                cities.clear();
                cities.addAll(Arrays.asList(parts).subList(1, parts.length));
                cityAdapter.notifyDataSetChanged();
            }
        });
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The province comes from the province list's checked position rather than a
                // stored index, and is joined to the city with "@".
                String province = provinces.get(provinceList.getCheckedItemPosition());
                ulPhotoPw.dismiss();
                cityCallBack.currentCity(province + "@" + cities.get(position));
            }
        });
        areaView.findViewById(R.id.upload_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ulPhotoPw.dismiss();
            }
        });

        ulPhotoPw.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
