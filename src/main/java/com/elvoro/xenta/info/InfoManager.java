/*
 * Holds the app's shared constants and turns error codes into display text. The constants cover
 * broadcast actions, preview stream choice, pan-tilt action codes, screen modes, alarm types,
 * storage and database names, add-device defaults, server settings and many error codes. Every
 * field is static, so callers use the class name and never need an instance. getErrorStringByID is
 * the one method with logic: it maps a code to a localized string through the given Context. Codes
 * without their own case fall back to a generic "error code" text followed by the number.
 */
package com.elvoro.xenta.info;

import android.content.Context;
import android.util.Log;

import com.elvoro.xenta.R;

public class InfoManager {
    /********************************************广播***************************************************/
    public static final String   ALARM_BROCAST_ACTION = "com.elvoro.xenta.alarm.action";

    /**
     * Boxed Boolean rather than boolean; because autoboxed constants come from Boolean.valueOf,
     * the two fields are the cached TRUE and FALSE objects, and equality checks on them behave as
     * expected.
     */
    public static final Boolean  PREVIEW_MAIN_STREAM      = true;                                     // true
    // 使用主码流
    

    public static final Boolean  PREVIEW_SUB_STREAM      = false;
    // 使用子码流
    
    /** sd卡路径 **/
    public static final String SDCARD_PATH                = "/xenta/";
    
    //云台操作直接定义对应的枚举类型
    public static final int     PTZACTION_UP             = 0;
    /**
     * The eight direction codes take the values 0 through 7, one distinct value each.
     */
    public static final int     PTZACTION_DOWN           = 1;
    public static final int     PTZACTION_UP_LEFT        = 2;
    public static final int     PTZACTION_UP_RIGHT       = 3;
    public static final int     PTZACTION_LEFT           = 4;
    public static final int     PTZACTION_DOWN_LEFT      = 5;
    public static final int     PTZACTION_DOWN_RIGHT     = 6;
    public static final int     PTZACTION_RIGHT          = 7;
    
    /**
     * Focus, zoom and aperture each use a pair of codes, add then subtract, numbered 8 through 13.
     */
    public static final int     PTZACTION_FOCUS_ADD      = 8;
    public static final int     PTZACTION_FOCUS_SUBTRACT = 9;
    public static final int     PTZACTION_ZOOM_ADD       = 10;
    public static final int     PTZACTION_ZOOM_SUBTRACT  = 11;
    public static final int     PTZACTION_APERTURE_ADD       = 12;
    public static final int     PTZACTION_APERTURE_SUBTRACT  = 13;
    public static final int     PTZACTION_AUTO_CLOSE       = 15;
    /**
     * AUTO_OPEN is 14 and AUTO_CLOSE is 15, so the order of the declarations differs from the
     * numeric order; go by the value.
     */
    public static final int     PTZACTION_AUTO_OPEN  = 14;
    public static final int     PTZACTION_STOP           = 16;
    
    /**
     * Preset set and preset invoke are 17 and 18.
     */
    public static final int     PTZACTION_PRESET_SET = 17;               
    public static final int     PTZACTION_PRESET_INVOKE         = 18;  
    

    /**
     * With these two, the pan-tilt codes cover 0 through 20 with no gap and no value used twice,
     * so a new action needs a value outside that range.
     */
    public static final int   PTZACTION_OPEN_PTZ      = 19;
    public static final int   PTZACTION_CLOSE_PTZ     = 20;
    
    /** 当前界面所在模式 **/
    //实时浏览
    public static final int   CURENT_MODE_PREVIEW      = 0;                   
    //回放
    public static final int   CURENT_MODE_PLAYBACK     = 1;                   
    //其它模式
    public static final int   CURENT_MODE_OTHER        = 2;                 
    //推送消息
    public static final String PUSH_REG_SENDER = "YOUR_PUSH_SENDER_ID";
    //预览登陆来源
    //一般预览
    public static final int   PREVIEW_LOGIN_TYPE_PREVIEW   = 0;
    //从报警跳转至预览
    public static final int   PREVIEW_LOGIN_TYPE_ALARM     = 1;
    
