/*
 * Serializable FAQ entry whose title, subject and content are fixed by the constructor.
 */
package be.valrania.mymove.sdk.service.pojo;

import java.io.Serializable;

/**
 * One entry of the FAQ.
 */
public final class KeyzeeFaq implements Serializable {

	/**
	 * The fixed id keeps stored entries readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 3870526441892015462L;

	private String title;
	private String subject;
	private String content;

	public KeyzeeFaq(String title, String subject, String content) {
		this.title = title;
		this.subject = subject;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
