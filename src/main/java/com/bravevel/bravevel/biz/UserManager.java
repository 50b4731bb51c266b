/*
 * Keeps the logged-in user's profile as string entries in the private SharedPreferences file
 * "user_cfg", behind one shared instance. The first getInstance call needs a non-null context;
 * later calls return the stored instance whatever context they pass. Each profile field has a save
 * method and a get method. The save method writes one key with a synchronous commit and returns
 * whether the write succeeded. The get method returns the stored value, or a default when the key
 * is absent. clear removes every key at once.
 */
package com.bravevel.bravevel.biz;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravevel.bravevel.utils.Constant;

/**
 * 当前登录用户信息管理
 */

public class UserManager {
    /**
     * Preferences file name. Renaming it would leave values saved under the old name unreachable.
     */
    private static final String CFG_FILE_NAME = "user_cfg";//用户登录信息
    private static final String USER_TOKEN = "user_token";//用户登录标记
    private static final String USER_ID = "user_id";//用户ID
    private static final String USER_NAME = "user_name";//用户名
    private static final String USER_REAL_NAME = "user_real_name";//用户真实姓名
    private static final String USER_SEX = "user_sex";//用户性别
    private static final String USER_IMG = "user_img";//用户头像
    private static final String USER_COMPANY = "user_company";//用户所属公司
    private static final String USER_POSITION = "user_position";//用户公司职位
    private static final String USER_LOCATION = "user_location";//用户地址
    private static final String USER_IDCARD = "user_idcard";//用户身份证号码
    private static final String USER_PHONE = "user_phone";//用户手机号码
    private static final String USER_EMAIL = "user_email";//用户邮箱
    private static final String USER_FB_ACCOUNT = "user_fb_account";//用户FB账号
    private static final String LOGIN_TIME = "login_time";//用户登录时间
    private static final String USER_BUSINESS_CARD = "user_business_card";//用户名片
    /**
     * The stored key strings do not all match the constant names, for example USER_POINTS is
     * "pay_points". Changing any key string hides values already saved under the old key.
     */
    private static final String USER_POINTS = "pay_points";//用户积分
    private static final String USER_WEEK_RANK = "week_rank";//用户一周排名
    private static final String USER_BRAVEVEL_RANK = "bravevel_rank";//用户bravevel排名
    /**
     * Default for most getters, so an unset field reads as an empty string rather than null.
     */
    private static final String EMPTY = "";
    private static final String SPLIT="#";

    /**
     * Static lock that guards creation of the single instance for every caller.
     */
    private static Object mSyncLock = new Object() ;
    private static UserManager mInstance = null;
    /**
     * Opened once in the constructor and reused by every save and get method.
     */
    private SharedPreferences mSharePreference;
    /**
     * Static reference set from the context passed to the first successful getInstance call.
     */
    private static Context mContext;

