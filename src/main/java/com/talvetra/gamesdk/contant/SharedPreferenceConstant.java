package com.talvetra.gamesdk.contant;

/**
 * @category SharePreference常量类
 */
public interface SharedPreferenceConstant {
    /** 左边显示 **/
    public static final String DROPZONE_LEFT_SHOW = "dropzone_left_show";
    /** 图标Y坐标 **/
    public static final String DROPZONE_LOCATION_Y = "dropzone_locationY";
    /** 图标X坐标 **/
    public static final String DROPZONE_LOCATION_X = "dropzone_locationX";
}
