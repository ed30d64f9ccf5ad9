/*
 * Connects the game's SDK command keys to Tencent YSDK login, account switching and payment, and
 * reports each result through the base class's request listener. Key 5 stores the login URL and
 * then either shows a QQ/WX chooser or reuses the cached TencentSDK.relationRet. Both paths end in
 * doGetAuth, which posts signed JSON and returns the server's account and password. Key 2 takes
 * one of two routes: an order at ExURL2 followed by buyGoods, or a balance query at ExURL3
 * followed by recharge or a direct deduction, which then ends in sendToServer retrying
 * verification at ExURL1. NeedLoginFlag, isGetCallBack and checkTime carry state across these
 * asynchronous callbacks, and TencentSDK holds the tokens, the platform and the pending pay info.
 */
package com.brivelor.ysdk;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorviLor.custom.toast.T;
import com.lorviLor.sdk.SDKManager;
import com.lorviLor.sdk.SDKSup;
import com.lorviLor.sdk.bean.SDKBean;
import com.lorviLor.sdk.bean.SDKPayBean;
import com.lorviLor.sdk.bean.SDKRequestBean;
import com.lorviLor.sdk.callCommand.CallSDKCommandBase;
import com.lorviLor.sdk.tools.Rsa;
import com.lorviLor.sdk.tools.UtilTools;
import com.albemex.logan.LoganManager;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserRelationRet;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Command handler bound to a TencentSDK instance. Its fields are read and written by SDK, dialog
 * and HTTP callbacks that arrive later, so one instance has to live through a whole login or
 * payment for that state to stay consistent.
 */
public class YsdkCallComd extends CallSDKCommandBase {
    /**
     * Set only by a key 5 request and cleared by AutoLogin on its first run. A later call to
     * AutoLogin made without a new key 5 request is logged and ignored.
     */
    private boolean NeedLoginFlag = false;
    /**
     * Taken from the "loginUrlPath" param of the key 5 request. doGetAuth reads it, and when it is
     * null or empty doGetAuth only logs and shows a toast, with no HTTP request.
     */
    private String login_url = "";

    public YsdkCallComd(SDKSup sdk) {
        super(sdk);
    }

    /**
     * Casts the base class SDK to TencentSDK. This throws ClassCastException if the command was
     * built with a different SDKSup.
     */
    private TencentSDK getSDKYsdk() {
        return (TencentSDK) getSdk();
    }

    @Override
    public boolean exeSDKFun(int key, SDKBean sdkBean) {
        switch (key) {
            //发起支付
            case 2:
                // Key 2 requires the bean to be an SDKPayBean; any other SDKBean type throws
                // ClassCastException on this cast.
                onPay((SDKPayBean) sdkBean);
                break;
            case 7:  // 切换账号
                onSwitchAccount();
                break;
            case 5://显示Sdk登陆界面
                NeedLoginFlag = true;
                // Stored before either login path starts, because both the chooser buttons and
                // AutoLogin lead to doGetAuth, which reads login_url.
                login_url = sdkBean.getParam().get("loginUrlPath");
                // On the first login only, agreeYsxyInitSdk runs and "isFirstLogin" is written as
                // false to the default SharedPreferences.
                if (getSDKYsdk().isFirstLogin()) {
                    getSDKYsdk().agreeYsxyInitSdk();

                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getMainActivity()).edit();
                    editor.putBoolean("isFirstLogin", false);
                    editor.commit();
                    editor.apply();
                }


                // A null cached relation means no known YSDK user, so the chooser dialog opens.
                // Otherwise the cached result goes straight to AutoLogin with no user interaction.
                if (TencentSDK.relationRet == null) {
                    TencentSDK.isShowLoginView = true;
                    LoganManager.logan("sdkName:" + getSdkName() + "___type:发起sdk登录", 1);
                    doLogin();//打开腾讯登录框
                } else {
                    LoganManager.logan("sdkName:" + getSdkName() + "___type:发起sdk自动登录", 1);
                    AutoLogin(TencentSDK.relationRet);//走自动登录流程
                }
                break;
        }

