/*
 * Checks three FXML files against their controller classes on a JavaFX platform started once for
 * the class. The first test loads each file through a controller factory that records the
 * requested type but returns a plain Object, so no controller code runs. The loader namespace then
 * holds the nodes by fx:id, which must match the controller's @FXML fields by name and type. The
 * second test loads two files with real controllers and checks that a controller setter reaches
 * its injected text field.
 */
package com.belvivik.vault;

import com.belvivik.vault.i18n.ResourceBundleManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Settings.fxml, Help.fxml and RecoverCertificate.fxml match their controllers. Needs a display (Xvfb). */
class FxmlTest {
	@BeforeAll
	static void startFx() {
		try {
			// Platform.startup throws IllegalStateException when the platform is already running,
			// such as when another test class started it first.
			Platform.startup(() -> { });
		}
		catch (IllegalStateException alreadyStarted) {
			// fine
		}
	}

	private static <T> T onFx(Callable<T> job) throws Exception {
		// FXML loading runs on the JavaFX thread; the test waits up to 20 seconds, and an
		// exception from the job surfaces through get.
		FutureTask<T> task = new FutureTask<>(job);
		Platform.runLater(task);
		return task.get(20, TimeUnit.SECONDS);
	}

	@Test
	void eachFxmlHasExactlyTheNodesItsControllerInjects() throws Exception {
		ResourceBundle bundle = ResourceBundleManager.getInstance().getActiveBundle();
		for (Class<?> controller : List.of(SettingsController.class, HelpController.class, RecoverCertificateController.class)) {
			// SettingsController gives Settings.fxml, resolved beside this test class.
			String fxml = controller.getSimpleName().replace("Controller", "") + ".fxml";
			// the nodes by fx:id, loaded without running the controller; every %key must be in the bundle
			FXMLLoader loader = new FXMLLoader(getClass().getResource(fxml), bundle);
			Class<?>[] declared = new Class<?>[1];
			loader.setControllerFactory(type -> {
				declared[0] = type;
				return new Object();
			});
			onFx(loader::load);
			assertEquals(controller, declared[0], fxml + " fx:controller");
			Map<String, Object> nodes = new HashMap<>(loader.getNamespace());
			// The loader's own entries for location, resources and controller are removed, leaving
			// only the nodes named by fx:id.
			nodes.keySet().removeAll(Set.of(FXMLLoader.LOCATION_KEY, FXMLLoader.RESOURCES_KEY, FXMLLoader.CONTROLLER_KEYWORD));
			Map<String, Class<?>> fields = Arrays.stream(controller.getDeclaredFields()).filter(f -> f.isAnnotationPresent(FXML.class))
					.collect(Collectors.toMap(Field::getName, Field::getType));
			// Set equality fails both ways: an fx:id without a field, or an @FXML field without a
			// node; only fields declared on the controller class itself are counted.
			assertEquals(fields.keySet(), nodes.keySet(), fxml);
			fields.forEach((id, type) -> assertTrue(type.isInstance(nodes.get(id)), fxml + ": " + id + " is not a " + type));
		}
	}

	@Test
	void helpAndRecoverCertificateLoadWithTheirControllers() throws Exception {
		ResourceBundle bundle = ResourceBundleManager.getInstance().getActiveBundle();
		// as MainUI.showHelp loads it
		FXMLLoader help = new FXMLLoader(getClass().getResource("Help.fxml"), bundle);
		assertNotNull(onFx(() -> (Parent) help.load()));
		assertTrue(help.getController() instanceof HelpController);
		// as Vault.initRecoverCertificate loads it: its own controller instance through the factory
		RecoverCertificateController recover = new RecoverCertificateController();
		FXMLLoader loader = new FXMLLoader(getClass().getResource("RecoverCertificate.fxml"), bundle);
		// The factory returns the prepared instance, so the loader injects into it and
		// getController gives it back.
		loader.setControllerFactory(type -> recover);
		assertNotNull(onFx(() -> (Parent) loader.load()));
		assertSame(recover, loader.getController());
		onFx(() -> {
			recover.setUsername("ann@example.com");
			return null;
		});
		assertEquals("ann@example.com", ((javafx.scene.control.TextField) loader.getNamespace().get("username")).getText());
	}
}
