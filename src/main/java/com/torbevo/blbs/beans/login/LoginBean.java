/*
 * Login response: BaseBean status plus helperId, token and randomKey inside data.
 */
package com.torbevo.blbs.beans.login;

import com.torbevo.blbs.beans.BaseBean;

public class LoginBean extends BaseBean {

    public DataBean data;

    public static class DataBean {
        public String helperId;
        public String token;
        public String randomKey;
    }
}
