package com.att.eds.digitallocker.bsca.model;

/**
 * Corresponds to UserInfoType object defined in an API JSON: the new account that a registration
 * request asks for, with the answer to the captcha it was shown.
 */
public class UserInfo {

    String userId;
    String emailAddress;
    String password;
    boolean attId;
    String captchaId;
    String captchaPhrase;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAttId(boolean attId) {
        this.attId = attId;
    }

    public void setCaptchaId(String captchaId) {
        this.captchaId = captchaId;
    }

    public void setCaptchaPhrase(String captchaPhrase) {
        this.captchaPhrase = captchaPhrase;
    }
}
