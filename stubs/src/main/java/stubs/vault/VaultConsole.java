/*
 * Stand-in for the vendor's web console (<service>/console/#!/<page>, UrlHelper.getConsoleUrl): the two pages the
 * client opens, in one plain HTML page that reads the URL's fragment. reset-password resets the account through
 * /api/password/reset; kryptos-recovery signs the account in (/api/recovery) and hands out an access code under
 * which the cache holds the account's certificate, unlocked with the company root key the stand-in holds.
 */
package stubs.vault;

import static stubs.vault.VaultStub.*;

import com.belvivik.common.security.Certificate;
import com.belvivik.common.security.CryptoEngine;
import com.belvivik.common.security.EncryptionCommand;
import com.belvivik.common.security.License;
import com.belvivik.common.security.LicenseCommand;
import com.belvivik.common.security.SecurityAction;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StatusCode;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.Map;

class VaultConsole {
	private static final String PAGE = """
			<!DOCTYPE html>
			<html><head><meta charset="utf-8"><title>Console</title></head>
			<body style="font-family: sans-serif; margin: 40px">
			<h3 id="title"></h3>
			<form id="form">
			<p><input id="email" placeholder="E-mail" size="32"></p>
			<p><input id="password" type="password" placeholder="Password" size="32"></p>
			<p><button id="send" type="submit">Send</button></p>
			</form>
			<p id="message"></p>
			<script>
			var recovery = location.hash.indexOf('kryptos-recovery') >= 0;
			document.getElementById('title').textContent = recovery ? 'Get an access code' : 'Reset your password';
			document.getElementById('password').parentNode.hidden = !recovery;
			document.getElementById('form').onsubmit = function (e) {
				e.preventDefault();
				var x = new XMLHttpRequest(), message = document.getElementById('message');
				x.open('POST', recovery ? '/api/recovery' : '/api/password/reset');
				x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
				x.onload = function () {
					var r = JSON.parse(x.responseText);
					message.textContent = r.status != 0 ? 'Refused: ' + (recovery ? 'wrong e-mail or password.' : 'unknown e-mail.')
						: recovery ? 'Access code: ' + r.accessCode : 'A temporary password was sent to your e-mail.';
				};
				x.send('username=' + encodeURIComponent(document.getElementById('email').value)
					+ '&password=' + encodeURIComponent(document.getElementById('password').value));
			};
			</script>
			</body></html>
			""";

	private final VaultStub core;

	VaultConsole(VaultStub core) {
		this.core = core;
	}

	void serve(HttpExchange ex) {
		page(ex, PAGE);
	}

	/** the account's last uploaded certificate, unlocked with the root key, cached under a new access code */
	Object recovery(Req r) throws Exception {
		User u = core.signedIn(r);
		if (u == null)
			return err(StatusCode.INVALID_LOGIN);
		Map<String, Object> rec = core.certOf(u, null);
		if (rec == null)
			return err(StatusCode.NON_EXIST_CERTIFICATE);
		// the upload: the secret certificate encrypted with an AES key, locked for the company root key
		Certificate uploaded = JsonUtil.forJsonString(JsonUtil.toJsonString(rec.get("secret")), Certificate.class);
		License lock = uploaded.getLicenses().get(0);
		LicenseCommand unlock = new LicenseCommand(SecurityAction.UNLOCK);
		unlock.prepareToUnlock(lock, core.rootSecret, null, ROOT_PASS);
		unlock.setAllowUnsigned(true);
		Certificate aes = JsonUtil.forJsonString(CryptoEngine.getInstance().doCrypto(unlock).getData(), Certificate.class);
		EncryptionCommand decrypt = new EncryptionCommand(false);
		decrypt.setData(uploaded.getData());
		decrypt.setCertificate(aes);
		return ok("accessCode", core.cache(new String(CryptoEngine.getInstance().doCrypto(decrypt).getData(), StandardCharsets.UTF_8)));
	}
}
