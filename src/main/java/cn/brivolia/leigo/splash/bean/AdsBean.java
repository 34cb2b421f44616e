/*
 * Two read-only strings per banner ad: the picture to show and the page a tap opens. Both stay
 * null until something fills them, since the class has no setters.
 */
package cn.brivolia.leigo.splash.bean;

/**
 * One ad of the home banner's feed, filled from an entry of its "ads" list.
 */
public class AdsBean {

	// 图片地址
	private String pic;
	// 点击后打开的页面
	private String url;

	public String getPic() {
		return pic;
	}

	public String getUrl() {
		return url;
	}
}
