/*
 * One news item as a channel's list shows it. newsId through readCount have getters and setters;
 * description, picUrl, url and ctime match the reply's keys and have only setters, since Gson
 * writes fields directly rather than through setters.
 */
package zm.life.style.domain;

public class NewsInPart {
	private String newsId;
	private int channelId;
	private String title;
	private String abstractString;
	private String createDate;
	private String source;
	private String contentHref;
	private String imageHref;
	// -1: the read count is not known, and the list leaves its label alone.
	private int readCount = -1;
	// Field names match the keys of the "newslist" items that Gson reads into HttpResult.
	private String description;
	private String picUrl;
	private String url;
	private String ctime;

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	/**
	 * Stays 0 unless setChannelId is called.
	 */
	public int getChannelId() {
		return channelId;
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

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getContentHref() {
		return contentHref;
	}

	public void setContentHref(String contentHref) {
		this.contentHref = contentHref;
	}

	public String getImageHref() {
		return imageHref;
	}

	public void setImageHref(String imageHref) {
		this.imageHref = imageHref;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public void setdescription(String description) {
		this.description = description;
	}

	public void setpicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public void seturl(String url) {
		this.url = url;
	}

	public void setctime(String ctime) {
		this.ctime = ctime;
	}
}