        return true;
    }

    /**
     * 切换帐号
     */
    private void onSwitchAccount() {
        // Built on the SDKManager main activity. setCancelable(false) leaves the single button as
        // the only way out, and that button logs out and restarts the process.
        AlertDialog.Builder builder = new AlertDialog.Builder(SDKManager.getInstance().getMainActivity());
        builder.setTitle("注销成功");
        builder.setMessage("点击确定后，将重新登录游戏！");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int t) {
                dialog.dismiss();
                // The stored "platform" is reset to 0 and YSDK logs out before the listener's
                // onSuccess, so the caller hears of success before the process is killed below.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getMainActivity()).edit();
                editor.putInt("platform", 0);
                editor.commit();
                editor.apply();
                YSDKApi.logout();
                getReqListener().onSuccess();

                // Restart sequence: the launch intent is wrapped in a one-shot PendingIntent and
                // an RTC alarm is set 600 ms ahead. System.exit(0) then ends the process, and the
                // alarm relaunches the app.
                Intent intent = getMainActivity().getPackageManager().getLaunchIntentForPackage(getMainActivity().getPackageName());
                PendingIntent restartIntent = PendingIntent.getActivity(SDKManager.getInstance().getMainApplication(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                AlarmManager mgr = (AlarmManager) getMainActivity().getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 600, restartIntent);
                System.exit(0);
            }
        });
        builder.create().show();
    }

    /**
     * Does nothing while checkDialog is still null, that is before doLogin has run.
     */
    public void closeLoginView() {
        if (checkDialog != null) {
            checkDialog.dismiss();
        }
    }


    ////sdk登陆///////
    private Dialog checkDialog = null;

    private void doLogin() {
        // Registers this instance with TencentSDK under the key "login" before the chooser opens.
        getSDKYsdk().regCallCommd("login", this);

        checkDialog = new Dialog(getMainActivity(), R.style.CheckDialogStyle);
        checkDialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getMainActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.check_dialog, null);
        // The dialog content fills the screen. The views inside are placed by setParams in design
        // units for a 1280-wide layout.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
        checkDialog.addContentView(layout, layoutParams);
        ImageView bg = layout.findViewById(R.id.bg);
        final ImageView btn_qq = layout.findViewById(R.id.btn_qq);
        final ImageView btn_wx = layout.findViewById(R.id.btn_wx);
        ImageView btn_close = layout.findViewById(R.id.btn_close);
        // Design units: background 657x365, QQ and WX buttons 185x205 with left margins of -130
        // and 130, close button 65x65 at (300, -140). setParams scales each of these by the screen
        // width divided by 1280.
        setParams(bg, 657f, 365f, 0f, 0f);
        setParams(btn_qq, 185f, 205f, -130f, 45f);
        setParams(btn_wx, 185f, 205f, 130f, 45f);
        setParams(btn_close, 65f, 65f, 300f, -140f);


        btn_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each login button dismisses the chooser first. YSDKApi.login then starts the
                // platform login, and its result comes back through the YSDK callbacks, not
                // through this listener.
                checkDialog.dismiss();
                LoganManager.logan("sdkName:" + getSdkName() + "___type:发起sdk登录，QQ登录", 1);
                YSDKApi.login(ePlatform.QQ);
            }
        });

        btn_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkDialog.dismiss();
                LoganManager.logan("sdkName:" + getSdkName() + "___type:发起sdk登录，微信登录", 1);
                YSDKApi.login(ePlatform.WX);
            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the chooser starts no login and reports onCancel(0) to the caller.
                checkDialog.dismiss();
                LoganManager.logan("sdkName:" + getSdkName() + "___type:发起sdk登录，关闭登录选择框", 1);
                getReqListener().onCancel(0);
            }
        });


        checkDialog.setContentView(layout);
        checkDialog.show();
    }


    // 尺寸与边距按 1280 宽度等比缩放
    private void setParams(ImageView view, float w, float h, float left, float top) {
        // Uses only the display width, so heights and top margins are also scaled by width and the
        // design aspect ratio is kept. On a 1920 px wide screen rate is 1.5, so 185x205 becomes
        // 277x307 after the int cast and a left of -130 becomes -195.
        int dw = getMainActivity().getWindowManager().getDefaultDisplay().getWidth();

        float rate = dw / 1280f;
        // The view's layout params must be FrameLayout.LayoutParams, otherwise this cast throws
        // ClassCastException.
        FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) view.getLayoutParams();
        l.width = (int) (w * rate);
        l.height = (int) (h * rate);
        l.setMargins((int) (left * rate), (int) (top * rate), 0, 0);
        view.setLayoutParams(l);
    }


    /**
     * Public entry point, called here with the cached relation. Checking and then clearing
     * NeedLoginFlag makes sure a single key 5 request posts the auth at most once.
     */
    public void AutoLogin(UserRelationRet userRelationRet) {
        if (!NeedLoginFlag) {
            LoganManager.logan("sdkName:" + getSdkName() + "___type:自动登录中，NeedLoginFlag标志取消登录", 1);
            return;
        }
        NeedLoginFlag = false;
        // firstElement throws NoSuchElementException if the persons vector is empty.
        PersonInfo person = userRelationRet.persons.firstElement();
        StringBuilder sb = new StringBuilder();
        sb.append("UserInfoResponse json: \n");
        sb.append("nick_name: " + person.nickName + "\n");
        sb.append("open_id: " + person.openId + "\n");
        sb.append("userId: " + person.userId + "\n");
        sb.append("gender: " + person.gender + "\n");
        sb.append("picture_small: " + person.pictureSmall + "\n");
        sb.append("picture_middle: " + person.pictureMiddle + "\n");
        sb.append("picture_large: " + person.pictureLarge + "\n");
        sb.append("provice: " + person.province + "\n");
        sb.append("city: " + person.city + "\n");
        sb.append("country: " + person.country + "\n");
        LoganManager.logan("sdkName:" + getSdkName() + "___type:自动登录数据整理完成", 1);
        // Only the first person is passed on. doGetAuth builds its request from TencentSDK
        // getters, not from this object's fields.
        doGetAuth(person);

    }


    //登陆接口，通信
    private void doGetAuth(PersonInfo userRsp) {
        // The anti-addiction start call runs before the URL check, so it runs even when no request
        // is sent.
        YSDKApi.setAntiAddictGameStart();

        LoganManager.logan("sdkName:" + getSdkName() + "___type:获取登陆参数成功，发起网站通信", 1);

        if (login_url != null && !login_url.equals("")) {

            List<NameValuePair> dataList = new ArrayList<>();
            if (TencentSDK.isSandbox()) {//如果是沙箱模式，增加标识符参数
                dataList.add(new BasicNameValuePair("envtype", "sandbox"));
            }
            // Platform 1 sends logintype "1" with getAppid(), and platform 2 sends logintype "2"
            // with the WX appid. Any other platform value sends neither logintype nor appid.
            if (getSDKYsdk().getPlatform() == 1) {
                dataList.add(new BasicNameValuePair("logintype", "1"));
                dataList.add(new BasicNameValuePair("appid", getAppid()));
            } else if (getSDKYsdk().getPlatform() == 2) {
                dataList.add(new BasicNameValuePair("logintype", "2"));
                dataList.add(new BasicNameValuePair("appid", getSDKYsdk().getWx_appid()));
            }
            dataList.add(new BasicNameValuePair("openid", getSDKYsdk().getPay_openid()));
            // The login request uses the access token as openkey on both platforms. The payment
            // requests use the pay token for platform 1 instead.
            dataList.add(new BasicNameValuePair("openkey", getSDKYsdk().getPay_accessToken()));

            // Whole seconds since the epoch as an int string; for example, 12345678 ms becomes
            // "12345".
            String Timestamp = Integer.toString((int) (System.currentTimeMillis() / 1000));
            dataList.add(new BasicNameValuePair("Timestamp", Timestamp));//时间戳
            dataList.add(new BasicNameValuePair("ChannelCode", UtilTools.getChannelCode()));//渠道码
            dataList.add(new BasicNameValuePair("Idfa", UtilTools.getIMEI()));

            // The signature covers only the timestamp and the getWebServerMd5 value, not the other
            // fields. For Timestamp "12345" the hashed input is "Timestamp=12345" followed by that
            // value, and the server has to rebuild the same concatenation.
            String clientSign = "Timestamp=" + Timestamp + getWebServerMd5();
            clientSign = Rsa.getMD5(clientSign);


            // Keys go in the order of dataList, and a repeated name would overwrite the earlier
            // value. A JSONException is only printed, so the body is still sent with whatever
            // fields were added before the failure.
            JSONObject entity = new JSONObject();
            try {
                for (NameValuePair valuePair : dataList) {
                    entity.put(valuePair.getName(), valuePair.getValue());
                }
                entity.put("ClientSign", clientSign);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String entity_ = entity.toString();

            Log.d("SDKManager", "doauth URL is:" + login_url);
            Log.d("SDKManager", "doGetAuth entity_ length is:" + entity_.length());


            UtilTools.sendHttpRequestPost(getMainActivity(), login_url, entity_, "请求服务器，获取鉴权中..", new UtilTools.HttpResponseCallback() {
                @Override
                public void success(byte[] data) {
                    // Decoded with the platform default charset.
                    final String reqData = new String(data);
                    Log.d("SDKManager", "reqData length is:" + reqData.length());

                    try {
                        JSONObject json = new JSONObject(reqData);
                        final int code = json.getInt("code");//结果代码
                        // Code 1 requires "account", "pwd" and "isReg". If any one is missing, a
                        // JSONException goes to the catch below, which logs out and reports
                        // onFailed(0).
                        if (code == 1) {
                            LoganManager.logan("sdkName:" + getSdkName() + "___type:登陆通信成功", 1);

                            String account = json.getString("account");
                            String pwd = json.getString("pwd");
                            boolean isReg = json.getBoolean("isReg");
                            SDKRequestBean mscls = new SDKRequestBean();
                            mscls.setUserName(account);
                            mscls.setUserPw(pwd);

                            HashMap<String, String> datamap = new HashMap<String, String>();
                            // isNewUser is the string "true" or "false", and loginData passes the
                            // whole raw response on to the caller.
                            datamap.put("isNewUser", Boolean.toString(isReg));
                            datamap.put("loginData", reqData);
                            mscls.setParam(datamap);
                            getReqListener().onSuccess(mscls);

                        } else {
                            String msg = json.getString("msg");
                            // showLogin clears the YSDK session and the cached relation, so the
                            // next key 5 request opens the chooser instead of auto-login.
                            showLogin(msg);

                            LoganManager.logan("sdkName:" + getSdkName() + "___type:登陆通信失败，reqData：" + reqData, 1);
                            getReqListener().onFailed(0);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showLogin("登录参数异常！");

                        LoganManager.logan("sdkName:" + getSdkName() + "___type:登陆通信失败，返回参数异常，reqData：" + reqData, 1);
                        getReqListener().onFailed(0);
                    }
                }

                @Override
                public void failed(int data) {
                    // A network failure passes the HTTP error code to onFailed, while server and
                    // parse failures pass 0.
                    showLogin("网络异常，请重新登录！");

                    LoganManager.logan("sdkName:" + getSdkName() + "___type:登陆通信失败，网络异常，errorcode：" + data, 1);
                    getReqListener().onFailed(data);
                }
            });
        } else {
            // In this branch the request listener receives neither success nor failure.
            LoganManager.logan("sdkName:" + getSdkName() + "___type:未配置服务器请求地址！", 1);

            Toast.makeText(getMainActivity(), "未配置服务器请求地址！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Resets both the YSDK session and TencentSDK.relationRet, then shows msg as a long toast.
     */
    private void showLogin(String msg) {
        YSDKApi.logout();
        TencentSDK.relationRet = null;
        Toast.makeText(getMainActivity(), msg, Toast.LENGTH_LONG).show();
    }


    //***********发起支付，支付回调代码 *****************

    private void onPay(SDKPayBean paybean) {
        // getIS_NET_PAY chooses the recharge-balance flow (ExURL3, then ExURL1 verification) or
        // the direct order flow (ExURL2, then buyGoods).
        if (getSDKYsdk().getIS_NET_PAY()) {
            onStartNetPay(paybean);
        } else {
            onCreateYsdkOrder(paybean);
        }
    }


    private void onCreateYsdkOrder(SDKPayBean paybean) {
        // ExURL2 is the order endpoint for the direct flow. A null or empty value only logs and
        // shows a toast, and the listener is not called.
        String ordURL_ = paybean.getChannelInfo().getExURL2();
        if (ordURL_ != null && !ordURL_.equals("")) {
            LoganManager.logan("sdkName:" + getSdkName() + "___单机版type:开始发起订单", 1);

            List<NameValuePair> dataList = new ArrayList<>();
            if (TencentSDK.isSandbox()) {//如果是沙箱模式，增加标识符参数
                dataList.add(new BasicNameValuePair("envtype", "sandbox"));
            }

            dataList.add(new BasicNameValuePair("appid", getAppid()));

            // Platform 1 sends logintype "1" with the pay token, and platform 2 sends logintype
            // "2" with the access token. For any other value the two tokens are compared: equal
            // tokens give logintype "2" with the access token, different tokens give "1" with the
            // pay token. onStartNetPay uses the same rule, and sendToServer uses it for openkey
            // only.
            if (getSDKYsdk().getPlatform() == 1) {
                dataList.add(new BasicNameValuePair("logintype", "1"));
                dataList.add(new BasicNameValuePair("openkey", getSDKYsdk().getPay_payToken()));
            } else if (getSDKYsdk().getPlatform() == 2) {
                dataList.add(new BasicNameValuePair("logintype", "2"));
                dataList.add(new BasicNameValuePair("openkey", getSDKYsdk().getPay_accessToken()));
            } else {
                if (getSDKYsdk().getPay_payToken().equals(getSDKYsdk().getPay_accessToken())) {//微信/QQ模式
                    dataList.add(new BasicNameValuePair("logintype", "2"));
                    dataList.add(new BasicNameValuePair("openkey", getSDKYsdk().getPay_accessToken()));
                } else {//QQ模式
                    dataList.add(new BasicNameValuePair("logintype", "1"));
                    dataList.add(new BasicNameValuePair("openkey", getSDKYsdk().getPay_payToken()));
                }
            }

            dataList.add(new BasicNameValuePair("openid", getSDKYsdk().getPay_openid()));
            dataList.add(new BasicNameValuePair("pf", getSDKYsdk().getPay_pf()));
            dataList.add(new BasicNameValuePair("pfkey", getSDKYsdk().getPay_pfkey()));

            String goodsname = "";
            try {
                // The goods name is URL-encoded as UTF-8. If encoding throws, it stays "", and
                // goodsmeta becomes "*" followed by the goods ID.
                goodsname = URLEncoder.encode(paybean.getGoodsname(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // payitem joins goods ID, money divided by 10 and a quantity of 1 with "*". amt below
            // uses the same division.
            dataList.add(new BasicNameValuePair("payitem", paybean.getGoodsID() + "*" + paybean.getMoney() / 10 + "*1"));
            dataList.add(new BasicNameValuePair("goodsmeta", goodsname + "*" + paybean.getGoodsID()));
            dataList.add(new BasicNameValuePair("goodsurl", ""));//图标链接

            dataList.add(new BasicNameValuePair("zoneid", "1"));
            // Layout channel|appid|NewNotify|orderno|money|. doPay, doNetPay and sendToServer
            // rebuild the same string, so every step carries the same order reference.
            dataList.add(new BasicNameValuePair("app_metadata", UtilTools.getChannelCode() + "|" + getAppid() + "|NewNotify|" + paybean.getOrderno() + "|" + paybean.getMoney() + "|"));

            dataList.add(new BasicNameValuePair("amt", paybean.getMoney() / 10 + ""));//充值金额

            String Timestamp = Integer.toString((int) (System.currentTimeMillis() / 1000));
            dataList.add(new BasicNameValuePair("Timestamp", Timestamp));//时间戳
            dataList.add(new BasicNameValuePair("ChannelCode", UtilTools.getChannelCode()));//渠道码
            dataList.add(new BasicNameValuePair("Idfa", UtilTools.getIMEI()));

            String clientSign = "Timestamp=" + Timestamp + getWebServerMd5();
            clientSign = Rsa.getMD5(clientSign);


            JSONObject entity = new JSONObject();
            try {
                for (NameValuePair valuePair : dataList) {
                    entity.put(valuePair.getName(), valuePair.getValue());
                }
                entity.put("ClientSign", clientSign);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String entity_ = entity.toString();
            Log.d("SDKManager", "onCreateYsdkOrder entity_ length is:" + entity_.length());

            UtilTools.sendHttpRequestPost(getMainActivity(), ordURL_, entity_, "正在下单中..", new UtilTools.HttpResponseCallback() {
                @Override
                public void success(byte[] data) {
                    // An empty body is only logged; the listener receives no callback in this
                    // case.
                    if (data == null || data.length == 0) {
                        LoganManager.logan("sdkName:" + getSdkName() + "___单机版type:下单失败", 1);
                        Log.e("SDKManager", "onCreateYsdkOrder failed.. data = 0");
                    } else {
                        final String jsonStr_ = new String(data);
                        try {
                            JSONObject json = new JSONObject(jsonStr_);
                            final int code = json.getInt("code");//结果代码
                            // Code -17 means the login has expired: a dialog asks the user to
                            // restart and onFailed follows. Code 1 passes url_params to doPay, and
                            // any other code shows an error toast and reports onFailed.
                            if (code == -17) {

                                LoganManager.logan("sdkName:" + getSdkName() + "___单机版type:下单失败，用户登录状态过期，jsonStr_：" + jsonStr_, 1);

                                getSDKYsdk().showDialog("提示", "您当前的应用宝账号登陆状态已过期，请重启游戏后再尝试购买！", false);
                                getReqListener().onFailed(0);
                            } else if (code == 1) {
                                String url_params = json.getString("url_params");

                                LoganManager.logan("sdkName:" + getSdkName() + "___单机版type:下单成功", 1);

                                doPay(paybean, url_params);
                            } else {

                                LoganManager.logan("sdkName:" + getSdkName() + "___单机版type:下单失败，服务器返回异常，jsonStr_：" + jsonStr_, 1);

                                T.showAnimErrorToast(getMainActivity(), "下单失败！服务器返回异常");
                                getReqListener().onFailed(0);
                            }
                        } catch (JSONException e) {

                            LoganManager.logan("sdkName:" + getSdkName() + "___单机版type:下单失败，服务器返回异常，jsonStr_：" + jsonStr_, 1);

                            T.showAnimErrorToast(getMainActivity(), "下单失败！服务器返回异常");
                            getReqListener().onFailed(0);
                        }
                    }
                }

                @Override
                public void failed(int errorCode) {

                    LoganManager.logan("sdkName:" + getSdkName() + "___单机版type:下单失败，errorCode：" + errorCode, 1);

                    T.showAnimErrorToast(getMainActivity(), "下单失败！");
                    // A network failure of the order request reports onCancel, not onFailed.
                    getReqListener().onCancel(0);
                }
            });

        } else {
            LoganManager.logan("sdkName:" + getSdkName() + "___单机版type:未配置服务器请求地址，onCreateYsdkOrder", 1);

            Toast.makeText(getMainActivity(), "未配置服务器请求地址！", Toast.LENGTH_LONG).show();

        }
    }

    private void doPay(final SDKPayBean paybean, final String url_params) {
        LoganManager.logan("sdkName:" + getSdkName() + "___单机版type:开始调起支付", 1);

        // The gold drawable is PNG-encoded and passed to the SDK as the item picture bytes. PNG is
        // lossless, so the quality value of 100 has no effect.
        Bitmap bmp = BitmapFactory.decodeResource(getMainActivity().getResources(), R.drawable.gold);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        String zoneid = "1";
        byte[] picData = baos.toByteArray();
        // Built in the same layout as app_metadata in the order request.
        String appmeta = UtilTools.getChannelCode() + "|" + getAppid() + "|NewNotify|" + paybean.getOrderno() + "|" + paybean.getMoney() + "|";

        YSDKApi.buyGoods(zoneid, url_params, picData, appmeta, new PayListener() {
            @Override
            public void OnPayNotify(PayRet payRet) {
                Log.e("SDKManager", "PayRet_____" + payRet.toString());
                // With ret 0, payState 0 reports success, 1 reports cancel, and 2 or -1 report
                // failed; any other state makes no listener call. Any nonzero ret reports failed.
                // This flow has no server verification step after success.
                if (payRet.ret == 0) {
                    switch (payRet.payState) {
                        case 0:
                            LoganManager.logan("sdkName:" + getSdkName() + "___单机版type:支付成功回调", 1);
                            getReqListener().onSuccess();
                            break;
                        case 1:
                            LoganManager.logan("sdkName:" + getSdkName() + "___单机版type:支付取消回调", 1);
                            getReqListener().onCancel(0);
                            break;
                        case 2:
                            LoganManager.logan("sdkName:" + getSdkName() + "___单机版type:支付失败回调", 1);
                            getReqListener().onFailed(0);
                            break;
                        case -1:
                            LoganManager.logan("sdkName:" + getSdkName() + "___单机版type:支付未知回调", 1);
                            getReqListener().onFailed(0);
                            break;
                        default:
                            break;
                    }
                } else {
                    LoganManager.logan("sdkName:" + getSdkName() + "___单机版type:支付失败回调", 1);
                    getReqListener().onFailed(0);
                }
            }

        });
    }

    //调用Ysdk网游支付
    private void onStartNetPay(SDKPayBean paybean) {
        // ExURL3 is the balance-query endpoint. ExURL1, read on success, is the verification
        // endpoint used by sendToServer.
        String ordURL_ = paybean.getChannelInfo().getExURL3();//获取充值请求地址
        if (ordURL_ != null && !ordURL_.equals("")) {
            LoganManager.logan("sdkName:" + getSdkName() + "___type:开始发起订单", 1);

            List<NameValuePair> dataList = new ArrayList<>();

            if (getSDKYsdk().getPlatform() == 1) {
                dataList.add(new BasicNameValuePair("logintype", "1"));
                dataList.add(new BasicNameValuePair("openkey", getSDKYsdk().getPay_payToken()));
            } else if (getSDKYsdk().getPlatform() == 2) {
                dataList.add(new BasicNameValuePair("logintype", "2"));
                dataList.add(new BasicNameValuePair("openkey", getSDKYsdk().getPay_accessToken()));
            } else {
                if (getSDKYsdk().getPay_payToken().equals(getSDKYsdk().getPay_accessToken())) {//微信/QQ模式
                    dataList.add(new BasicNameValuePair("logintype", "2"));
                    dataList.add(new BasicNameValuePair("openkey", getSDKYsdk().getPay_accessToken()));
                } else {//QQ模式
                    dataList.add(new BasicNameValuePair("logintype", "1"));
                    dataList.add(new BasicNameValuePair("openkey", getSDKYsdk().getPay_payToken()));
                }

            }

            dataList.add(new BasicNameValuePair("appid", getAppid()));


            dataList.add(new BasicNameValuePair("openid", getSDKYsdk().getPay_openid()));
            dataList.add(new BasicNameValuePair("pf", getSDKYsdk().getPay_pf()));
            dataList.add(new BasicNameValuePair("pfkey", getSDKYsdk().getPay_pfkey()));

            dataList.add(new BasicNameValuePair("zoneid", "1"));


            String Timestamp = Integer.toString((int) (System.currentTimeMillis() / 1000));
            dataList.add(new BasicNameValuePair("Timestamp", Timestamp));//时间戳
            dataList.add(new BasicNameValuePair("ChannelCode", UtilTools.getChannelCode()));//渠道码
            dataList.add(new BasicNameValuePair("Idfa", UtilTools.getIMEI()));

            String clientSign = "Timestamp=" + Timestamp + getWebServerMd5();
            clientSign = Rsa.getMD5(clientSign);


            JSONObject entity = new JSONObject();
            try {
                for (NameValuePair valuePair : dataList) {
                    entity.put(valuePair.getName(), valuePair.getValue());
                }
                entity.put("ClientSign", clientSign);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String entity_ = entity.toString();

            Log.d("SDKManager", "onStartNetPay URL is:" + ordURL_);
            Log.d("SDKManager", "entity_ length is:" + entity_.length());


            UtilTools.sendHttpRequestPost(getMainActivity(), ordURL_, entity_, "查询余额中..", new UtilTools.HttpResponseCallback() {
                @Override
                public void success(byte[] data) {
                    if (data == null || data.length == 0) {

                        LoganManager.logan("sdkName:" + getSdkName() + "___type:下单失败", 1);

                        Log.e("SDKManager", "onCreateYsdkOrder failed.. data = 0");
                    } else {
                        final String jsonStr_ = new String(data);
                        Log.e("SDKManager", "onStartNetPay info___ " + jsonStr_);

                        try {

                            JSONObject json = new JSONObject(jsonStr_);
                            final int code = json.getInt("code");//结果代码
                            if (code == 1) {
                                String ysdk_pay_url = paybean.getChannelInfo().getExURL1();
                                // Saves the verification URL, platform, money and order number in
                                // TencentSDK before branching. sendToServer later reads the amount
                                // and bill number from this stored info, not from the bean.
                                getSDKYsdk().saveCheckPayInfo(ysdk_pay_url, getSDKYsdk().getPlatform(), paybean.getMoney() + "", paybean.getOrderno());
                                String balance = json.getString("balance");

                                // The balance is compared with money divided by 100: for money 600
                                // the threshold is 6, so a balance of "5" leads to a recharge and
                                // "6" or more goes straight to sendToServer to deduct.
                                if (Integer.parseInt(balance) < paybean.getMoney() / 100) {

                                    LoganManager.logan("sdkName:" + getSdkName() + "___type:查询余额成功，金额不足，发起购买", 1);

                                    doNetPay(paybean);
                                } else {

                                    LoganManager.logan("sdkName:" + getSdkName() + "___type:查询余额成功，金额足够，发起扣款", 1);

                                    sendToServer(paybean);
                                }

                            } else {

                                // A non-1 code or an unreadable response does not stop the
                                // payment; it falls back to a new recharge.
                                LoganManager.logan("sdkName:" + getSdkName() + "___type:查询余额失败，服务器返回异常，直接发起新的购买，jsonStr_：" + jsonStr_, 1);

                                T.showAnimErrorToast(getMainActivity(), "余额查询失败，数据异常！");
                                doNetPay(paybean);
                            }
                        } catch (JSONException e) {
                            LoganManager.logan("sdkName:" + getSdkName() + "___type:查询余额失败，服务器返回异常，直接发起新的购买，jsonStr_：" + jsonStr_, 1);

                            T.showAnimErrorToast(getMainActivity(), "余额查询失败，数据异常！");
                            doNetPay(paybean);
                        }
                    }
                }

                @Override
                public void failed(int errorCode) {

                    LoganManager.logan("sdkName:" + getSdkName() + "___type:查询余额失败，网络异常，errorCode：" + errorCode, 1);

                    T.showAnimErrorToast(getMainActivity(), "余额查询失败！");
                    // A network failure of the balance query reports onCancel.
                    getReqListener().onCancel(0);
                }
            });

        } else {

            LoganManager.logan("sdkName:" + getSdkName() + "___type:未配置服务器请求地址！onStartNetPay", 1);

            Toast.makeText(getMainActivity(), "未配置服务器请求地址！", Toast.LENGTH_LONG).show();


        }
    }


    private void doNetPay(final SDKPayBean payBean) {

        // Reset before the recharge so that the 5-minute runnable can tell whether this recharge
        // has had its callback.
        isGetCallBack = false;

        LoganManager.logan("sdkName:" + getSdkName() + "___type:开始调起支付", 1);

        // Uses the same divide-by-100 amount as the balance comparison in onStartNetPay.
        String pay_amt = payBean.getMoney() / 100 + "";

        Bitmap bmp = BitmapFactory.decodeResource(getMainActivity().getResources(), R.drawable.gold);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] picData = baos.toByteArray();


        String app_metadata = UtilTools.getChannelCode() + "|" + getAppid() + "|NewNotify|" + payBean.getOrderno() + "|" + payBean.getMoney() + "|";

        String zoneid = "1";

        //如果5分钟没有收到充值回调，进行主动查询，避免出现充值数据丢失的现象
        final Handler handler1 = new Handler();
        final Runnable runnable1 = new Runnable() {
            @Override
            public void run() {
                if (!isGetCallBack) {
                    LoganManager.logan("sdkName:" + getSdkName() + "___type:5分钟没有收到SDK回调，主动发送查询消息", 1);

                    sendToServer(payBean);
                } else {
                    LoganManager.logan("sdkName:" + getSdkName() + "___type:5分钟没有收到SDK回调，无法发起主动查询", 1);
                }
            }
        };
        handler1.postDelayed(runnable1, 1000 * 60 * 5);
        YSDKApi.recharge(zoneid, pay_amt, false, picData, app_metadata, new PayListener() {
            @Override
            public void OnPayNotify(PayRet payRet) {
                // The first callback sets the flag and removes the timeout, so the timer and the
                // callback do not both start verification for the same recharge.
                isGetCallBack = true;
                handler1.removeCallbacks(runnable1);
                Log.e("SDKManager", "PayRet___" + payRet.toString());
                if (payRet.ret == 0) {
                    switch (payRet.payState) {
                        // Success (0) and unknown (-1) both go to server verification, leaving the
                        // final result to the server. Cancel and failure clear the stored pay info
                        // and report directly.
                        case 0:
                            LoganManager.logan("sdkName:" + getSdkName() + "___type:支付成功回调，发起网站校验", 1);

                            sendToServer(payBean);
                            break;
                        case 1:
                            getSDKYsdk().saveCheckPayInfo("", 0, "", "");
                            LoganManager.logan("sdkName:" + getSdkName() + "___type:支付取消回调", 1);
                            getReqListener().onCancel(0);
                            break;
                        case 2:
                            getSDKYsdk().saveCheckPayInfo("", 0, "", "");
                            LoganManager.logan("sdkName:" + getSdkName() + "___type:支付失败回调", 1);
                            getReqListener().onFailed(0);
                            break;
                        case -1:
                            LoganManager.logan("sdkName:" + getSdkName() + "___type:支付未知回调，发起网站校验", 1);
                            sendToServer(payBean);
                            break;
                        default:
                            break;

                    }
                } else {
                    LoganManager.logan("sdkName:" + getSdkName() + "___type:支付失败回调", 1);
                    getSDKYsdk().saveCheckPayInfo("", 0, "", "");
                    // Only flag 4001 reports onCancel. Flags 3100, 4002 and -1 report onFailed and
                    // return, and any other flag also reaches the onFailed after the switch.
                    switch (payRet.flag) {
                        case 3100:
                            getReqListener().onFailed(0);
                            return;
                        case 4001://用户取消
                            getReqListener().onCancel(0);
                            return;
                        case 4002://支付失败
                            getReqListener().onFailed(0);
                            return;
                        case -1:
                            getReqListener().onFailed(0);
                            return;
                        default:
                            break;
                    }
                    getReqListener().onFailed(0);
                }
            }
        });
    }

    /**
     * Written by doNetPay and by its pay callback, and read by the delayed runnable in doNetPay.
     */
    private boolean isGetCallBack = false;

    /**
     * Counts consecutive failed verification replies across the chained sendToServer calls.
     * Failure 11 pushes it above 10 and the payment is reported failed, so there are at most 11
     * attempts spaced 20 s apart. Network failures do not change the count.
     */
    private int checkTime = 0;

    /**
     * Builds exData_ in the app_metadata layout, with the channel code first, and verifies against
     * ExURL1. A null or empty URL only shows a toast.
     */
    private void sendToServer(SDKPayBean paybean) {
        String exData = "" + getAppid() + "|NewNotify|" + paybean.getOrderno() + "|" + paybean.getMoney() + "|";
        String exData_ = UtilTools.getChannelCode() + "|";
        exData_ += exData;

        String ordURL_ = paybean.getChannelInfo().getExURL1();//获取支付验证地址
        if (ordURL_ != null && !ordURL_.equals("")) {
            sendToServer(ordURL_, exData_);
        } else {
            LoganManager.logan("sdkName:" + getSdkName() + "___type:回调地址异常，sendToServer", 1);

            Toast.makeText(getMainActivity(), "回调地址异常，请重试！", Toast.LENGTH_LONG).show();
        }

    }


    private void sendToServer(final String ordURL_, final String exData_) {
        LoganManager.logan("sdkName:" + getSdkName() + "___type:开始数据通信，sendToServer", 1);

        // The amount comes from the pay info stored in TencentSDK, not from the bean; for example,
        // a stored "600" becomes 6.
        int orderMoney = Integer.parseInt(getSDKYsdk().getPay_amt()) / 100;


        List<NameValuePair> dataList = new ArrayList<>();

        if (getSDKYsdk().getPlatform() == 1) {
            dataList.add(new BasicNameValuePair("openkey", getSDKYsdk().getPay_payToken()));
        } else if (getSDKYsdk().getPlatform() == 2) {
            dataList.add(new BasicNameValuePair("openkey", getSDKYsdk().getPay_accessToken()));
        } else {
            if (getSDKYsdk().getPay_payToken().equals(getSDKYsdk().getPay_accessToken())) {//微信/QQ模式
                dataList.add(new BasicNameValuePair("openkey", getSDKYsdk().getPay_accessToken()));
            } else {//QQ模式
                dataList.add(new BasicNameValuePair("openkey", getSDKYsdk().getPay_payToken()));
            }
        }

        dataList.add(new BasicNameValuePair("appid", getAppid()));
        // logintype comes from the stored TencentSDK value here, while the order requests compute
        // it from the platform and tokens.
        dataList.add(new BasicNameValuePair("logintype", getSDKYsdk().getPay_logintype()));
        dataList.add(new BasicNameValuePair("openid", getSDKYsdk().getPay_openid()));
        dataList.add(new BasicNameValuePair("pf", getSDKYsdk().getPay_pf()));
        dataList.add(new BasicNameValuePair("pfkey", getSDKYsdk().getPay_pfkey()));
        dataList.add(new BasicNameValuePair("zoneid", "1"));
        dataList.add(new BasicNameValuePair("amt", orderMoney + ""));
        // billno is the order number stored by saveCheckPayInfo in onStartNetPay.
        dataList.add(new BasicNameValuePair("billno", getSDKYsdk().getPay_orderno()));


        String Timestamp = Integer.toString((int) (System.currentTimeMillis() / 1000));
        dataList.add(new BasicNameValuePair("Timestamp", Timestamp));//时间戳
        dataList.add(new BasicNameValuePair("ChannelCode", UtilTools.getChannelCode()));//渠道码

        // Each call, including each retry, builds a new timestamp and signature, so a retried
        // request is never sent with an old signature.
        String clientSign = "Timestamp=" + Timestamp + getWebServerMd5();
        clientSign = Rsa.getMD5(clientSign);
        JSONObject entity = new JSONObject();
        try {
            for (NameValuePair valuePair : dataList) {
                entity.put(valuePair.getName(), valuePair.getValue());
            }
            entity.put("ClientSign", clientSign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String entity_ = entity.toString();

        Log.d("SDKManager", "ordURL_ URL is:" + ordURL_);
        Log.d("SDKManager", "entity_ length is:" + entity_.length());


        // This post takes no progress message, unlike the order and balance requests.
        UtilTools.sendHttpRequestPostBack(getMainActivity(), ordURL_, entity_, new UtilTools.HttpResponseCallback() {
            @Override
            public void success(byte[] data) {
                final String reqData = new String(data);
                Log.e("SDKManager", "reqData___" + reqData);
                try {
                    JSONObject json = new JSONObject(reqData);
                    final int code = json.getInt("code");//结果代码
                    if (code == 1) {

                        LoganManager.logan("sdkName:" + getSdkName() + "___type:支付校验通信成功", 1);

                        // Success resets the retry count and clears the stored pay info, so no
                        // verification is left pending.
                        checkTime = 0;
                        getSDKYsdk().saveCheckPayInfo("", 0, "", "");
                        getReqListener().onSuccess();
                    } else {

                        LoganManager.logan("sdkName:" + getSdkName() + "___type:支付校验通信失败，reqData：" + reqData, 1);

                        // A non-1 code and an unreadable reply both count as one failed attempt.
                        checkTime++;
                        if (checkTime > 10) {

                            LoganManager.logan("sdkName:" + getSdkName() + "___type:支付校验通信失败，超过最大查询次数", 1);

                            checkTime = 0;
                            getSDKYsdk().saveCheckPayInfo("", 0, "", "");
                            getReqListener().onFailed(0);
                        } else {
                            // A new Handler on the current Looper reruns the same URL and exData_
                            // after 20000 ms.
                            final Handler handler = new Handler();
                            final Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    sendToServer(ordURL_, exData_);
                                }
                            };
                            handler.postDelayed(runnable, 1000 * 20);
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();

                    LoganManager.logan("sdkName:" + getSdkName() + "___type:支付校验通信失败，reqData：" + reqData, 1);

                    checkTime++;
                    if (checkTime > 10) {

                        LoganManager.logan("sdkName:" + getSdkName() + "___type:支付校验通信失败，超过最大查询次数", 1);

                        checkTime = 0;
                        getSDKYsdk().saveCheckPayInfo("", 0, "", "");
                        getReqListener().onFailed(0);
                    } else {
                        final Handler handler = new Handler();
                        final Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                sendToServer(ordURL_, exData_);
                            }
                        };
                        handler.postDelayed(runnable, 1000 * 20);
                    }
                }
            }

            @Override
            public void failed(int errorCode) {
                LoganManager.logan("sdkName:" + getSdkName() + "___type:支付校验通信失败，网络异常，errorCode：" + errorCode, 1);


                // The dialog offers Retry, which calls again immediately with checkTime unchanged,
                // or Cancel, which only closes it, so the listener is not notified and the stored
                // pay info stays.
                AlertDialog.Builder builder = new AlertDialog.Builder(SDKManager.getInstance().getMainActivity());
                builder.setTitle("订单查询失败");
                builder.setMessage("请确认您的网络状态，并重试！");
                builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int t) {
                        dialog.dismiss();
                        sendToServer(ordURL_, exData_);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int t) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });


    }


}
