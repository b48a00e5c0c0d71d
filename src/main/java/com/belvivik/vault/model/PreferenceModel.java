/*
 * Holds the user's language preference, seeded from the logged-in credential's profile and falling
 * back to English when the profile or its language gives no match. Choosing a new language
 * switches the active locale at once and then dispatches an asynchronous profile update for the
 * user. The cached profile language changes only when the server returns status 0, and that status
 * is passed to completed.
 */
package com.belvivik.vault.model;

import com.belvivik.common.util.ListUtil;
import com.belvivik.coreproxy.ws.client.CoreUserCredential;
import com.belvivik.coreproxy.ws.data.UserProfileInfo;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.coreproxy.ws.proxy.parameter.UpdateUserInfoRequest;
import com.belvivik.vault.common.ProxyTask;
import com.belvivik.vault.common.TaskManager;
import com.belvivik.vault.i18n.ResourceBundleManager;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class PreferenceModel extends BaseModel {
	/**
	 * Set by the constructor and never null after it, because a missing match is replaced with
	 * ENGLISH.
	 */
	private LanguagePreference currentLanguage = null;
	public PreferenceModel() {
		com.belvivik.coreproxy.ws.data.UserProfileInfo profile = TaskManager.getInstance().getUserCredential().getProfile();
		if (profile != null) {
			currentLanguage = LanguagePreference.forLanguage(profile.getLanguage());
		}
		if (currentLanguage == null) {
			currentLanguage = LanguagePreference.ENGLISH;
		}
	}
	
	public ObservableList<LanguagePreference> getLanguageItems() {
		return FXCollections.observableList(ListUtil.from(LanguagePreference.values));
	}
	
	public LanguagePreference getCurrentLanguage() {
		return this.currentLanguage;
	}
	
	public void setCurrentLanguage(LanguagePreference item) {
		// A null or unchanged selection sends no request but still reports completion with status
		// 0.
		if (item == null || item == this.currentLanguage) {
			completed(0);
			return;
		}
		
		this.currentLanguage = item;
		// The locale switches before the server answers and is not reverted if the update later
		// fails.
		ResourceBundleManager.getInstance().setActiveLocale(item.getLocale());
		changeLanguage(item);
	}
	
	private void changeLanguage(LanguagePreference item) {
		CoreUserCredential cred = TaskManager.getInstance().getUserCredential();
		UpdateUserInfoRequest req = new UpdateUserInfoRequest();
		req.setUser(cred.getUserId());
		// The new profile carries only the language, leaving its other fields unset in the
		// request.
		UserProfileInfo info = new UserProfileInfo();
		info.setLanguage(item.getLanguage());
		req.setProfile(info);
		
		TaskManager.getInstance().dispatch(new ProxyTask(req){

			@Override
			public void onCompleted(ServiceProxyResult result) {
				// A null result maps to the fixed non-zero status 100007, so it counts as a
				// failure; only status 0 counts as success.
				int status = result == null ? 100007 : result.getStatus().intValue();
				if (status == 0) {
					cred.getProfile().setLanguage(item.getLanguage());
				}
				PreferenceModel.this.completed(status);
			}
		});
	}
}
