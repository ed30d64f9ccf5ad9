/*
 * Bridges the YSDK library into the SDKSup framework. initSDK reads the launch arguments and the
 * stored pay and login data. agreeYsxyInitSdk starts YSDK once and registers this object as its
 * user and crash listener, plus an anti-addiction listener. The activity lifecycle overrides
 * forward each event to YSDK. Login results arrive in OnLoginNotify, which stores the tokens and
 * asks for user info; the answer arrives in OnRelationNotify, which passes it on the UI thread to
 * the command registered under the key "login". Pay fields live both in instance fields and in the
 * default SharedPreferences, which loadCheckPayInfo reads and the two save methods write.
 */
package com.brivelor.ysdk;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.lorviLor.sdk.SDKManager;
import com.lorviLor.sdk.SDKSup;
import com.lorviLor.sdk.callCommand.CallSDKCommandBase;
import com.lorviLor.sdk.tools.UtilTools;
import com.albemex.logan.LoganManager;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.util.HashMap;

/**
 * 使用SDK接入需要的配置:<br/>
 * 
 * 需要的三方sdk：ysdk<br/>
 * <br/>
 * <br/>
 * 
 */
public class TencentSDK extends SDKSup implements UserListener, BuglyListener {
	/**
	 * Read in OnRelationNotify: when true, the pending login command's login view is closed before
	 * auto-login starts; nothing in this class sets it.
	 */
	public static boolean isShowLoginView = false;
	/**
	 * Holds the last relation result that had a non-empty persons list, or null after a result
	 * without persons; being static, it is shared by every instance.
	 */
	public static UserRelationRet relationRet = null;
	public static final String SDK_NAME = "ysdk";

	private static boolean isSandbox = false;
	/**
	 * Becomes true in initSDK only when launch argument 2 is exactly the string "true".
	 */
	private boolean IS_NET_PAY = false;
	private String wx_appid = "";
	/**
	 * Stays 0 until a successful login; OnLoginNotify stores 1 or 2 here, and OnWakeupNotify only
	 * overwrites it once it already holds 1 or 2.
	 */
	private int platform = 0;
	/**
	 * Loaded from preferences with a default of true, so a fresh install reads true; initSDK
	 * initialises YSDK itself only when this is false.
	 */
	private boolean isFirstLogin = false;

	/**
	 * Runtime permissions requested once, right before YSDK is initialised.
	 */
	private static String[] permission = {
			Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.READ_PHONE_STATE };

	/**
	 * This field and the pay fields below are cached in memory and mirrored in the default
	 * SharedPreferences under keys equal to their names; each is an empty string when nothing was
	 * stored.
	 */
	private String checkPayUrl = "";
	private String pay_logintype = "";
	private String pay_accessToken = "";
	private String pay_payToken = "";
	private String pay_openid = "";
	private String pay_pf = "";
	private String pay_pfkey = "";
	private String pay_amt = "";
	private String pay_orderno = "";
	/**
	 * Guards agreeYsxyInitSdk so that YSDK init and listener registration run at most once per
	 * instance.
	 */
	private boolean isInit = false;

	/**
	 * Commands keyed by function name; the login callbacks look up "login" and skip their command
	 * work when that entry is absent.
	 */
	private HashMap<String, YsdkCallComd> callTab_ = null;

	public TencentSDK() {
		this.setSdkName(SDK_NAME);
		callTab_ = new HashMap<String, YsdkCallComd>();
	}

	@Override
	public CallSDKCommandBase createCallCommand() {
		// Each call builds a new command bound to this SDK but does not add it to callTab_;
		// callbacks only find it after regCallCommd stores it.
		return new YsdkCallComd(this);
	}

	protected void regCallCommd(String funKey, YsdkCallComd comd) {
		// A later command under the same key replaces the earlier one, so only the most recently
		// registered login command receives login results.
		callTab_.put(funKey, comd);
	}

	private YsdkCallComd getCallCommd(String funKey) {
		return callTab_.get(funKey);
	}

	protected void deleteCallCommd(String funKey) {
		callTab_.remove(funKey);
	}

	public boolean getIS_NET_PAY() {
		return IS_NET_PAY;
	}

