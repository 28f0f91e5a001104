/*
 * A plain Serializable holder of a push's title, content and type strings, so the whole object can
 * travel as one Intent extra.
 */
package com.zenvirix.baicaihui.utils.getui;

import java.io.Serializable;

/**
 * A pushed message shown by DiaLogActivity. type "-1" means the user was logged out elsewhere.
 */
public class PushModel implements Serializable {
	private String title;
	private String content;
	private String type;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
