/*
 * Server-side record of the newest app version and where to download it.
 */
package com.ixnelin.entity;

import cn.bmob.v3.BmobObject;

/**
 * 应用的版本信息
 */
public class ApkVersion extends BmobObject {
    public Integer NewVersionCode;
    public String NewVersionName;
    public String downloadUrl;
    public String apkName;
}
