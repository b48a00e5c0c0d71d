package com.belvivik.vault.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvivik.coreproxy.ws.client.ServiceApi;
import com.belvivik.coreproxy.ws.data.UserRegistrationInfo;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.coreproxy.ws.proxy.UserRegistrationProxy;
import com.belvivik.coreproxy.ws.proxy.VerificationProxy;
import com.belvivik.coreproxy.ws.proxy.parameter.RegisterUserRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.coreproxy.ws.proxy.parameter.VerifyEmailRequest;
import com.belvivik.vault.MainUI;
import com.belvivik.vault.Vault;
import com.belvivik.vault.common.ProxyTask;
import com.belvivik.vault.common.TaskManager;
import com.belvivik.vault.document.Document;
import com.belvivik.vault.document.DocumentFactory;
import com.belvivik.vault.document.DocumentHelper;
import com.belvivik.vault.document.FolderType;
import com.belvivik.vault.document.PathFactory;
import com.belvivik.vault.model.SubFolderModelFactory;
import com.belvivik.vaultproxy.ws.proxy.parameter.ListFolderRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.ListFolderResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.junit.jupiter.api.Test;

import stubs.vault.VaultStub;

/** The search job from the toolbar search box, against the stand-in service. */
class SearchBoxTest {

	static <T> T fx(Callable<T> call) throws Exception {
		CompletableFuture<T> future = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				future.complete(call.call());
			} catch (Throwable t) {
				future.completeExceptionally(t);
			}
		});
		return future.get();
	}

	static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 600 && !condition.call(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.call());
	}

	static boolean listed(String owner, String name) throws Exception {
		ListFolderRequest request = new ListFolderRequest();
		request.setOwner(owner);
		request.setPath(PathFactory.getDirectoryPath(DocumentFactory.DOCUMENTS_ROOT_NAME));
		CompletableFuture<ServiceProxyResult> result = new CompletableFuture<>();
		TaskManager.getInstance().dispatch(new ProxyTask(request) {
			@Override
			public void onCompleted(ServiceProxyResult r) {
				result.complete(r);
			}
		});
		ServiceProxyResult r = result.get(30, TimeUnit.SECONDS);
		return r instanceof ListFolderResult && ((ListFolderResult) r).getDocuments().stream().anyMatch(d -> name.equals(d.getName()));
	}

	@Test
	void searchForANameFindsThatDocument() throws Exception {
		Path home = Files.createTempDirectory("search-test");
		System.setProperty("user.home", home.toString());
		VaultStub stub = VaultStub.start(0);
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		stub.console = new PrintStream(console, true);
		try {
			Platform.startup(() -> {});
		} catch (IllegalStateException e) {
			// already started
		}
		CoreServiceProxyManager manager = TaskManager.getInstance().getProxyManager();
		manager.setApi(new ServiceApi("http", "127.0.0.1", stub.getPort(), "api"));

		String user = "search-" + System.nanoTime() + "@test.example";
		RegisterUserRequest register = new RegisterUserRequest();
		UserRegistrationInfo info = new UserRegistrationInfo();
		info.setServiceType(UserRegistrationInfo.ServiceType.KRYPTOS);
		info.setUsername(user);
		info.setPassword("search-pass");
		register.setRegistrationInfo(info);
		assertEquals(0, new UserRegistrationProxy(manager).doRegisterUser(register).getStatus());
		Matcher code = Pattern.compile("code for " + Pattern.quote(user) + ": (\\d+)").matcher(console.toString());
		assertTrue(code.find());
		VerifyEmailRequest verify = new VerifyEmailRequest();
		verify.setEmail(user);
		verify.setCode(code.group(1));
		assertEquals(0, new VerificationProxy(manager).doVerifyEmail(verify).getStatus());

		fx(() -> {
			Vault.getInstance().switchWindow(Vault.WindowType.LOGIN, Vault.WindowType.LOGIN);
			Vault.getLogin().setFieldsAndLogin(user, "search-pass");
			return null;
		});
		await(() -> fx(() -> MainUI.getInstance().getCurrentSubFolder() != null));

		// a document in My Documents, uploaded as a dropped file is (the vault names it without the extension)
		String name = "Quarterly-Report";
		File file = home.resolve(name + ".txt").toFile();
		Files.writeString(file.toPath(), "numbers");
		fx(() -> {
			new DocumentHelper().dropFiles(MainUI.getInstance().getCurrentSubFolder(), List.of(file));
			return null;
		});
		await(() -> listed(user, name));

		fx(() -> {
			TextField field = (TextField) ((SearchBox) Vault.getInstance().getWindow(Vault.WindowType.MAIN).getScene()
					.lookup("#searchBox")).getChildren().get(0);
			field.setText("quarterly");
			field.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
			return null;
		});
		await(() -> fx(() -> SubFolderModelFactory.getInstance().getModel(DocumentFactory.getInstance().getSearchRootFolder())
				.getDocuments().stream().map(Document::getFileName).anyMatch(name::equals)));
		assertEquals(FolderType.Search, fx(() -> MainUI.getInstance().getCurrentSubFolder().getType()));
		stub.stop();
	}
}
