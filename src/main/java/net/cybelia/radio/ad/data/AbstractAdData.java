/*
 * Common data of a recommended app entry: name, description and the url opened on tap.
 */
package net.cybelia.radio.ad.data;

/**
 * One entry of the recommended apps list: a tap opens the url.
 */
public abstract class AbstractAdData {

	/**
	 * Protected so that subclasses can rewrite name and desc in place, as AppAdData.translate
	 * does.
	 */
	protected String name;
	protected String desc;
	protected String url;

	public AbstractAdData(String name, String desc, String url) {
		this.name = name;
		this.desc = desc;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getUrl() {
		return url;
	}

}
