/*
 * Dispatches string-named requests from the game engine to LanbeVik calls, and answers engine
 * queries for flags and file paths. Login stores the SDK user id, and a SubmitExtendData call of
 * type 103 stores the server and role ids and the feature flags. Pay, Facebook, more-pay and event
 * calls then reuse those stored values, so they carry empty ids if made before those steps. Most
 * requests parse JSON from param_data and run on the UI thread, with failures caught and printed
 * rather than returned.
 */
package com.dravirel.xms;

import Common.EngineActivity;
import Common.EngineCallback;
import Common.PlatformBase;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Environment;
import android.util.Log;

import com.eyougame.gp.config.ActiveInfoConfig;
import com.eyougame.gp.listener.OnActiveInfoListener;
import com.eyougame.gp.listener.OnLoginListener;
import com.eyougame.gp.listener.OnPermissionListener;
import com.eyougame.gp.model.PayParam;
import com.eyougame.gp.utils.LogUtil;
import app.lanbevik.LanbeVik;

import java.io.File;

import org.json.JSONObject;

/**
 * Bridge between the engine and LanbeVik. The engine calls methods by name, and results go back
 * through EngineCallback under "SDKPlatform".
 */
public class SDKDelegate extends PlatformBase {
	
	private static final String TAG = "SDKDelegate";
	
	private int mFBCount = 0;
	private static final String EXP_PATH = "/Android/obb/";
	/**
	 * Empty until onLoginSuccessful fills it; later pay, event and activity calls send it as the
	 * user id.
	 */
	private String sdkUid = "";
	/**
	 * These four flags start false and are replaced only when initServiceInfo succeeds, so
	 * CallIntFunc reports the features as hidden until then.
	 */
	private boolean app_isFBshow = false;
	private boolean app_isFbEffectShow = false;
	private boolean app_isMorePayShow = false;
	private boolean app_isEvalShow = false;
	
	/**
	 * Set together by a SubmitExtendData call of type 103; the latest call wins.
	 */
	private String eyou_server_id = "";
	private String eyou_role_id="";
	
	@Override
	public void Init(EngineActivity activity) {
		
		Log.i(TAG, "SDKDelegate Init");
		// mActivity must be set before the SDKInit dispatch below, which posts its work through
		// it.
		mActivity = activity;
		super.Init(activity);
		
		callMethodCallback("SDKInit", "");

	}
	
