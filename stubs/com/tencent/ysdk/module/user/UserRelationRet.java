package com.tencent.ysdk.module.user;

import java.util.Vector;

/**
 * Stand-in for Tencent YSDK (sign-in and billing service, not served by any registry).
 */
public class UserRelationRet {
    public int flag;
    public String msg = "";
    public int platform;
    public Vector<PersonInfo> persons = new Vector<PersonInfo>();
}
