/*
 * A plain Serializable bean for a stored account, written whole to Paper by AccountsUtil. Its
 * getter and setter names mirror the snake-case fields, so Kotlin code reaches them as properties
 * such as ds_user_id.
 */
package com.kp.socialvideodownloader.model;

import java.io.Serializable;

/**
 * A logged-in account: its profile and the session cookies that authorise its requests.
 */
public class InstaUserModel implements Serializable {
    private String username;
    private String image_url;
    private String cookie;
    private String csrftoken;
    private String sessionid;
    private String urlgen;
    /**
     * AccountsUtil stores the account under this value and also uses it to mark the account
     * active. Two accounts with the same value therefore replace each other.
     */
    private String ds_user_id;
    private String mcd;
    private String mid;
    private boolean is_login;

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getImage_url() { return image_url; }
    public void setImage_url(String image_url) { this.image_url = image_url; }
    public String getCookie() { return cookie; }
    public void setCookie(String cookie) { this.cookie = cookie; }
    public String getCsrftoken() { return csrftoken; }
    public void setCsrftoken(String csrftoken) { this.csrftoken = csrftoken; }
    public String getSessionid() { return sessionid; }
    public void setSessionid(String sessionid) { this.sessionid = sessionid; }
    public String getUrlgen() { return urlgen; }
    public void setUrlgen(String urlgen) { this.urlgen = urlgen; }
    public String getDs_user_id() { return ds_user_id; }
    public void setDs_user_id(String ds_user_id) { this.ds_user_id = ds_user_id; }
    public String getMcd() { return mcd; }
    public void setMcd(String mcd) { this.mcd = mcd; }
    public String getMid() { return mid; }
    public void setMid(String mid) { this.mid = mid; }
    /**
     * Named getIs_login rather than isIs_login, so Kotlin sees it as the property is_login, like
     * the other getters.
     */
    public boolean getIs_login() { return is_login; }
    public void setIs_login(boolean is_login) { this.is_login = is_login; }
}