	public void setIS_NET_PAY(boolean Is_Net_Pay) {
		this.IS_NET_PAY = Is_Net_Pay;
	}

	public String getWx_appid() {
		return wx_appid;
	}

	public void setWx_appid(String wx_appid) {
		this.wx_appid = wx_appid;
	}

	public int getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public String getCheckPayUrl() {
		return checkPayUrl;
	}

	public String getPay_logintype() {
		return pay_logintype;
	}

	public String getPay_accessToken() {
		return pay_accessToken;
	}

	public String getPay_payToken() {
		return pay_payToken;
	}

	public String getPay_openid() {
		return pay_openid;
	}

	public String getPay_pf() {
		return pay_pf;
	}

	public String getPay_pfkey() {
		return pay_pfkey;
	}

	public String getPay_amt() {
		return pay_amt;
	}

	public String getPay_orderno() {
		return pay_orderno;
	}

	public boolean isFirstLogin() {
		return isFirstLogin;
	}

	public static boolean isSandbox() {
		return isSandbox;
	}

	public static void setSandbox(boolean isSandbox) {
		TencentSDK.isSandbox = isSandbox;
	}

	@Override
	public boolean initSDK() {
		// Preferences are loaded first because isFirstLogin, tested a few steps below, comes from
		// them.
		loadCheckPayInfo();
		// Argument 1 becomes wx_appid; argument 2 must be non-null, because equals is called on
		// it.
		this.wx_appid = m_argPar.get(1);
		// 判断是否直购帐号
		if (m_argPar.get(2).equals("true")) {
			this.IS_NET_PAY = true;
		} else {
			this.IS_NET_PAY = false;
		}
		// With a missing stored flag this defaults to true, so the call is skipped and YSDK stays
		// uninitialised until agreeYsxyInitSdk is called directly.
		if (!isFirstLogin) {
			agreeYsxyInitSdk();
		}
		// The main activity is named by the package name plus ".AppActivity"; for example, package
		// a.b gives a.b.AppActivity.
		YSDKApi.setMainActivity(UtilTools.getPackageName() + ".AppActivity");

		// Exit requests from the framework open a confirm dialog; only the positive button calls
		// exitGame, while the negative one just dismisses it.
		SDKManager.getInstance().setExitGameListener(
				new SDKManager.ExitGameListener() {

					@Override
					public void onExitGame() {
						AlertDialog.Builder builder = new AlertDialog.Builder(SDKManager.getInstance()
								.getMainActivity());
						builder.setTitle("你确定要离开吗？");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										SDKManager.getInstance().exitGame();
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						AlertDialog dialog = builder.create();
						dialog.show();

					}
				});

		return true;
	}

	public void agreeYsxyInitSdk() {
		// 只初始化一次
		if (isInit) {
			return;
		}
		UtilTools.requestDynamicPermission(SDKManager.getInstance()
				.getMainActivity(), permission);
		// isInit is set before YSDKApi.init, so a repeat call returns early even if a later step
		// throws.
		isInit = true;

		YSDKApi.init(true);

		// The activity already exists here, so its creation and launch intent are fed to YSDK by
		// hand; activityOnCreate also forwards onCreate if the framework calls it later.
		YSDKApi.onCreate(getMainActivity());
		YSDKApi.handleIntent(getMainActivity().getIntent());

		YSDKApi.setBuglyListener(this);
		YSDKApi.setUserListener(this);

		// Both callbacks act only when ret.ret is 0. They report the execution time and log, then
		// branch on ret.type: 1 shows a dialog, 2 logs out and shows a dialog that ends the
		// process, 3 opens a web page. Any other type is only logged.
		YSDKApi.setAntiAddictListener(new AntiAddictListener() {

			@Override
			public void onTimeLimitNotify(AntiAddictRet ret) {
				Log.e("SDKManager", "onTimeLimitNotify___" + ret.toString());
				if (ret.ret == 0) {
					YSDKApi.reportAntiAddictExecute(ret,
							System.currentTimeMillis());
					LoganManager.logan("sdkName:"+SDK_NAME+"___type:（1：弹窗提醒；2：强制下线；3：打开网页）防沉迷时长提示类型："
							+ ret.type, 1);
					if (ret.type == 1) {
						// 弹框提醒
						showDialog(ret.title, ret.content, false);
					} else if (ret.type == 2) {
						// 强制下线
						YSDKApi.logout();
						showDialog(ret.title, ret.content, true);
					} else if (ret.type == 3) {
						// 打开网页
						UtilTools.openWebView(ret.url, ret.title);
					}
					return;
				}
			}

			@Override
			public void onLoginLimitNotify(AntiAddictRet ret) {
				Log.e("SDKManager", "onLoginLimitNotify___" + ret.toString());
				if (ret.ret == 0) {
					YSDKApi.reportAntiAddictExecute(ret,
							System.currentTimeMillis());
					LoganManager.logan("sdkName:"+SDK_NAME+"___type:（1：弹窗提醒；2：强制下线；3：打开网页）防沉迷登录提示类型："
							+ ret.type, 1);
					if (ret.type == 1) {
						// 弹框提醒
						showDialog(ret.title, ret.content, false);
					} else if (ret.type == 2) {
						// 强制下线
						YSDKApi.logout();
						showDialog(ret.title, ret.content, true);
					} else if (ret.type == 3) {
						// 打开网页
						UtilTools.openWebView(ret.url, ret.title);
					}
				}
			}
		});

		// The close callback is empty, so closing the registration window triggers nothing in this
		// class.
		YSDKApi
				.setAntiRegisterWindowCloseListener(new AntiRegisterWindowCloseListener() {
					@Override
					public void onWindowClose() {
					}
				});

	}

