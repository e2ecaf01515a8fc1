// Stand-in for the ECUnion sign-in SDK (an outside sign-in service): the result of a login.
package com.ec.union.ecu.spg.intface;

import com.ec.union.ecu.spg.model.UserInfo;

public interface IECELoginResultListener {
    void onSuccess(UserInfo userInfo);

    void onFailure(String msg);
}
