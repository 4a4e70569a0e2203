/*
 * Maps three fixed category ids to string resource ids for their names and to color resource ids,
 * and converts between ids, resource ids and localized names. A static map, filled once at class
 * load, holds the id-to-name pairs. Every list and lookup method walks that map, so results come
 * in the HashMap's iteration order. Names are resolved through the application instance, so those
 * methods need it to exist.
 */
package com.telderio.mygroup.provider;

import com.telderio.mygroup.R;
import com.telderio.sdk.common.BaseApplication;
import com.telderio.sdk.common.PalLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupCategoryProvider {

    public static int CID_ONE = 1;
    public static int CID_TWO = 2;
    public static int CID_THREE = 3;

    public static int CID_ONE_NAME_RESID = R.string.CID_ONE_NAME;
    public static int CID_TWO_NAME_RESID = R.string.CID_TWO_NAME;
    public static int CID_THREE_NAME_RESID = R.string.CID_THREE_NAME;

    private static Map<Integer, Integer> mCidNameMaps = new HashMap<Integer, Integer>();
    static {
        mCidNameMaps.put(CID_ONE, CID_ONE_NAME_RESID);
        mCidNameMaps.put(CID_TWO, CID_TWO_NAME_RESID);
        mCidNameMaps.put(CID_THREE, CID_THREE_NAME_RESID);
    }

    /**
     * Created lazily on the first getInstance call and reused afterwards; the instance holds no
     * state of its own.
     */
    private static GroupCategoryProvider mInstance;

    public static GroupCategoryProvider getInstance() {
        if (mInstance == null) {
            mInstance = new GroupCategoryProvider();
        }
        return mInstance;
    }

    private GroupCategoryProvider() {

    }

    public int getCategoryNameResId(int cid) {
        PalLog.d("getCategoryNameResId", "cid = " + cid);
        // A cid of 0 returns 0 without touching the map; any other cid is looked up in
        // mCidNameMaps.
        return cid != 0 ? mCidNameMaps.get(cid) : 0;
    }

    public List<Integer> getAllCategoryNameResIds() {
        List<Integer> iList = new ArrayList<Integer>();
        for (Map.Entry<Integer, Integer> entry : mCidNameMaps.entrySet()) {
            iList.add(entry.getValue());
        }
        return iList;
    }

    /**
     * The entry whose key equals cid is inserted at index 0, so the chosen category's name comes
     * first and the others keep map order; if no key matches, the list is in plain map order.
     */
    public List<String> getAllCategoryNamesWithOrder(int cid) {
        List<String> iList = new ArrayList<String>();
        for (Map.Entry<Integer, Integer> entry : mCidNameMaps.entrySet()) {
            if (entry.getKey() == cid) {
                iList.add(0, BaseApplication.getAppInstance().getString(entry.getValue()));
            } else {
                iList.add(BaseApplication.getAppInstance().getString(entry.getValue()));
            }
        }
        return iList;
    }

    /**
     * Defaults to CID_ONE when no name matches; if several names were equal, the last one met in
     * map order would win.
     */
    public int getCIDByName(String name) {
        int cid = CID_ONE;
        for (Map.Entry<Integer, Integer> entry : mCidNameMaps.entrySet()) {
            if (BaseApplication.getAppInstance().getString(entry.getValue()).equals(name)) {
                cid = entry.getKey();
            }
        }
        return cid;
    }

    /**
     * Only 1 and 2 get their own colors; any other cid, including 0, falls through to the third
     * color.
     */
    public int getColorResId(int cid) {
        return CID_ONE == cid ? R.color.main_page_discover1_bg_color :
                CID_TWO == cid ? R.color.main_page_discover2_bg_color : R.color.main_page_discover3_bg_color ;
    }
}
