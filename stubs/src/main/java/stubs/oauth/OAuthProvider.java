/*
 * Stand-in for the OAuth sign-in providers (google, facebook, dropbox, box), served beside the stand-in vault
 * service at <service>/oauth/<provider>: one plain sign-in page. The account signs in with its e-mail and password
 * (the service's /api/signin issues the token); the page then goes to <service>/oauth/done#access_token=..., where
 * the program reads the token, its lifetime (expires_in, seconds) and the account (username).
 */
package stubs.oauth;

import com.sun.net.httpserver.HttpExchange;

import stubs.vault.VaultStub;

public class OAuthProvider {
	/** lifetime of the tokens the page hands out, in seconds */
	static final int EXPIRES_IN = 3600;

	private static final String SIGN_IN = """
			<!DOCTYPE html>
			<html><head><meta charset="utf-8"><title>Sign in</title></head>
			<body style="font-family: sans-serif; margin: 40px">
			<h3 id="title">Sign in</h3>
			<form id="form">
			<p><input id="email" placeholder="E-mail" size="32"></p>
			<p><input id="password" type="password" placeholder="Password" size="32"></p>
			<p><button id="send" type="submit">Sign in</button></p>
			</form>
			<p id="message"></p>
			<script>
			document.getElementById('title').textContent = 'Sign in with ' + location.pathname.split('/').pop();
			document.getElementById('form').onsubmit = function (e) {
				e.preventDefault();
				var x = new XMLHttpRequest(), email = document.getElementById('email').value;
				x.open('POST', '/api/signin');
				x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
				x.onload = function () {
					var r = JSON.parse(x.responseText);
					if (r.status != 0)
						document.getElementById('message').textContent = 'Wrong e-mail or password.';
					else
						location.href = '/oauth/done#access_token=' + r.token + '&expires_in=EXPIRES_IN&username=' + encodeURIComponent(email);
				};
				x.send('username=' + encodeURIComponent(email) + '&password=' + encodeURIComponent(document.getElementById('password').value));
			};
			</script>
			</body></html>
			""";

	private static final String DONE = "<!DOCTYPE html><html><body style=\"font-family: sans-serif; margin: 40px\">Signed in.</body></html>";

	public static void serve(HttpExchange ex) {
		boolean done = ex.getRequestURI().getPath().endsWith("/done");
		VaultStub.page(ex, done ? DONE : SIGN_IN.replace("EXPIRES_IN", Integer.toString(EXPIRES_IN)));
	}
}
