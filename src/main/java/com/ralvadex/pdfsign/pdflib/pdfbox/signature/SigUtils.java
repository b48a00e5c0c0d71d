/*
 * Reads and writes the DocMDP entries that make a signature a certification signature.
 * getMDPPermission inspects the catalog's Perms dictionary before signing. setMDPPermission adds
 * the transform reference to a new signature and registers that signature in the catalog.
 */
package com.ralvadex.pdfsign.pdflib.pdfbox.signature;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;

// DocMDP (certification) permissions: 1 no changes, 2 form filling, 3 form filling and annotations
public class SigUtils {

	private SigUtils() {
	}

	// the P value of the document's certification signature, 0 when it has none
	public static int getMDPPermission(PDDocument doc) {
		COSDictionary perms = doc.getDocumentCatalog().getCOSObject().getCOSDictionary(COSName.PERMS);
		COSDictionary docMdp = perms == null ? null : perms.getCOSDictionary(COSName.DOCMDP);
		COSArray refs = docMdp == null ? null : docMdp.getCOSArray(COSName.REFERENCE);
		if (refs == null) {
			return 0;
		}
		for (int i = 0; i < refs.size(); i++) {
			COSBase ref = refs.getObject(i);
			if (ref instanceof COSDictionary && COSName.DOCMDP.equals(((COSDictionary) ref).getCOSName(COSName.TRANSFORM_METHOD))) {
				COSDictionary params = ((COSDictionary) ref).getCOSDictionary(COSName.TRANSFORM_PARAMS);
				// A missing parameters dictionary or P value counts as 2, and any P outside 1 to 3
				// is also treated as 2.
				int p = params == null ? 2 : params.getInt(COSName.P, 2);
				return p < 1 || p > 3 ? 2 : p;
			}
		}
		// Reaching here means a reference array exists but no entry uses the DocMDP transform,
		// which is treated as uncertified.
		return 0;
	}

	// makes the signature a certification signature with the given permission
	public static void setMDPPermission(PDDocument doc, PDSignature signature, int accessPermissions) {
		COSDictionary params = new COSDictionary();
		params.setItem(COSName.TYPE, COSName.TRANSFORM_PARAMS);
		params.setInt(COSName.P, accessPermissions);
		params.setName(COSName.V, "1.2");
		// The parameters, the reference and the array are direct, so they are written inside the
		// signature dictionary.
		params.setDirect(true);

		COSDictionary reference = new COSDictionary();
		reference.setItem(COSName.TYPE, COSName.SIG_REF);
		reference.setItem(COSName.TRANSFORM_METHOD, COSName.DOCMDP);
		reference.setItem(COSName.DIGEST_METHOD, COSName.getPDFName("SHA1"));
		reference.setItem(COSName.TRANSFORM_PARAMS, params);
		reference.setDirect(true);

		COSArray refs = new COSArray();
		refs.add(reference);
		refs.setDirect(true);
		signature.getCOSObject().setItem(COSName.REFERENCE, refs);

		COSDictionary catalog = doc.getDocumentCatalog().getCOSObject();
		COSDictionary perms = catalog.getCOSDictionary(COSName.PERMS);
		if (perms == null) {
			perms = new COSDictionary();
			catalog.setItem(COSName.PERMS, perms);
		}
		// The catalog's DocMDP entry points at the signature dictionary itself, and both
		// dictionaries are flagged so an incremental save writes them.
		perms.setItem(COSName.DOCMDP, signature);
		catalog.setNeedToBeUpdated(true);
		perms.setNeedToBeUpdated(true);
	}
}