	/**
	 * Builds a non-cancelable dialog with a single button; when isExitGame is true, that button
	 * ends the process through System.exit(0) rather than SDKManager.exitGame.
	 */
	public void showDialog(String title, String content,
			final boolean isExitGame) {
		AlertDialog.Builder builder = new AlertDialog.Builder(SDKManager
				.getInstance().getMainActivity());
		builder.setTitle(title);
		builder.setMessage(content);
		builder.setCancelable(false);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (isExitGame) {
							System.exit(0);
						}

					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * Each lifecycle override below runs super first, then forwards the same event to YSDK with
	 * the main activity.
	 */
	@Override
	public void activityOnResume() {
		super.activityOnResume();
		YSDKApi.onResume(getMainActivity());
	}

	@Override
	public void activityOnCreate() {
		super.activityOnCreate();
		YSDKApi.onCreate(getMainActivity());
	}

	@Override
	public void activityOnStop() {
		super.activityOnStop();
		YSDKApi.onStop(getMainActivity());
	}

	@Override
	public void activityOnPause() {
		super.activityOnPause();
		YSDKApi.onPause(getMainActivity());
	}

	/**
	 * Start is the one lifecycle event not forwarded to YSDK; only super runs.
	 */
	@Override
	public void activityOnStart() {
		super.activityOnStart();
	}

	@Override
	public void activityOnDestroy() {
		super.activityOnDestroy();
		// The anti-addiction session is closed before YSDK's own destroy handling runs.
		YSDKApi.setAntiAddictGameEnd();
		YSDKApi.onDestroy(getMainActivity());
	}

	@Override
	public void activityOnRestart() {
		super.activityOnRestart();
		YSDKApi.onRestart(getMainActivity());
	}

	@Override
	public void activityOnNewIntent(Intent intent) {

		super.activityOnNewIntent(intent);
		YSDKApi.handleIntent(intent);
	}

	@Override
	public void activityOnActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.activityOnActivityResult(requestCode, resultCode, data);
		YSDKApi.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void activityOnBackKeyPressed() {
		// After super handles the key, the same leave-confirmation dialog as the exit listener in
		// initSDK is shown every time.
		super.activityOnBackKeyPressed();
		AlertDialog.Builder builder = new AlertDialog.Builder(SDKManager.getInstance()
				.getMainActivity());
		builder.setTitle("你确定要离开吗？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						SDKManager.getInstance().exitGame();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * Flag 0 saves the tokens and queries user info for platform 1 or 2, whose answer reaches
	 * OnRelationNotify; any other platform fails the command. Flag 3100 only logs out, leaving the
	 * command pending. Flags 3101 and 3103 log out, show a real-name toast and fail. Any other
	 * flag logs out and fails. Every failure is reported as onFailed(0) and skipped when no
	 * "login" command exists.
	 */
	@Override
	public void OnLoginNotify(UserLoginRet ret) {
		// 登录回调。登录成功，游戏逻辑开始；登录失败，提示用户；登录异常，游戏可不做处理（请游戏一定打印日志）
		Log.d("SDKManager", "OnLoginNotify called");
		Log.d("SDKManager", "ret.flag__" + ret.flag);
		LoganManager.logan("sdkName:"+SDK_NAME+"___type:获取到OnLoginNotify登录回调！ret.flag："
				+ ret.flag, 1);
		YsdkCallComd comd = getCallCommd("login");
		int flag = ret.flag;
		if (flag == 0) {
			// Tokens are saved before the platform check, so even a login on an unrecognised
			// platform overwrites the stored values.
			saveUserInfo(ret.getPayToken(), ret.getAccessToken(), ret.open_id,
					ret.pf, ret.pf_key);
			// 1：QQ，2：微信
			if (ret.platform == 1) {
				LoganManager.logan("sdkName:"+SDK_NAME+"___type:获取到OnLoginNotify登录回调！发起QQ登录",
						1);
				this.platform = ret.platform;
				YSDKApi.queryUserInfo(ePlatform.QQ);

			} else if (ret.platform == 2) {
				LoganManager.logan("sdkName:"+SDK_NAME+"___type:获取到OnLoginNotify登录回调！发起微信登录",
						1);
				this.platform = ret.platform;
				YSDKApi.queryUserInfo(ePlatform.WX);

			} else {
				LoganManager.logan("sdkName:"+SDK_NAME+"___type:获取到OnLoginNotify登录回调！无效登录",
						1);
				if (null != comd) {
					comd.getReqListener().onFailed(0);
				}
			}

		} else if (flag == 3100) {
			YSDKApi.logout();

		} else if (flag == 3101 || flag == 3103) {
			YSDKApi.logout();
			// The toast is posted to the UI thread while onFailed below runs on the calling
			// thread, so the failure may be reported before the toast appears.
			getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LoganManager.logan("sdkName:"+SDK_NAME+"___type:获取到OnLoginNotify登录回调！账号没有进行实名认证", 1);
					Toast.makeText(getMainActivity(),
							"您的账号没有进行实名认证，请完成实名认证后重试", Toast.LENGTH_LONG).show();
				}
			});
			if (null != comd) {
				comd.getReqListener().onFailed(0);
			}

		} else {
			YSDKApi.logout();
			LoganManager.logan("sdkName:"+SDK_NAME+"___type:获取到OnLoginNotify登录回调！登录数据异常——ret.flag："
					+ ret.flag, 1);
			if (null != comd) {
				comd.getReqListener().onFailed(0);
			}
		}
	}