    /**
     * Arm, home and disarm are 0 to 2; FAIL is -1, which keeps it outside that range.
     */
    public static final int   ALARM_TYPE_ARM  = 0;
    public static final int   ALARM_TYPE_HOME  = 1;
    
    public static final int   ALARM_TYPE_DIS  = 2;
    public static final int   ALARM_TYPE_FAIL = -1;  
    public static final String    UPDATE_VERSION_URL = "http://192.168.2.66:8080/xenta/version.json";
                        
    /**************************************关于文件存储路径*********************/
    public static final String SHARE_FILE_NAME                            = "share_xenta";

    /**
     * The last three keys use their own constant name as the stored string; renaming such a
     * constant keeps saved data readable only if the string stays the same.
     */
    public static final String SHARE_FILE_KEY_CHCHOOSE_MODE               = "ChChoose_Mode";
    public static final String SHARE_FILE_KEY_BEFORE_CHCHOOSE_MODE        = "SHARE_FILE_KEY_BEFORE_CHCHOOSE_MODE";
    public static final String SHARE_FILE_KEY_SETTING_WIFI = "SHARE_FILE_KEY_SETTING_WIFI";  
    public static final String SHARE_FILE_KEY_SETTING_DATE = "SHARE_FILE_KEY_SETTING_DATE";  
    //关于数据库key
    /**************************************关于数据库*****************************************/
    public static final String DB_NAME                         = "xenta.db";    
    /** 数据库版本号 **/
    public static final int    DB_VERSION                      = 17;    
    /**
     * SUB_FILE_NAME is derived from APP_NAME, so changing APP_NAME changes both.
     */
    public static final String APP_NAME               = "xenta";
    public static final String SUB_FILE_NAME                              = APP_NAME;
    public static final String APK_NAME                  = "xenta.apk";
    /**
     * These two are not final, so any code may change them, and every later reader of the class
     * sees the new value.
     */
    public static float   SHOW_SCALE      = 5.0f;
    public static float   HIDE_SCALE      = 0.2f;
    
    /******************************************报警设置*************************************/
    public static final String    ALARM_KEY_SEL_DEVICE             = "AlarmDeviceSel";
    /**
     * Each hide position is stored under two keys, one plain and one with a PERCENT suffix.
     */
    public static final String    ALARM_KEY_HIDE_LEFT              = "AlarmHideLeft";
    public static final String    ALARM_KEY_HIDE_LEFT_PERCENT      = "AlarmHideLeftPercent";
    public static final String    ALARM_KEY_HIDE_TOP               = "AlarmHideTop";
    public static final String    ALARM_KEY_HIDE_TOP_PERCENT       = "AlarmHideTopPercent";
    
    /** 添加设备界面默认显示 **/ 
    public static final String DEFAULT_DEVICE_NAME            = "My Device";
    /**
     * The add-device defaults are all strings, the port included, so they can fill text fields
     * directly.
     */
    public static final String DEFAULT_DEVICE_PORT            = "9000";
    public static final String DEFAULT_DEVICE_USER_NAME       = "admin";
    public static final String DEFAULT_DEVICE_PASSWORD        = "12345";
    
    
    /********************************************************************************回调接口窗口错误信息***************************************************************************************/
    /** 返回值定义 **/
    // 1）成功
    public static final int    EVENT_SUCCESS                          = 0;

    // 2）失败
    public static final int    EVENT_FAIL                             = -1;
    
    /** 通道是否打开 **/
    public static final int    ERROR_CHANNEL_IS_NULL               = 129;

    /**
     * The channel codes are 129 and 130 and the device codes 65 and 66; each group pairs "is null"
     * with "open failed".
     */
    public static final int    ERROR_CHANNEL_OPEN_FAIL               = 130;
    
    /** 设备是否打开 **/
    public static final int    ERROR_DEVICE_IS_NULL               = 65;

    /**
     * getErrorStringByID shows the same message for this code as for ERROR_CHANNEL_OPEN_FAIL.
     */
    public static final int    ERROR_DEVICE_OPEN_FAIL             = 66;
    
    /** 其他错误 **/
    public static final int    ERROR_DEVICE_NOT_LOGIN               = 8004;

