package com.brabetix.billing.midp;

/**
 * 工具类,用于初始化MAS相关的常量配置参数.
 */
public class MasUrl {
    /**
     * MAS Client Timed相关的公共属性 Begin
     */
    /**
     * 在MAS Client Timed中，购买按钮的标签
     */
    public static String CLIENT_TIMED_PURCHASE_BUTTON_LABEL = null;

    /**
     * 在MAS Client Timed中，拒绝按钮的标签
     */
    public static String CLIENT_TIMED_DECLINE_BUTTON_LABEL = null;

    /**
     * 在MAS Client Timed中，拒绝按钮的响应的URL
     */
    public static String MAS_CLIENT_TIMED_EXPIRATION_URL = null;

    /**
     * 缺省的MAS Client Timed响应信息
     */
    public static String DEFAULT_CLIENT_TIMED_RESPONSE_MESSAGE = null;
    /**
     * MAS Client Timed相关的公共属性 End
     */

    /**
     * MAS Time Trial 相关的属性 Begin
     */
    /**
     * MAS有效的测试次数
     */
    public static int MAS_EXPIRATION_LAUNCHES = 1;

    /**
     * MAS的有效的测试时间
     */
    public static long MAS_EXPIRATION_DATE = -1;

    /**
     * 当已经过了MAS的有效使用次数或者有效期限,则显示给用户的消息
     */
    public static String DISPLAY_MESSAGE = "This trial application has expired. Please download the full version";

    /**
     * MAS Time Trial 相关的属性 End
     */


    /**
     * MAS Subscription相关的属性 Begin
     */
    public static String MAS_PERMITRUN_URL = "http://mbox.monternet.com/4g/w?d=Nokia3108&url=http%3A%2F%2Ff%2FMasCmd%3Fc%3DPermitRun%26key%3DYOUR_PERMITRUN_KEY";

    /**
     * Null until some code assigns it. Like every field in this class it is public, static and not
     * final, so a value set anywhere is seen by all classes for the rest of the run.
     */
    public static String MAS_SUBSCRIPTION_BASE_BILLING_URL = null;

    /**
     * Also null by default, so code that reads it must handle null until a value has been
     * assigned.
     */
    public static String MAS_PACKET_BASE_BILLING_URL = null;
    /**
     * MAS Subscription相关的属性 End
     */

    /**
     * OTA notification 功能相关的属性 begin
     */
    public static String OTA_NOTIFICATION_URL = null;
    /**
     * Null by default, like OTA_NOTIFICATION_URL above. Both stay unset unless some code assigns
     * them before they are read.
     */
    public static String OTA_NOTIFICATION_RECORD_STORE = null;
    /**
     * OTA notification 功能相关的属性 end
     */

    /**
     * MAS Overstep Download By Times 相关的属性 Begin
     */
    /**
     * MAS超限下载相关的属性，超级下载次数
     */
    public static int MAS_OVERSTEP_DOWNLOAD_BY_TIMES_TRY_TIMES = -1;


    /**
     * MAS超限下载相关的属性，超级下载应用URL地址
     */
    public static String MAS_OVERSTEP_DOWNLOAD_BY_TIMES_BILLING_URL = null;

    /**
     * MAS Overstep Download By Times 相关的属性 End
     */


    /**
     * MAS Cached Downloading 相关的属性 Begin
     */
    /**
     * 预下载次数
     */

    public static int MAS_PRELOAD_APP_TRY_TIMES = -1;


    /**
     * 预下载应用URL地址
     */
    public static String MAS_PRELOAD_APP_BASE_BILLING_URL = null;

    /**
     * MAS Cached Downloading 相关的属性 End
     */
}