	@Override
	public void callMethodCallback(final String method_name, final String param_data) {
		
		try
		{
			// A null method_name throws here and is swallowed by the outer catch, so the call does
			// nothing.
			if(method_name.equals("SDKInit") )
			{
				// An exception from LanbeVik.init is printed on the UI thread, and the engine is
				// not told about it.
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						try{
							Log.i(TAG, "SDKInit Start!");

							LanbeVik.INSTANCE.init(mActivity);
						}catch( Exception e )
					    { e.printStackTrace();}
					}
				});
			}
			else if(method_name.equals("LoginRequest"))
			{
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						
						Log.i(TAG, "LoginRequest Start!");

						LanbeVik.INSTANCE.login(mActivity, new OnLoginListener() {
							@Override
							public void onLoginSuccessful(String sdkuid) {
								
								// The uid is kept for later requests and is sent back to the
								// engine as JSON of the form {"uid": value}.
								sdkUid = sdkuid;
								JSONObject json = new JSONObject();
							    try 
							    {
							    	Log.i(TAG, "Uid="+sdkuid );
							    	json.put("uid", sdkUid);
							    }
							    catch( Exception e )
							    { e.printStackTrace(); }
							           
								EngineCallback.Do("SDKPlatform", "LoginRequest", json.toString() );
							}

							@Override
							public void onLoginFailed(String message) {
							}
						});
					}
				});
			}
			else if(method_name.equals("SubmitExtendData"))
			{
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						
						try{
						
							JSONObject json = new JSONObject(param_data);
					        String type = json.getString("type");
					        
					        Log.i(TAG, "type="+type );
					        
					        // Only type "103" has an effect; any other type is logged and ignored.
					        // A missing role_id or real_server throws before the assignments,
					        // leaving the stored ids unchanged.
					        if(type.equals("103") )
					        {
								String roleId = json.getString("role_id");
								String serverId = json.getString("real_server");
								
								eyou_server_id = serverId;
								eyou_role_id = roleId;
								
								// The flags fetched for this server and role overwrite the fields
								// that CallIntFunc reads.
								LanbeVik.INSTANCE.initServiceInfo(mActivity, eyou_server_id, eyou_role_id, sdkUid, new OnActiveInfoListener() {
									
									@Override
									public void onSuccess(ActiveInfoConfig config) {
										boolean isFbShow=config.isFbShow();
										boolean isFbEffectShow=config.isFbEffectShow();
										boolean isMorePayShow=config.isMorePayShow();
										boolean isEvalShow=config.isEvalShow();
										boolean isregPlayerInfoShow =config.isRegPlayerInfo();
										LogUtil.d("isFBshow :"+isFbShow+"＋ isMorePayShow :"
												+isMorePayShow+" isFbEffectShow :"+isFbEffectShow+" isEvalShow :"+isEvalShow);
										app_isFBshow = isFbShow;
										app_isFbEffectShow = isFbEffectShow;
										app_isMorePayShow = isMorePayShow;
										app_isEvalShow = isEvalShow;
									}
								});
					        }
						}catch( Exception e )
					    { e.printStackTrace();}
					
					}
				});
			}
			else if(method_name.equals("FacebookAction"))
			{
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						
						try{
							// Uses the ids saved by login and by type-103 data, plus the channel
							// from SyConfig.
							LanbeVik.INSTANCE.openFbActivity(mActivity, eyou_server_id, eyou_role_id, sdkUid, SyConfig.channel);

						}catch( Exception e )
					    {
					    	e.printStackTrace();
					    }
					}
				});
			}
			else if(method_name.equals("OtherPayRequest"))
			{
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						
						try{
			    			LanbeVik.INSTANCE.openMorePay(mActivity, eyou_server_id, eyou_role_id, sdkUid, SyConfig.channel);
						}catch( Exception e )
					    {
					    	e.printStackTrace();
					    }
					}
				});

			}
			else if(method_name.equals("OpenGooglePay"))
			{
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						
						try{
							// Passes this app's own package name to LanbeVik.rateApp.
							LanbeVik.INSTANCE.rateApp(mActivity, mActivity.getPackageName());
						}catch( Exception e )
					    {
					    	e.printStackTrace();
					    }
					}
				});
			}
			else if(method_name.equals("CallEyouGM"))
			{
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						
						try
						{

						}catch( Exception e )
					    {
					    	e.printStackTrace();
					    }
					}
				});
			}
			else if(method_name.equals("RoleTimeNotify"))
			{
				
				
			}	
			else if(method_name.equals("PayRequest"))
			{
				Log.i(TAG, "PayRequest Start!");
		
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						
						try{
							// A missing key or malformed JSON throws before googlePay, so no
							// purchase starts and only a stack trace is printed.
							JSONObject json = new JSONObject(param_data);
							String itemid = json.getString("product_name");
							String ServerId = json.getString("real_server");
							String RoleId = json.getString("role_id");
							String orderid = json.getString("order_num");
							// ctext joins the order number and the channel; for example, order
							// "A1" gives "A1-xm_eyou_vn".
							String ctext = json.getString("order_num") + "-" + SyConfig.channel;
							// Trace: pay_money 2200 gives Math.round(220000) = 220000, and
							// dividing by 1000.00 gives 220.0, so amount becomes the string
							// "220.0". Converting a double to a string keeps ".0" on whole values.
							double dou=Math.round(json.getDouble("pay_money")*100)/1000.00d;
							String amount =dou+"";
							String productID = "";
							
							// A non-blank appstore_product_id from the engine is used as the SKU
							// directly; only a blank one makes getAppstoreId look up amount in
							// SyConfig.appstore_ids.
							productID = getAppstoreId(amount, json.getString("appstore_product_id"));
							
							Log.i(TAG, "sku："+productID+" amount="+amount+" pay_money="+json.getDouble("pay_money"));
							
							PayParam param = new PayParam();
							param.serverId = ServerId;
							param.roleid = RoleId;
							param.sdkuid = sdkUid;
							param.cpOrderId = orderid;
							param.product = itemid;
							param.amount = amount;
							param.googleSku = productID;
							param.ctext = ctext;
							LanbeVik.INSTANCE.googlePay(mActivity, param);
						}catch( Exception e )
						{
					    	e.printStackTrace();
					    }
					}
				});
			}
			else if(method_name.equals("SDKExit"))
			{

				mActivity.runOnUiThread(new Runnable() {
					public void run() {						
					}
				});
			}
			else if(method_name.equals("LoginOut"))
			{
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
											    
						try
						{
				        	Log.i(TAG, "LoginOut Start!");
				        	
							LanbeVik.INSTANCE.changeAccount(mActivity);
						}
						catch( Exception e )
						{
				    		e.printStackTrace();
				    	}
					}
				});
			}
			else if(method_name.equals("RequestAudioPermission")){

				Log.i(TAG, "调用录音权限");
				String[] permissions = {"android.permission.RECORD_AUDIO"};
				// This branch is not posted to the UI thread. The engine gets "1" when the
				// permission is granted and "0" when it is refused, under the name
				// RequestAudioPermission.
				LanbeVik.INSTANCE.showPermission(mActivity, permissions, new OnPermissionListener() {
					@Override
					public void onSuccess() {
						LogUtil.d("录音授权成功");
						EngineCallback.Do("SDKPlatform", "RequestAudioPermission", "1");
					}

					@Override
					public void onFail() {
						LogUtil.d("录音授权失败");
						EngineCallback.Do("SDKPlatform", "RequestAudioPermission", "0");
					}
				});
			}
			else if(method_name.equals("ElveNix")){
				Log.i(TAG, "ElveNix Start!");

				mActivity.runOnUiThread(new Runnable() {
					public void run() {

						try{
							JSONObject json = new JSONObject(param_data);

							String serverId = json.getString("serverId");
							String roleid = json.getString("roleid");
							String product = json.getString("product");
							// Unlike PayRequest, amount and googleSku are passed on exactly as the
							// engine sent them, with no scaling and no table lookup.
							String amount = json.getString("amount");
							String cpOrderId = json.getString("cpOrderId");
							String googleSku = json.getString("googleSku");
							String ctext = json.getString("cpOrderId") + "-" + SyConfig.channel;

							Log.i(TAG, "ElveNix---data=" + param_data);

							PayParam param = new PayParam();
							param.serverId = serverId;
							param.roleid = roleid;
							param.sdkuid = sdkUid;
							param.cpOrderId = cpOrderId;
							param.product = product;
							param.amount = amount;
							param.googleSku = googleSku;
							param.ctext = ctext;
							LanbeVik.INSTANCE.elveNix(mActivity, param);
						}catch( Exception e )
						{
							e.printStackTrace();
						}
					}
				});
			}
			else if(method_name.equals("EyouEventRecord")){

				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						try{

							Log.i(TAG, "EyouEventRecord Start!");

							JSONObject json = new JSONObject(param_data);

							String Serverid = json.getString("Serverid");
							String Roleid = json.getString("Roleid");

							// optString returns "" for a missing key, so an absent or empty Level
							// falls back to count, and becomes "" if count is missing too.
							String Level = json.optString("Level");
							if(Level.equals("")) Level = json.optString("count");

							String eventName = json.getString("event");

							LanbeVik.INSTANCE.trackEvent(mActivity,Serverid, Roleid, sdkUid, Level, eventName);
						}catch( Exception e )
						{
							e.printStackTrace();
						}
					}
				});
			}
		}
		catch(Exception ex)
		{}
		
	}
	  /**
	   * Returns the trimmed engine-supplied id when it is not blank. Otherwise it scans
	   * appstore_ids for the first row whose first cell equals money exactly, and returns that
	   * row's next cell. For example, money "69000" matches the second row and yields
	   * "com.game.ynrz.69", while money with no matching row yields "". A null id makes trim throw
	   * NullPointerException.
	   */
	  static String getAppstoreId(String money, String lua_appstore_product_id){
			
			String productID = "";
			String new_product_id = "";
			
			if(!lua_appstore_product_id.trim().equals("")){
				
				new_product_id = lua_appstore_product_id.trim();
				return new_product_id;
			}
			else{
				
				String[][] appstore_ids = SyConfig.appstore_ids;

				int len1 = appstore_ids.length;
				loop:
				for(int i=0;i<len1;i++)
				{
					int len2 = appstore_ids[i].length;
					for(int j=0;j<len2;j++)
					{
						// Column 0 holds the price. A match only sets a marker, and the id is
						// taken from the next column of the same row.
						if(j==0)
						{
							if(appstore_ids[i][j].equals(money))
							{
								productID = "appstore";
							}
						}else{
							
							if(productID.equals("appstore")){
								
								new_product_id = appstore_ids[i][j];
								break loop;
							}
						}
					}
				}
				return new_product_id;
			}
	    }
	@Override
	public Boolean CallBoolFunc(String method_name, String methon_param) {



		return false;
	}
	
	@Override
	public int CallIntFunc(String method_name, String methon_param) {
		
		// Unknown method names fall through to the final return 0.
		if(method_name.equals("GetFacebookActionCount")){
			
			return mFBCount;
		
		}
		else if(method_name.equals("IsTWArea")) {

			return 0;
		}
		else if(method_name.equals("SupportOtherPay")) {

			// Returns 1 only after initServiceInfo has reported isMorePayShow as on; returns 0
			// before that or when it is off.
			if(app_isMorePayShow){

				return 1;
			}
			else{

				return 0;
			}
		}
		else if(method_name.equals("IsShowFB")) {
			if(app_isFBshow)
			{
				if(app_isFbEffectShow){

					return 1;
				}
				else{
					return 2;
				}
				
			}else{

				return 0;
			}
			
		}
		else if(method_name.equals("IsShowElveNix")) {

			return 1;

		}
		return 0;
	}
	
	@Override
	public String CallStringFunc(String method_name, String methon_param) {
		
		// return value
		String rstStr = "";
		// OBBPath is the only string query; any other name returns "".
		if(method_name.equals("OBBPath")){
			
			String file="";
			String package_name = "";
			String obbName="";   
			try {
				
				package_name = mActivity.getPackageName();
				int version = mActivity.getPackageManager().getPackageInfo(package_name, 0).versionCode;
				
				File expfile = Environment.getExternalStorageDirectory();
				
				// Tries each expansion-file version from 0 up to the current versionCode and
				// returns the first main.<i>.<package>.obb that exists; for example, versionCode 3
				// checks main.0 through main.3. If none exists, the path built for versionCode
				// itself is returned anyway.
				for(int i=0;i<=version;i++){
					
					obbName = "main."+ i + "." + package_name + ".obb";
					file = expfile.toString() + EXP_PATH + package_name + "/" + obbName;
					Log.i(TAG, "file:"+file);
					if(fileIsExists(file)){
						
						return file;
					}
				}
				return file; 
			} catch (PackageManager.NameNotFoundException e) {
				
				e.printStackTrace();
			}	
		}
		else{
			// do nothing
		}
		
		return rstStr;
	}
	
	/**
	 * Any exception while checking, such as a security refusal, counts as the file not existing.
	 */
	public boolean fileIsExists(String Path){   
		
	    try
	    {
	    	File f=new File(Path);
	    	if(!f.exists())
	    	{
	    		return false;
	    	} 
	     }catch(Exception e){
	    	  return false;   
	      }

	      return true;   
	} 
	
	@Override
	public void onResume() {
		super.onResume();
		
		Log.i(TAG, "onResume~");
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	@Override
	public void onStart() {
		super.onStart();
		
		Log.i(TAG, "onStart~");
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		
		Log.i(TAG, "onRestart~");
	}

	@Override
	public void onPause() {
		super.onPause();
		
		Log.i(TAG, "onPause~");
	}

	@Override
	public void onStop() {
		super.onStop();
		
		Log.i(TAG, "onStop~");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy~");

		// Destroying the engine activity ends the whole process, not just this activity.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try{

					// LanbeVik is shut down first, because nothing runs after the process is
					// killed.
					LanbeVik.INSTANCE.onDestroy(mActivity);

					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
				}catch( Exception e )
				{
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onNewIntent(Intent intent) {

		super.onNewIntent(intent);

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		super.onActivityResult(requestCode, resultCode, data);

		Log.i(TAG, "requestCode:"+requestCode);

		// Every activity result is passed on to LanbeVik, after the base class has handled it.
		LanbeVik.INSTANCE.onActivityResult(mActivity, requestCode, resultCode, data);
	}
}
