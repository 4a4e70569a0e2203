/*
 * Holds one list of group deposit records for the whole process. The single instance is created
 * lazily on the first getInstance call. The getter returns the same list reference that was last
 * set, or null if nothing has been set yet.
 */
package com.telderio.myprofile.ui.manager;

import com.telderio.myprofile.ui.model.GroupDepositInfo;

import java.util.List;

public class VaultInfoManager {
    private static VaultInfoManager mInstance;
    private List<GroupDepositInfo>  mList;

    public static VaultInfoManager getInstance(){
        if(mInstance == null)
          mInstance = new VaultInfoManager();
        return mInstance;
    }

    private VaultInfoManager(){

    }

    public void setVaultInfoList(List<GroupDepositInfo> list){
        mList = list;
    }

    public List<GroupDepositInfo>  getVaultInfoList(){
        return  mList;
    }
}
