/*
 * Static helpers that turn payment codes into display text or numeric codes, switch views between
 * enabled, visible and empty or error states, mask phone numbers and start a WeChat login request.
 * The methods share no state; each reads only its arguments, app resources or the application's
 * WeChat API. The two enum-to-int mappings give opposite numbers for the same method, so callers
 * must pick the one that matches the target request.
 */
package com.torbevo.blbs.base;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbevo.blbs.R;
import com.torbevo.blbs.application.BLApplication;
import com.torbevo.blbs.constant.AppCons;
import com.torbevo.blbs.utils.StringUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class AppMode {

    /**
     * 支付/ 退款 方式
     */
    public static String getPayStrByType(Context context, AppCons.PaymentMethod payType) {
        // A null or unlisted method falls through to formatString(null), the same fallback the int
        // overload uses.
        if (payType != null) {
            switch (payType) {
                case WECHAT:
                    return context.getString(R.string.wechat);
                case ALIPAY:
                    return context.getString(R.string.alipay);
            }
        }
        return StringUtils.formatString(null);
    }

    public static String getPayStrByType(Context context, int payType) {
        // Integer codes run 0 money, 1 bank card, 2 Alipay and 3 WeChat. Any other value, such as
        // -1 or 4, takes the fallback.
        switch (payType) {
            case 0:
                return context.getString(R.string.money);
            case 1:
                return context.getString(R.string.bankcard);
            case 2:
                return context.getString(R.string.alipay);
            case 3:
                return context.getString(R.string.wechat);
        }
        return StringUtils.formatString(null);
    }

    public static int getPayIntByType(AppCons.PaymentMethod payType) {
        if (payType != null) {
            switch (payType) {
                case WECHAT:
                    return 1;
                case ALIPAY:
                    return 2;
            }
        }
        return 0;
    }

    /**
     * 动态更改view 不可点击
     */
    public static void setViewEnable(View view, boolean isEnable) {
        if (view != null) {
            view.setEnabled(isEnable);
            // The background swaps between the two rounded shape drawables in step with the
            // enabled flag, so callers need not restyle the view.
            view.setBackgroundResource(isEnable ? R.drawable.shape_yellow_radius_2d5
                    : R.drawable.shape_gray_radius_2d5);
        }
    }

    public static void setVisibility(View view, boolean visible) {
        // GONE also frees the view's layout space. Unlike setViewEnable, this method does not
        // check view for null.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void setRequestViewStatus(Context context, View rltContainer, TextView tvNoData, ImageView ivStatus, int status) {
        // Does nothing unless all three views are given. Status 0 hides the container, 2 shows the
        // no-network text and image, and 1 or any other value shows the no-data pair.
        if (rltContainer != null && tvNoData != null && ivStatus != null) {
            switch (status) {
                case 0:
                    rltContainer.setVisibility(View.GONE);
                    break;
                case 1:
                    rltContainer.setVisibility(View.VISIBLE);
                    tvNoData.setText(context.getString(R.string.base_no_data));
                    ivStatus.setImageResource(R.mipmap.base_no_data);
                    break;
                case 2:
                    rltContainer.setVisibility(View.VISIBLE);
                    tvNoData.setText(context.getString(R.string.base_no_network));
                    ivStatus.setImageResource(R.mipmap.base_err_network);
                    break;
                default:
                    rltContainer.setVisibility(View.VISIBLE);
                    tvNoData.setText(context.getString(R.string.base_no_data));
                    ivStatus.setImageResource(R.mipmap.base_no_data);
                    break;

            }
        }
    }

    /**
     * 时间戳 ：精确到秒
     */
    public static long getTimeStamp() {
        // Integer division drops the milliseconds; for example, 12345 ms becomes 12.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 获取中间加 **** 的手机号
     */
    public static String getPhoneStr(String tel) {
        // Masks the middle four digits of each run of eleven digits, so 12345678901 becomes
        // 123****8901. Text with no such run comes back unchanged, and tel must not be null.
        return tel.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }

    /**
     * 打开微信登陆
     */
    public static boolean startWechatLogin(Context context) {
        // Returns true only when the client is installed and the application holds a WeChat API.
        // The result of sendReq itself is not checked.
        if (AppHelp.isWxAppInstalled(context)) {
            SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo asks for user-profile authorization. The state string travels with
            // the request and comes back in the response.
            req.scope = "snsapi_userinfo";
            req.state = "skit_wx_userinfo";
            if (BLApplication.Companion.getWechatApi() != null) {
                BLApplication.Companion.getWechatApi().sendReq(req);  // 向微信拉起微信登陆请求
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * 判断是否使用过支付密码
     */
    public static boolean isUsedPayPsd(int useAuth) {
        // Only the value 1 counts as used; 0, 2 or any other value gives false.
        return useAuth == 1 ? true : false;
    }

    /**
     * The reverse of getPayIntByType: WECHAT gives 2, ALIPAY gives 1, and null or any other
     * constant gives 0.
     */
    public static int getBindPaymentMethodIntType(AppCons.PaymentMethod payType) {
        if (payType != null) {
            switch (payType) {
                case WECHAT:
                    return 2;
                case ALIPAY:
                    return 1;
            }
        }
        return 0;
    }

}
