/*
 * Login and input helpers. login posts the username with the MD5 of the password. A "1" reply
 * saves the token, login state, login type and username, plus the password for that type alone,
 * then reports through LoginCallBack. The regex checks and the eye toggle are used by the
 * registration and reset screens.
 */
package com.selvino.mobileir.mobileirparts.login.utils;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;

import com.selvino.mobileir.mobileirparts.Constants;
import com.selvino.mobileir.mobileirparts.MainApp;
import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.manager.AppSettingsManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONObject;

import java.util.regex.Pattern;

import okhttp3.Call;

/**
 * 登录：手机号或邮箱登录，保存 token、登录状态、登录方式和账号密码
 */
public class LoginHelper {
    public static final String LOGIN_TYPE_PHONE = "phone";
    public static final String LOGIN_TYPE_EMAIL = "email";

    /**
     * Eleven digits: a 1, then 3–9, then nine more; a number whose second digit is 0, 1 or 2
     * fails.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public interface LoginCallBack {
        void loginUserPhoneNotRegiste();

        void loginUserEmailNotRegiste();

        void loginUserNamePwdFailed();

        void loginSuccFull();
    }

    /**
     * Both entry points share login; the type only chooses the saved keys and which not-registered
     * callback runs.
     */
    public static void loginByPhone(String phone, String password, LoginCallBack callBack) {
        login(phone, password, LOGIN_TYPE_PHONE, callBack);
    }

    public static void loginByEmail(String email, String password, LoginCallBack callBack) {
        login(email, password, LOGIN_TYPE_EMAIL, callBack);
    }

    // success: "1" 登录成功（带 token），"2" 账号未注册，其他为密码错误
    private static void login(final String username, final String password, final String type,
                              final LoginCallBack callBack) {
        OkHttpUtils.post()
                .url(Constants.SERVER_URL + "/v1/user/login")
                .addParams("username", username)
                .addParams("password", MD5Utils.md5(password))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Both stay empty if parsing fails; a reply that is not JSON then falls to
                        // the last branch and reports a wrong name or password.
                        String success = "";
                        String token = "";
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            success = jsonObject.getString("success");
                            // optString gives an empty string for a missing token, so a "1" reply
                            // without one stores an empty token.
                            token = jsonObject.optString("token");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if ("1".equals(success)) {
                            // The application context, so saving does not depend on the calling
                            // screen.
                            Context context = MainApp.getContext();
                            SharePreferenceUtil.setToken(context, token);
                            SharePreferenceUtil.setRegisterState(context, true);
                            SharePreferenceUtil.setLoginType(context, type);
                            SharePreferenceUtil.setCurrentUserName(context, username);
                            boolean phone = LOGIN_TYPE_PHONE.equals(type);
                            // 只保留本次登录账号的密码，网络恢复时用它重新登录
                            SharePreferenceUtil.setLoginPhonePassword(context, phone ? password : "");
                            // For an email login with password "pw123456", the email password
                            // becomes "pw123456" and the phone password becomes empty.
                            SharePreferenceUtil.setLoginEmailPassword(context, phone ? "" : password);
                            if (phone) {
                                SharePreferenceUtil.setLoginPhone(context, username);
                            } else {
                                SharePreferenceUtil.setLoginEmail(context, username);
                            }
                            // Called only after every value is saved, so the caller can read the
                            // new session at once.
                            callBack.loginSuccFull();
                        } else if ("2".equals(success)) {
                            if (LOGIN_TYPE_PHONE.equals(type)) {
                                callBack.loginUserPhoneNotRegiste();
                            } else {
                                callBack.loginUserEmailNotRegiste();
                            }
                        } else {
                            callBack.loginUserNamePwdFailed();
                        }
                    }
                });
    }

    // 应用语言为中文（语言设置 1 为英文，其他为中文）
    public static boolean isZh(Context context) {
        return AppSettingsManager.Companion.getLanguageIndex(context) != 1;
    }

    public static boolean isEmail(String email) {
        // A null returns false before any matching.
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    // 注册时判断手机号
    public static boolean judgePhoneNums(String phoneNums) {
        return isMobileNO(phoneNums);
    }

    // 密码显示/隐藏切换
    public static void setPasswordEye(EditText editText, ImageView eye) {
        // Any other method, or none at all, counts as visible, so the field is masked.
        if (editText.getTransformationMethod() instanceof PasswordTransformationMethod) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            eye.setBackgroundResource(R.drawable.login_visible);
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            eye.setBackgroundResource(R.drawable.login_invisible);
        }
        // Moves the cursor to the end, since changing the transformation method can move it.
        editText.setSelection(editText.getText().length());
    }
}