    /**
     * 获取UserManager单例对象
     *
     * @param context 主程序的context
     * @return UserManager单例对象
     */
    public static UserManager getInstance(Context context) {
        // The null check and the creation both run inside the lock, so two threads cannot each
        // build a separate instance.
        synchronized (mSyncLock) {
            // Once an instance exists it is returned at once, even if the caller passes null.
            if (mInstance != null){
                return mInstance;
            }
            // A null context matters only while no instance exists. In that case a
            // NullPointerException with a message is thrown and nothing is stored.
            if (context != null) {
                mInstance = new UserManager(context);
            } else {
                throw new NullPointerException("UserManager context is null") ;
            }
        }
        return mInstance ;
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private UserManager(Context context){
        mContext = context ;
        // MODE_PRIVATE makes the file readable and writable only by this app.
        mSharePreference = mContext.getSharedPreferences(CFG_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 清空存储的数据
     */
    public synchronized void clear(){
        // Wipes every key in the file in one synchronous commit. Afterwards getToken returns ""
        // and getUserSex returns Constant.DEFAULT_USER_SEX.
        mSharePreference.edit().clear().commit();
    }

    /**
     * 保存用户登录标记
     * @param token 用户登录标记
     */
    public synchronized boolean saveToken(String token){
        // commit writes synchronously and returns true only if the values reached persistent
        // storage. Every save method below follows this pattern, so a false result means the new
        // value may not survive. The methods are synchronized on the instance, so a save and a get
        // on this object never run at the same time.
        return mSharePreference.edit().putString(USER_TOKEN,token).commit();
    }

    /**
     * 获取测用户登录标记
     * @return 用户登录标记
     */
    public synchronized String getToken(){
        // Returns "" when no token was ever saved or after clear.
        return mSharePreference.getString(USER_TOKEN,EMPTY) ;
    }

    /**
     * 保存用户ID
     * @param userId 用户ID
     */
    public synchronized boolean saveUserId(String userId){
        // Stored exactly as given; nothing here checks its format.
        return mSharePreference.edit().putString(USER_ID,userId).commit();
    }

    /**
     * 获取测用户ID
     * @return 用户ID
     */
    public synchronized String getUserId(){
        return mSharePreference.getString(USER_ID,EMPTY) ;
    }

    /**
     * 保存用户名
     * @param userName 用户名
     */
    public synchronized boolean saveUserName(String userName){
        return mSharePreference.edit().putString(USER_NAME,userName).commit();
    }

    /**
     * 获取测用户名
     * @return 用户名
     */
    public synchronized String getUserName(){
        return mSharePreference.getString(USER_NAME,EMPTY) ;
    }

    /**
     * 保存用户真实姓名
     * @param name 用户真实姓名
     */
    public synchronized boolean saveUserRealName(String name){
        return mSharePreference.edit().putString(USER_REAL_NAME,name).commit();
    }

    /**
     * 获取测用户真实姓名
     * @return 用户真实姓名
     */
    public synchronized String getUserRealName(){
        return mSharePreference.getString(USER_REAL_NAME,EMPTY) ;
    }

    /**
     * 保存用户性别
     * @param sex 用户性别
     */
    public synchronized boolean saveUserSex(String sex){
        return mSharePreference.edit().putString(USER_SEX,sex).commit();
    }

    /**
     * 获取测用户性别
     * @return 用户性别
     */
    public synchronized String getUserSex(){
        // Unlike most getters, this one falls back to Constant.DEFAULT_USER_SEX, so an unset sex
        // still yields that constant's value rather than "".
        return mSharePreference.getString(USER_SEX,Constant.DEFAULT_USER_SEX) ;
    }

    /**
     * 保存用户头像
     * @param img 用户头像
     */
    public synchronized boolean saveUserImg(String img){
        return mSharePreference.edit().putString(USER_IMG,img).commit();
    }

    /**
     * 获取测用户头像
     * @return 用户头像
     */
    public synchronized String getUserImg(){
        return mSharePreference.getString(USER_IMG,EMPTY) ;
    }

    /**
     * 保存用户公司信息
     * @param company 用户公司名称
     */
    public synchronized boolean saveUserCompany(String company){
        return mSharePreference.edit().putString(USER_COMPANY,company).commit();
    }

    /**
     * 获取测用户公司名称
     * @return 用户公司名称
     */
    public synchronized String getUserCompany(){
        return mSharePreference.getString(USER_COMPANY,EMPTY) ;
    }

    /**
     * 保存用户职位信息
     * @param position 用户职位信息
     */
    public synchronized boolean saveUserPosition(String position){
        return mSharePreference.edit().putString(USER_POSITION,position).commit();
    }

    /**
     * 获取测用户职位信息
     * @return 用户职位信息
     */
    public synchronized String getUserPosition(){
        // Falls back to Constant.DEFAULT_USER_POSITION instead of "", so an unset position cannot
        // be told apart from one saved with that same value.
        return mSharePreference.getString(USER_POSITION,Constant.DEFAULT_USER_POSITION) ;
    }

    /**
     * 保存用户所在地信息
     * @param loc 用户所在地信息
     */
    public synchronized boolean saveUserLocation(String loc){
        return mSharePreference.edit().putString(USER_LOCATION,loc).commit();
    }

    /**
     * 获取测用户所在地信息
     * @return 用户所在地信息
     */
    public synchronized String getUserLocation(){
        return mSharePreference.getString(USER_LOCATION,EMPTY) ;
    }

    /**
     * 保存用户身份证号
     * @param idCard 用户身份证号
     */
    public synchronized boolean saveUserIdCard(String idCard){
        return mSharePreference.edit().putString(USER_IDCARD,idCard).commit();
    }

    /**
     * 获取测用户身份证号
     * @return 用户身份证号
     */
    public synchronized String getUserIdCard(){
        // The default is a fixed literal rather than "", so a result that is not empty does not
        // prove a number was ever saved.
        return mSharePreference.getString(USER_IDCARD,"11000019900101xxxx") ;
    }

    /**
     * 保存用户手机号码
     * @param phone 用户手机号码
     */
    public synchronized boolean saveUserPhone(String phone){
        return mSharePreference.edit().putString(USER_PHONE,phone).commit();
    }

    /**
     * 获取测用户手机号码
     * @return 用户手机号码
     */
    public synchronized String getUserPhone(){
        return mSharePreference.getString(USER_PHONE,EMPTY) ;
    }

    /**
     * 保存用户邮箱
     * @param email 用户邮箱
     */
    public synchronized boolean saveUserEmail(String email){
        return mSharePreference.edit().putString(USER_EMAIL,email).commit();
    }

    /**
     * 获取测用户邮箱
     * @return 用户邮箱
     */
    public synchronized String getUserEmail(){
        return mSharePreference.getString(USER_EMAIL,EMPTY) ;
    }

    /**
     * 保存用户FB账号
     * @param fbAccount 用户FB账号
     */
    public synchronized boolean saveUserFbAccount(String fbAccount){
        return mSharePreference.edit().putString(USER_FB_ACCOUNT,fbAccount).commit();
    }

    /**
     * 获取测用户FB账号
     * @return 用户FB账号
     */
    public synchronized String getUserFbAccount(){
        return mSharePreference.getString(USER_FB_ACCOUNT,EMPTY) ;
    }

    /**
     * 保存用户登录时间
     * @param loginTime 用户登录时间
     */
    public synchronized boolean saveLoginTime(String loginTime){
        // The login time is kept as the string passed in; nothing here formats, parses or
        // validates it.
        return mSharePreference.edit().putString(LOGIN_TIME,loginTime).commit();
    }

    /**
     * 获取测用户登录时间
     * @return 用户登录时间
     */
    public synchronized String getLoginTime(){
        return mSharePreference.getString(LOGIN_TIME,EMPTY) ;
    }

    /**
     * 保存用户名片分享图片地址
     * @param businessCard 用户名片分享图片地址
     */
    public synchronized boolean saveUserBusinessCard(String businessCard){
        return mSharePreference.edit().putString(USER_BUSINESS_CARD,businessCard).commit();
    }

    /**
     * 获取测用户名片分享图片地址
     * @return 用户名片分享图片地址
     */
    public synchronized String getUserBusinessCard(){
        return mSharePreference.getString(USER_BUSINESS_CARD,EMPTY) ;
    }

    /**
     * 保存用户积分
     * @param points 用户积分
     */
    public synchronized boolean saveUserPoints(String points){
        // Points are stored as a string, so callers must parse the value and handle "" when
        // nothing was saved.
        return mSharePreference.edit().putString(USER_POINTS,points).commit();
    }

    /**
     * 获取测用户积分
     * @return 用户积分
     */
    public synchronized String getUserPoints(){
        return mSharePreference.getString(USER_POINTS,EMPTY) ;
    }

    /**
     * 保存用户一周排名
     * @param weekRank 用户一周排名
     */
    public synchronized boolean saveUserWeekRank(String weekRank){
        // Like points, the weekly rank is a string and may be "" when unset.
        return mSharePreference.edit().putString(USER_WEEK_RANK,weekRank).commit();
    }

    /**
     * 获取测用户一周排名
     * @return 用户一周排名
     */
    public synchronized String getUserWeekRank(){
        return mSharePreference.getString(USER_WEEK_RANK,EMPTY) ;
    }

    /**
     * 保存用户bravevel排名
     * @param bravevelRank 用户bravevel排名
     */
    public synchronized boolean saveUserBravevelRank(String bravevelRank){
        return mSharePreference.edit().putString(USER_BRAVEVEL_RANK,bravevelRank).commit();
    }

    /**
     * 获取测用户bravevel排名
     * @return 用户排名
     */
    public synchronized String getUserBravevelRank(){
        // Returns "" when no rank has been saved or after clear.
        return mSharePreference.getString(USER_BRAVEVEL_RANK,EMPTY) ;
    }
}
