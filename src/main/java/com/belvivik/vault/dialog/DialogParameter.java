/*
 * Mutable settings for one dialog: its header, a content object, button captions and handlers, and
 * an optional size. Constructors fill a source or a helper together with a header and content.
 * Every other field is set afterwards and stays null until then. A dialog reaches the DialogHelper
 * that shows it either directly or, lazily, through its DialogSource.
 */
package com.belvivik.vault.dialog;

public class DialogParameter {
	/**
	 * Consulted only by getHelper, and only while helper is still null.
	 */
	private DialogSource source;
	private DialogHelper helper;
	private String header;
	private Object content;
	private DialogEventHandler okButtonHandler;
	private DialogEventHandler cancelButtonHandler;
	private String okButtonCaption;
	private String cancelButtonCaption;
	/**
	 * Width and height stay null until set, since they are boxed Integers.
	 */
	private Integer width;
	private Integer height;

	public DialogParameter() {
	}

	public DialogParameter(String header) {
		this.header = header;
	}

	public DialogParameter(String header, Object content) {
		this.header = header;
		this.content = content;
	}

	public DialogParameter(DialogHelper helper) {
		this.helper = helper;
	}

	public DialogParameter(DialogHelper helper, String header) {
		this.helper = helper;
		this.header = header;
	}

	public DialogParameter(DialogHelper helper, String header, Object content) {
		this.helper = helper;
		this.header = header;
		this.content = content;
	}

	public DialogParameter(DialogSource source) {
		this.source = source;
	}

	public DialogParameter(DialogSource source, String header) {
		this.source = source;
		this.header = header;
	}

	public DialogParameter(DialogSource source, String header, Object content) {
		this.source = source;
		this.header = header;
		this.content = content;
	}

	public DialogSource getSource() {
		return source;
	}

	public void setSource(DialogSource source) {
		this.source = source;
	}

	public DialogHelper getHelper() {
		// An explicitly set helper wins over the source. Otherwise the source's helper is fetched
		// on the first call and cached, so a later setSource does not replace it. With neither a
		// helper nor a source, the result is null.
		if (this.helper == null && this.source != null) {
			this.helper = source.getDialogHelper();
		}
		return this.helper;
	}

	public void setHelper(DialogHelper helper) {
		this.helper = helper;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public Object getContent() {
		return content;
	}

	public void setContent(Object content) {
		this.content = content;
	}

	public DialogEventHandler getOkButtonHandler() {
		return okButtonHandler;
	}

	public void setOkButtonHandler(DialogEventHandler okButtonHandler) {
		this.okButtonHandler = okButtonHandler;
	}

	public DialogEventHandler getCancelButtonHandler() {
		return cancelButtonHandler;
	}

	public void setCancelButtonHandler(DialogEventHandler cancelButtonHandler) {
		this.cancelButtonHandler = cancelButtonHandler;
	}

	public String getOkButtonCaption() {
		return okButtonCaption;
	}

	public void setOkButtonCaption(String okButtonCaption) {
		this.okButtonCaption = okButtonCaption;
	}

	public String getCancelButtonCaption() {
		return cancelButtonCaption;
	}

	public void setCancelButtonCaption(String cancelButtonCaption) {
		this.cancelButtonCaption = cancelButtonCaption;
	}

	public Integer getWidth() {
		return width;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}
}
