/*
 * Picks one of three authentication clients by the context's login mode and forwards login, logout
 * and renewal to it. After every forwarded call it copies that client's last status and request id
 * into its own fields, so callers read results from this object. Token and OTP modes go to the
 * token client, PIN mode goes to the PIN client, and any other mode, including a null one, goes to
 * the plain auth client. Logout and renew always use the plain auth client. validateCredential
 * only inspects the stored credential and sets status 100002 on the first check that fails.
 */
package com.belvivik.cmpproxy.ws.client.cmp;

import com.belvivik.cmpcommon.enumeration.CmpAuthMethod;
import com.belvivik.cmpcommon.ws.cmp.params.CmpAuthRequest;
import com.belvivik.cmpproxy.ws.proxy.util.CmpUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.client.CoreUserCredential;
import com.belvivik.coreproxy.ws.client.ServiceClient;
import com.belvivik.coreproxy.ws.client.common.AuthClient;
import com.belvivik.coreproxy.ws.client.common.AuthProvider;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;

public class CmpAuthClient extends ServiceClient implements AuthProvider {

    public static final String NAME = "CMP";
    private AuthClient authClient;
    private CmpTokenClient tokenClient;
    private CmpPinAuthClient pinAuthClient;

    public CmpAuthClient(CoreServiceProxyManager manager) {

        super(manager);
        // All three delegates are built on the same manager passed in here, so they read the same
        // context as this client.
        this.authClient = new AuthClient(manager);
        this.tokenClient = new CmpTokenClient(manager);
        this.pinAuthClient = new CmpPinAuthClient(manager);
    }

    public boolean isTokenLogin() {

        String loginMode = manager.getContext().getLoginMode();
        // OTP mode is routed exactly like token mode.
        return (StringUtil.equal("LOGIN_MODE_CMP_TOKEN", loginMode, true)
                || StringUtil.equal("LOGIN_MODE_CMP_OTP", loginMode, true));
    }

    public boolean isPinLogin() {

        String loginMode = manager.getContext().getLoginMode();
        return StringUtil.equal("LOGIN_MODE_CMP_PIN", loginMode, true);
    }
    @Override
    public boolean login() {

        // Each branch copies status and requestId after the delegate call returns, so they
        // describe the attempt just made rather than an earlier one.
        if (isTokenLogin()) {
            boolean ret = tokenClient.cmpAuth();
            this.status = tokenClient.getLastStatus();
            this.requestId = tokenClient.getRequestId();
            return ret;
        } else if (isPinLogin()) {
            boolean ret = pinAuthClient.login();
            this.status = pinAuthClient.getLastStatus();
            this.requestId = pinAuthClient.getRequestId();
            return ret;
        } else {
            boolean ret = authClient.login();
            this.status = authClient.getLastStatus();
            this.requestId = authClient.getRequestId();
            return ret;
        }
    }

    @Override
    public boolean validateCredential() {

        CoreUserCredential userCredential = getUserCredential();
        if (userCredential == null) {
            // Every failed check uses the same 100002 code, so a caller cannot tell from status
            // alone which check failed.
            this.status = 100002;
            return false;
        }

        CmpAuthRequest cmpCredential = CmpUtil.getCmpCredential(userCredential);
        if (cmpCredential == null) {
            this.status = 100002;
            return false;
        }

        // A token-method credential also needs a non-empty token stored on the user credential.
        if (cmpCredential.getMethod() == CmpAuthMethod.TOKEN && StringUtil.isNullOrEmpty(CmpUtil.getCmpToken(userCredential))) {
            this.status = 100002;
            return false;
        }

        // OTP and PASSWORD both need a positive numeric otp, so 0 or any negative value fails.
        if ((cmpCredential.getMethod() == CmpAuthMethod.OTP || cmpCredential.getMethod() == CmpAuthMethod.PASSWORD) && cmpCredential.getOtp() <= 0L) {
            this.status = 100002;
            return false;
        }

        //validate pin for each CMP auth attempt regardless of login mode
        if (StringUtil.isNullOrEmpty(CmpUtil.getCmpPin(userCredential))) {
            this.status = 100002;
            return false;
        }

        return true;
    }

    @Override
    public boolean logout() {

        // Logout and both renew forms ignore the login mode, even when login went through the
        // token or PIN client.
        boolean ret = authClient.logout();

        this.status = authClient.getLastStatus();
        this.requestId = authClient.getRequestId();

        return ret;
    }

    @Override
    public boolean renew() {

        boolean ret = authClient.renew();

        this.status = authClient.getLastStatus();
        this.requestId = authClient.getRequestId();

        return ret;
    }

    @Override
    public boolean renew(Long duration) {

        boolean ret = authClient.renew(duration);

        this.status = authClient.getLastStatus();
        this.requestId = authClient.getRequestId();

        return ret;
    }

    @Override
    public String getName() {

        return NAME;
    }
}
