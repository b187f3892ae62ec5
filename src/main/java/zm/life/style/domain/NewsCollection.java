/*
 * Holds one saved news item, together with the user who saved it and when, in the shape of the
 * NewsCollection table that DBManager creates.
 */
package zm.life.style.domain;

public class NewsCollection {
	private String newsId;
	private int channelId;
	private String title;
	/**
	 * Named abstractString because abstract is a Java keyword; the table's column is called
	 * abstract.
	 */
	private String abstractString;
	/**
	 * Dates are kept as text, in the same way as the table's text columns.
	 */
	private String createDate;
	private String source;
	private String contentHref;
	private String imageHref;
	private String userName;
	private String collectionDate;

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAbstractString() {
		return abstractString;
	}

	public void setAbstractString(String abstractString) {
		this.abstractString = abstractString;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setContentHref(String contentHref) {
		this.contentHref = contentHref;
	}

	public void setImageHref(String imageHref) {
		this.imageHref = imageHref;
	}

	public void setuserName(String userName) {
		this.userName = userName;
	}

	public void setCollectionDate(String collectionDate) {
		this.collectionDate = collectionDate;
	}
}