	@Override
	public void OnWakeupNotify(WakeupRet ret) {
		Log.d("SDKManager", "OnWakeupNotify called");
		Log.d("SDKManager", "flag:" + ret.flag);
		Log.d("SDKManager", "msg:" + ret.msg);
		Log.d("SDKManager", "platform:" + ret.platform);
		// The platform is replaced only once a login has set it, so a wake-up before any login
		// leaves it at 0.
		if (this.platform == 1 || this.platform == 2) {
			this.platform = ret.platform;
		}
		if (ret.flag == 0 || 3303 == ret.flag) {
			Log.d("SDKManager", "login success flag:" + ret.flag);
		} else if (ret.flag == 3303) {
			Log.d("SDKManager", "diff account");
		} else if (ret.flag == 3301) {
			Log.d("SDKManager", "need login");
		} else if (ret.flag == 3302) {
			Log.d("SDKManager", "need Wakeup_YSDKLogining");
		} else {
			Log.d("SDKManager", "logout");

		}
	}

	/**
	 * A non-empty persons list is stored in the static field and starts auto-login on the UI
	 * thread; otherwise the static is cleared and only a log line records the miss.
	 */
	@Override
	public void OnRelationNotify(UserRelationRet relationRet) {

		String strPersons = "";
		strPersons += "flag:" + relationRet.flag + "\n";
		strPersons += "msg:" + relationRet.msg + "\n";
		strPersons += "platform:" + relationRet.platform + "\n";

		if (null != relationRet.persons && relationRet.persons.size() > 0) {
			TencentSDK.relationRet = relationRet;
			getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The lookup runs inside the runnable, so whichever command is registered when
					// it executes is used, not the one present at callback time.
					YsdkCallComd comd = getCallCommd("login");
					if (null != comd) {
						LoganManager.logan("sdkName:"+SDK_NAME+"___type:获取OnRelationNotify登陆参数成功，发起自动登录", 1);
						if (isShowLoginView) {
							comd.closeLoginView();
						}
						// Passes the parameter, which shadows the static field of the same name.
						comd.AutoLogin(relationRet);
					} else {
						LoganManager.logan("sdkName:"+SDK_NAME+"___type:获取OnRelationNotify登陆参数成功，无登录comd", 1);
					}
				}
			});

		} else {
			LoganManager.logan("sdkName:"+SDK_NAME+"___type:获取OnRelationNotify登陆参数失败", 1);
			TencentSDK.relationRet = null;
			strPersons += "relationRet.persons is bad";
		}

		Log.d("SDKManager", "OnRelationNotify___" + strPersons);
	}

	/**
	 * No extra crash message is supplied, and the data callback below returns an empty array
	 * rather than null.
	 */
	@Override
	public String OnCrashExtMessageNotify() {
		return null;
	}

	@Override
	public byte[] OnCrashExtDataNotify() {
		return new byte[0];
	}

	/**
	 * Every string key falls back to an empty string and isFirstLogin falls back to true when
	 * absent.
	 */
	private void loadCheckPayInfo() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getMainActivity());
		checkPayUrl = sharedPreferences.getString("checkPayUrl", "");
		pay_logintype = sharedPreferences.getString("pay_logintype", "");
		pay_payToken = sharedPreferences.getString("pay_payToken", "");
		pay_accessToken = sharedPreferences.getString("pay_accessToken", "");
		pay_openid = sharedPreferences.getString("pay_openid", "");
		pay_pf = sharedPreferences.getString("pay_pf", "");
		pay_pfkey = sharedPreferences.getString("pay_pfkey", "");
		pay_amt = sharedPreferences.getString("pay_amt", "");
		pay_orderno = sharedPreferences.getString("pay_orderno", "");
		isFirstLogin = sharedPreferences.getBoolean("isFirstLogin", true);
	}

	/**
	 * Updates four fields and persists the same four keys, leaving the token keys to saveUserInfo;
	 * logintype is stored as its decimal string, so 2 becomes "2".
	 */
	public void saveCheckPayInfo(String checkPayUrl, int logintype,
			String strAmt, String orderno) {
		this.checkPayUrl = checkPayUrl;
		this.pay_logintype = "" + logintype;
		this.pay_amt = strAmt;
		this.pay_orderno = orderno;
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getMainActivity());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("checkPayUrl", checkPayUrl);
		editor.putString("pay_logintype", "" + logintype);
		editor.putString("pay_amt", strAmt);
		editor.putString("pay_orderno", orderno);

		editor.commit();
		editor.apply();
	}

	/**
	 * Called from OnLoginNotify on flag 0; writes the five token values to both fields and
	 * preferences so that loadCheckPayInfo restores them on the next initSDK.
	 */
	private void saveUserInfo(String pay_payToken, String pay_accessToken,
			String pay_openid, String pay_pf, String pay_pfkey) {
		this.pay_payToken = pay_payToken;
		this.pay_accessToken = pay_accessToken;
		this.pay_openid = pay_openid;
		this.pay_pf = pay_pf;
		this.pay_pfkey = pay_pfkey;
		Log.e("SDKManager", "this.pay_openid___" + pay_openid);
		Log.e("SDKManager", "this.pay_pf___" + pay_pf);
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getMainActivity());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("pay_payToken", pay_payToken);
		editor.putString("pay_accessToken", pay_accessToken);
		editor.putString("pay_openid", pay_openid);
		editor.putString("pay_pf", pay_pf);
		editor.putString("pay_pfkey", pay_pfkey);
		editor.commit();
		editor.apply();
	}

}
