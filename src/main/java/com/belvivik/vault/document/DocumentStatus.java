package com.belvivik.vault.document;

public enum DocumentStatus {

	Temp,				// Temporär
	Normal,				// Ok, ohne Aktion
	ReadyToUpload,		// Lokal bereit zum Upload
	FailToUpload		// Upload fehlgeschlagen

}
