/*
 * Serializable value object for the logged-in account's profile, filled field by field through
 * setters. Gender and constellation start as their unknown enum values rather than null. Two
 * fields are converted from raw server values. Gender is mapped from a flag string when set. The
 * user type is stored as an int and mapped to MDKUserType each time it is read.
 */
package com.talvetra.gamesdk.bean;

import com.talvetra.gamesdk.util.MDKConstellationType;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKUserType;

import java.io.Serializable;

/**
 * 登录账号的个人信息，由 JsonParser 从服务器的账号数据填充。
 */
public class SDKPersional implements Serializable {

    private static final long serialVersionUID = 6154320487264950178L;

    private String userId;
    private String name;
    /**
     * Defaults to Unknown so toString shows a value even if setGenderWithFlag is never called.
     */
    private MDKSexType gender = MDKSexType.Unknown;
    private String photo;
    private int age;
    private MDKConstellationType constellation = MDKConstellationType.UNKONW;
    private String birthday;
    private String regTimeStr;
    private boolean isBinded;
    /** 账号类型标识：1 游客，2 手机，3 快速注册 */
    private int userType;
    private SDKBind sdkBind;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param flag M 或 F，其他为未知
     */
    public void setGenderWithFlag(String flag) {
        // The flag is mapped once here, so the field holds only what MDKSexType.getSexType
        // returns.
        this.gender = MDKSexType.getSexType(flag);
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setConstellation(MDKConstellationType constellation) {
        this.constellation = constellation;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setRegTimeStr(String regTimeStr) {
        this.regTimeStr = regTimeStr;
    }

    public boolean getIsBinded() {
        return isBinded;
    }

    public void setBinded(boolean isBinded) {
        this.isBinded = isBinded;
    }

    public MDKUserType getUserType() {
        // The raw int is kept and mapped on every call, so any code, known or not, goes through
        // MDKUserType.getUserType; toString prints the raw number instead.
        return MDKUserType.getUserType(userType);
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setSdkBind(SDKBind sdkBind) {
        this.sdkBind = sdkBind;
    }

    @Override
    public String toString() {
        // Lists every field and nests SDKBind's own toString; a null sdkBind prints as null.
        return "SDKPersional{userId=" + userId + ", name=" + name + ", gender=" + gender
                + ", photo=" + photo + ", age=" + age + ", constellation=" + constellation
                + ", birthday=" + birthday + ", regTime=" + regTimeStr + ", isBinded=" + isBinded
                + ", userType=" + userType + ", sdkBind=" + sdkBind + "}";
    }
}
