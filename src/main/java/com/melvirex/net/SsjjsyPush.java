package com.melvirex.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;

public class SsjjsyPush {
	
	private static SsjjsyPush instance = null;
	
	public final static String MIN_VERSION_BASE="";
	public final static String SDK_VERSION = "3.0.1.2";

	private static Context appContext;
	private static DexClassLoader classLoader = null;
	public static Class mClaszz;
	public static Object mLibrary;
	public static String mAppId;

    private PluginListener pluginListener;
    private boolean pluginReady = false;

	public static synchronized SsjjsyPush getInstance() {
		if (instance == null) {
			instance = new SsjjsyPush();
		}
		return instance;
	}

	private SsjjsyPush() {
	}
	
	private void downloadBasePlugin(Context context, Bundle bundle) {
		Logger.log("",  "start check plugin");
		Log.i("push sdk", "下载base");
		DownloadTask baseTask = new DownloadTask(context, new DownloadCallback(this, context));
		String jsonString = bundle.getString("json");
		Logger.log("",  jsonString + "");
		baseTask.execute(new String[]{jsonString});
	}

	static void setLogEnabled(boolean enable) {
        Logger.enabled = enable;
    }
	
	protected static void saveSdkVersion(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("push_sdk_version", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("push_sdk", SDK_VERSION);
        editor.commit();
	}
	
	@SuppressLint("NewApi")
	final void initPlugin(Context context) {
		PluginConfig pluginConfig=new PluginConfig();
		pluginConfig.setPluginDir(PluginFiles.getPluginDir(context, "push"));
		pluginConfig.setOptimizedDir(PluginFiles.getOptimizedDir(context, "push"));
		pluginConfig.setFileName("push.zip");
		pluginConfig.setClassName("com.lanvelor.push.manager.PushManager");
		pluginConfig.setLogFlag("1");
		pluginConfig.setName("push");

		classLoader = null;
		mClaszz = null;
		mLibrary = null;

		DexClassLoader dexClassLoader = PluginFiles.createClassLoader(context, pluginConfig);
		if (dexClassLoader == null) {
			Log.i("sdk", "loader 1st null");
			File pluginDir = new File(PluginFiles.getFilePath(context, "push"));
			PluginFiles.delete(pluginDir);
			File zipFile = new File(PluginFiles.getFilePath(context, "push.zip"));
			PluginFiles.delete(zipFile);
			dexClassLoader = PluginFiles.createClassLoader(context, pluginConfig);
		}

		try {
			classLoader = dexClassLoader;
			mClaszz = classLoader.loadClass(pluginConfig.getClassName());
			mLibrary = mClaszz.newInstance();
			setLogEnabled(pluginConfig.isLogEnabled());

			if (mLibrary == null) {
				initPlugin(context);
			}

			String baseVersion = getBaseVersion(context);
			if (baseVersion != null && baseVersion.trim().length() > 0) {
			
				// 只比较前两段版本号
				int end_base = baseVersion.indexOf(".", baseVersion.indexOf(".")+1);
				end_base = (end_base  > 0) ?  end_base : baseVersion.length();
				String baseMajor = baseVersion.substring(0, end_base);
				
				int end_sdk = SDK_VERSION.indexOf(".", SDK_VERSION.indexOf(".")+1);
				end_sdk = (end_sdk  > 0) ?  end_sdk : SDK_VERSION.length();
				String sdkversion = SDK_VERSION.substring(0, end_sdk);
				if (cmpVersion(baseMajor, sdkversion) != 0) {
					Log.e("sdk", "注意：push.zip 的版本号与 SDK的版本号不匹配！请检查是否已使用匹配的push，否则可能导致SDK不能正常工作！");
					Log.e("sdk", "SDK 的版本号为：" + SDK_VERSION);
					Log.e("sdk", "push.zip 的版本号为：" + baseVersion);
					Log.e("sdk", "如有疑问请联系SDK相关人员");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			CrashReporter.report(ex);
		}
		pluginReady = mLibrary != null;
		if (pluginReady && pluginListener != null) {
			pluginListener.onPluginReady();
		}

		if (classLoader == null) {
			Log.i("sdk", "init error 3");
		}

		if (mClaszz == null) {
			Log.i("sdk", "init error 5");
		}

		if (mLibrary == null) {
			Log.i("sdk", "init error 7");
		}
	}

	/**
	 * @Description: 比较版本大小. 
	 * @param version1 要比较的版本1
	 * @param version2 要比较的版本2
	 * @return 返回0 表示相等；返回1 表示 version1 比 version2 更新；否则为旧的
	 */
	public static int cmpVersion(String version1, String version2) {
		if(version1 == null || version1.length() == 0 || version2 == null
				|| version2.length() == 0)
			throw new IllegalArgumentException("Invalid parameter!");

		int index1 = 0;
		int index2 = 0;
		while(index1 < version1.length() && index2 < version2.length()) {
			int[] number1 = getValue(version1, index1);
			int[] number2 = getValue(version2, index2);

			if(number1[0] < number2[0]){
				return -1;
			}
			else if(number1[0] > number2[0]){
				return 1;
			}
			else{
				index1 = number1[1] + 1;
				index2 = number2[1] + 1;
			}
		}
		
		// 回退到最后一段数字的结束位置
		index1--;
		index2--;
		
		if (index1 == version1.length() && index2 == version2.length()) {
			return 0;
		}
		
		if (index1 < version1.length()) {
			return  1;
		}

		return -1;
	}

	/**
	 * @Description: 解析出版本号.
	 */
	public static int[] getValue(String version, int index) {
		int[] value_length = new int[2];
		StringBuilder sb = new StringBuilder();
		
		while(index < version.length() && version.charAt(index) != '.') {
			sb.append(version.charAt(index));
			index++;
		}
		value_length[0] = Integer.parseInt(sb.toString());
		value_length[1] = index;
		
		return value_length;
	}
	
	/**
	 * @Description: 获取 base 版本号.
	 */
	public static String getBaseVersion(Context context){
		String result = "";
		if(mClaszz==null||mLibrary==null){
			DexClassLoader localDexClassLoader = SsjjsyPush.getInstance().newDexClassLoader(context);
			try {
				Class localClass=localDexClassLoader.loadClass("com.lanvelor.push.manager.PushManager");
				Object pusher=localClass.newInstance();
				Field versionField=localClass.getField("VERSION");
				result=(String) versionField.get(pusher);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			try {
				Field versionField=mClaszz.getField("VERSION");
				result=(String) versionField.get(mLibrary);
			} catch (Exception e) {
				e.printStackTrace();
				CrashReporter.report(e);
			}
		}
		return result;
	}
	
	/**
	 * @Description: 生成一个新的ClassLoader.
	 */
	public DexClassLoader newDexClassLoader(Context context){
		PluginConfig pluginConfig=new PluginConfig();
		pluginConfig.setPluginDir(PluginFiles.getPluginDir(context, "push"));
		pluginConfig.setOptimizedDir(PluginFiles.getOptimizedDir(context, "push"));
		pluginConfig.setFileName("push.zip");
		pluginConfig.setClassName("com.lanvelor.push.manager.PushManager");
		pluginConfig.setLogFlag("1");
		pluginConfig.setName("push");
		return PluginFiles.createClassLoader(context, pluginConfig);
	}

	public String getAppUid() {
		try {
			if (mLibrary != null) {
				return  (String) mClaszz.getMethod("GetAppUid", 
						Context.class).invoke(mLibrary, appContext);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	
	public String getPushSdkVer(){
		try {
			if (mLibrary != null) {
				return  (String) mClaszz.getMethod("GetVersion").invoke(mLibrary);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public HashMap getTag(){
		try {
			if (mLibrary != null) {
				return (HashMap) mClaszz.getMethod("getTag").invoke(mLibrary);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void init(Context context) {
		appContext = context;
		if(isSdkVersionChanged(context)) {
			PluginFiles.delete(new File(PluginFiles.getFilePath(context, "push")));
			PluginFiles.delete(new File(PluginFiles.getFilePath(context, "push" + ".zip")));
			saveSdkVersion(context);
		}
		initPlugin(context);
	}
	
	public void initFLog(boolean isLog){
		try {
			if (mLibrary != null) {
				mClaszz.getMethod("initFLog", Context.class, boolean.class).invoke(mLibrary, appContext,  isLog);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void onDestroy(){
		try {
			if (mLibrary != null) {
				mClaszz.getMethod("unBindService", Context.class).invoke(mLibrary, appContext);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    public void setPluginListener(PluginListener listener) {
        pluginListener = listener;
        if (pluginReady) {
            pluginListener.onPluginReady();
        }
    }
	
	public boolean setTag(String token_id,String channel) {
		try {
			if (mLibrary != null) {
				return (Boolean) mClaszz.getMethod("SetTag", String.class, String.class).
						invoke(mLibrary, token_id, channel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void startPushService(Context context, String uid, String appid, String sign, String serverurl, String pushIntentClassPath) {
		mAppId = appid;
		try {
			if (mLibrary != null) {
				mClaszz.getMethod("startPushService",
						Context.class,
						String.class,
						String.class,
						String.class,
						String.class,
						String.class).
						invoke(mLibrary, context, uid, appid, sign, serverurl, pushIntentClassPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stopPushService(Context context) {
		try {
			if (mLibrary != null) {
				mClaszz.getMethod("stopPushService", Context.class).
						invoke(mLibrary, context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updatePush(Context context, Bundle bundle){
		String serverVer = bundle.getString("version");
		Log.d("push sdk", "当前push版本：" + getBaseVersion(context) + " 推送过来的push版本：" + serverVer);
		// 推送过来的版本比当前版本新时才执行更新
		if(!getBaseVersion(context).equals("") && SsjjsyPush.cmpVersion(serverVer, getBaseVersion(context)) == 1) {
			downloadBasePlugin(context, bundle);
		}
		else {
			Log.d("push sdk", "当前base版本大于或等于推送过来的push版本，不需要更新");
		}
	}
	
	protected boolean isSdkVersionChanged(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("push_sdk_version", Context.MODE_PRIVATE);
		String oldSdkVer = prefs.getString("push_sdk", "");
		return !SDK_VERSION.equalsIgnoreCase(oldSdkVer);
	}
	
	/**
	 * @Description: 设置默认的未捕获异常处理器.
	 */
	public static void initUncaughtExceptionHandler(Context context) {
		Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(context));
	}
}
