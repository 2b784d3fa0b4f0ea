package com.zz.sdk2;

import android.content.Context;
import android.content.Intent;

import com.zz.sdk2.util.Logger;
import com.zz.sdk2.util.Utils;

/**
 * ZZs 平台接口入口
 */
public class SDKManager {
    /**
     * 获取接口实例
     * @param ctx : 调用方的Context
     * @return : 接口实例
     */
    public synchronized static SDKManager getInstance(Context ctx){
        // The first caller's application Context is kept for the life of the process; later calls
        // ignore their argument.
        if (sInstance == null) {
            sInstance = new SDKManager(ctx);
        }
        return sInstance;
    }

    private static SDKManager sInstance;
    private Context mContext;

    private SDKManager(Context ctx){
        mContext=ctx.getApplicationContext();
        // Logger is initialised once, when the single instance is created.
        init(ctx);
    }

    private void init(Context context){
        Logger.init(context);
    }

    public static int getVersionCode(){
        return ZZSDKConfig.VERSION_CODE;
    }

    public static String getVersionDesc(){
        return "Ver:" + ZZSDKConfig.VERSION_CODE + "-" + ZZSDKConfig.VERSION_NAME + "-" + ZZSDKConfig.VERSION_DATE;
    }

    /**
     * 设置项目ID
     * @param projectId : 项目ID
     */
    public static void setProjectId(String projectId){
        Utils.setProjectID(projectId);
    }

    /**
     * 返回项目ID
     * @param ctx : Context
     * @return : 项目ID
     */
    public static String getProjectId(Context ctx){
        return Utils.getProjectId(ctx);
    }

    /**
     * 设置产品ID
     * @param productId : 产品ID
     */
    public static void setProductId(String productId) {
        Utils.setProductId(productId);
    }

    /**
     * 返回产品ID
     * @param context : Context
     * @return : 产品ID
     */
    public static String getProductId(Context context) {
        return Utils.getProductId(context);
    }

    /**
     * 设置服 ID
     * @param serverId : 服 ID
     */
    public static void setServerId(String serverId){
        Utils.setGameServerID(serverId);
    }

    /**
     * 返回服 ID
     * @param context : Context
     * @return : 服 ID
     */
    public static String getServerId(Context context){
        return Utils.getGameServerId(context);
    }

    /**
     * 设置AppKey
     * @param appKey : AppKey
     */
    public static void setAppKey(String appKey){
        Utils.setClientId(appKey);
    }

    /**
     * 返回AppKey
     * @param context : Context
     * @return : AppKey
     */
    public static String getAppKey(Context context){
        return Utils.getClentId();
    }

    public interface IBaseListener {
        public static final String K_STATE="state";
        /**
         * Keys for reading the state and the result code from the Intent passed to onResult.
         */
        public static final String K_RESULT_CODE="code";
        /**
         * 结果状态:无效
         */
        static final int V_STATE_INVALID=0x80000000;
        /**
         * 结果状态:成功
         */
        static final int V_STATE_SUCCESS=0;
        /**
         * 结果状态:失败
         */
        static final int V_STATE_FAILED=-2;
        /**
         * 结果状态:取消
         */
        static final int V_STATE_CANCEL=-1;
        /**
         * 回调函数
         * @param data : 结果状态: state: 整型 {@link #V_STATE_CANCEL} / {@link #V_STATE_SUCCESS} / {@link #V_STATE_FAILED}
         *                     : 结果代码: code: 字符串
         */
        void onResult(Intent data);
    }

    /**
     * 开始登录
     * @param listener : 回调
     */
    public void startLogin(IBaseListener listener){
        // Uses the application Context stored by getInstance rather than one passed by this caller.
        LoginActivity.start(mContext, listener);
    }
}
