/*
 * Server-side listing record used for both rental listings and rent-wanted posts. Choice fields
 * are stored as integer codes, and the location is kept as a geo point.
 */
package com.ixnelin.entity;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobGeoPoint;

/**
 * 房源或求租信息；字段名也是查询用的字段名
 */
public class ItemBean extends BmobObject {
    public String title;
    public String region;
    public String district;
    public String city;
    public String village;
    public String houseType;
    public String floor;
    public String unit;
    public String facilities;
    public String imageUrl;
    public String description;
    public String linkman;
    public String phone;
    public String issuer;
    /**
     * The rent-wanted form sets this to 2.
     */
    public Integer rentalType;
    public Integer content;
    public Integer decoration;
    public Integer area;
    public Integer origin;
    public Integer houseCode;
    /**
     * This and the next two fields are positions in the rent-wanted form's option arrays;
     * qiuzuHouseType and checkInDate use -1 when nothing was chosen.
     */
    public Integer qiuzuType;
    public Integer qiuzuHouseType;
    public Integer checkInDate;
    public Boolean isPass;
    public Boolean isTop;
    public Boolean isRecommend;
    public Boolean isCertification;
    public BmobGeoPoint latlng;
}