    /**
     * Playback, live-view and domain codes sit in the 8000 to 8100 band; none of them has a case
     * in getErrorStringByID, so each shows the generic text with its number.
     */
    public static final int    ERROR_CLOSE_BEFORE_OPEN              = 8005;

    public static final int    ERROR_PLAYSDK_START_LIVE_FAIL        = 8000;
    
    public static final int    ERROR_SURFACE_INVALID                = 8002;
    
    public static final int    ERROR_RESOLVE_DOMAIN_FAIL            = 8100;
    
    /** 播放回播 **/
    public static final int    ERROR_PLAYBACK_PLAYSDK_START_FAIL        = 8011;
    
    public static final int    ERROR_SEARCH_PLAYBACK_FILE_FAIL            = 8010;
    
    
    /** 设备错误 **/
    public static final int   ERROR_DEVICE_NAME_NULL                  = 8030;                 //设备名称为空
    
    /**
     * Device-form codes run from 8030 to 8042; of these, only name null, address null, port null,
     * user name null, password null and UID exist get their own message.
     */
    public static final int   ERROR_DEVICE_NAME_EXIST                 = 8031;                 //设备名称已经存在

    public static final int   ERROR_DEVICE_ADDR_NULL                  = 8032;                 //设备地址为空

    public static final int   ERROR_SERVER_ADDR_NULL                  = 8033;                 //服务器地址为空
    
    public static final int   ERROR_DEVICE_ALIAS_NULL                 = 8034;                 //设备别名为空
    
    public static final int   ERROR_DEVICE_MARK_NULL                 = 8035;                 //设备标识为空
    
    public static final int   ERROR_PORT_NULL                        = 8036;               //端口为空

    public static final int   ERROR_USER_NAME_NULL                   = 8037;
    
    public static final int   ERROR_PASSWORD_NULL                   = 8038;
    
    public static final int   ERROR_PORT_INVALID                   = 8039;
    
    public static final int   ERROR_DEVICE_UID_EXIST               = 8040;
    
    public static final int  ERROR_DEVICE_NUM_FULL                = 8041;
    
    /**
     * This code (8042) is separate from ERROR_RESOLVE_DOMAIN_FAIL (8100); both fall to the default
     * text.
     */
    public static final int  ERROR_DOMAIN_RESOLUTION_FAIL                = 8042;
    
    //ID或地址设备数量
    public static final int  ERROR_SELECTED_MAX                = 8070;
    

    public static final int  ERROR_FAVORITE_NO_SELECTED_CHANNEL                = 8083;

    /**
     * A second device band runs from 10010 to 10014; 10010 is declared last but has the lowest
     * value.
     */
    public static final int  ERROR_DEVICE_UID_NULL                = 10011;
    
    public static final int  ERROR_DEVICE_EMAIL_NULL                = 10012;
    
    public static final int  ERROR_DEVICE_IP_EXIST                = 10013;
    
    public static final int  ERROR_DEVICE_EMAIL_EXIST                = 10014;
    
    public static final int  ERROR_DEVICE_INAVAILABLE                = 10010;
    
    //registerr newwork
    public static final String    UDP_SERVER_IP = "203.0.113.10";
    
    /**
     * The server port is an int, while the server address and email are strings.
     */
    public static final int    UDP_SERVER_PORT = 9100;//9100
    
    public static final String    UDP_SERVER_EMAIL = "server@mail.example";
    
    
    
    //双向对讲
    /** 对讲服务器返回错误信息 **/
    public static final int   ERROR_TWO_WAY_TALK_EXCEPTION                    = 8020;                 //对讲异常
    
    /**
     * Two-way talk codes run from 8020 to 8023; none has a case of its own.
     */
    public static final int   ERROR_TWO_WAY_TALK_FAIL                    = 8021;                 //对讲失败
    
    public static final int   ERROR_TWO_WAY_TALK_OCCUPY                    = 8022;                 //对讲占用
    
    public static final int   ERROR_TWO_WAY_TALK_AUDIO_ERROR                    = 8023;                 //接收音频数据不正确

    /** 应用密码错误信息 **/
    public static final int   ERROR_APPLICATION_PASSWORD_NULL                    = 8090;
    
    /**
     * Application password codes are 8090 to 8093.
     */
    public static final int   ERROR_APPLICATION_OLD_PASSWORD_WRONG                    = 8091;
    
    public static final int   ERROR_APPLICATION_PASSWORD_WRONG                    = 8092;
    
    public static final int   ERROR_APPLICATION_PASSWORD_NOT_MATCH               = 8093;
    
    
    /** 收藏错误信息 **/
    public static final int    ERROR_BOOKMARK_NAME_NULL               = 8080;                 //收藏名称为空
    
    /**
     * Bookmark codes are 8080 to 8082; 8083 is declared earlier as
     * ERROR_FAVORITE_NO_SELECTED_CHANNEL.
     */
    public static final int    ERROR_BOOKMARK_NAME_EXIST               = 8081;                 //收藏名称已经存在
    
    public static final int   ERROR_BOOKMARK_NUM_FULL                  = 8082;                 //收藏数量已满
    
    
    /**
     * The constructor ignores its Context and stores nothing, since all state in the class is
     * static.
     */
    public InfoManager(Context mContext) {
    }
    
    /**
     * Looks up the localized string for ErrorID. Every branch, default included, calls getString,
     * so a null context throws NullPointerException whatever the code. Fourteen codes have their
     * own resource; every other value, negative ones included, goes to the default branch.
     */
    public static String getErrorStringByID(Context mContext, int ErrorID){
        String str = null;
        // The case labels must be compile-time constants, which the static final int fields are; a
        // second case with the same value would not compile.
        switch (ErrorID) {
        case ERROR_DEVICE_NAME_NULL                :
            str = mContext.getString(R.string.deviceconfig_deviceinfo_devicename_null);
            break;
        case ERROR_DEVICE_ADDR_NULL                :
            str = mContext.getString(R.string.deviceconfig_deviceinfo_address_null);
            break;
        case ERROR_PORT_NULL                :
            str = mContext.getString(R.string.deviceconfig_deviceinfo_port_null);
            break; 
        case ERROR_USER_NAME_NULL                :
            str = mContext.getString(R.string.deviceconfig_deviceinfo_username_null);
            break; 
        case ERROR_PASSWORD_NULL                :
            str = mContext.getString(R.string.deviceconfig_deviceinfo_password_null);
            break; 
        case ERROR_DEVICE_UID_EXIST           :
            str = mContext.getString(R.string.deviceconfig_deviceinfo_uid_exist);
            // Only the three "already exists" branches log the text they looked up.
            Log.e("", "str" + str);
            break;    
        case ERROR_DEVICE_IP_EXIST           :
            str = mContext.getString(R.string.deviceconfig_deviceinfo_ip_exist);
            Log.e("", "str" + str);
            break;  
        case ERROR_DEVICE_EMAIL_EXIST           :
            str = mContext.getString(R.string.deviceconfig_deviceinfo_email_exist);
            Log.e("", "str" + str);
            break;  
        case ERROR_DEVICE_UID_NULL           :
            str = mContext.getString(R.string.deviceconfig_deviceinfo_uid_null);
            break; 
        case ERROR_DEVICE_EMAIL_NULL           :
            str = mContext.getString(R.string.deviceconfig_deviceinfo_email_null);
            break; 
        case ERROR_CHANNEL_IS_NULL           :
            str = mContext.getString(R.string.error_channel_is_null);
            break;   
        case ERROR_DEVICE_IS_NULL           :
            str = mContext.getString(R.string.error_device_is_null);
            break;   
        // The channel-open and device-open failures resolve to the same resource.
        case ERROR_CHANNEL_OPEN_FAIL           :
            str = mContext.getString(R.string.error_device_open_failed);
            break;   
        case ERROR_DEVICE_OPEN_FAIL           :
            str = mContext.getString(R.string.error_device_open_failed);
            break;            
        // The text is built as the generic label, a colon and the raw number; for 8005 it reads
        // "<error code label>: 8005".
        default:
            str = mContext.getString(R.string.deviceconfig_deviceinfo_error_code) + ": " + ErrorID ;
            break;
        }
        return str;
    }
}
