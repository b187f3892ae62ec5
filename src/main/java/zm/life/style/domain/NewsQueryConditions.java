/*
 * Parameters of one news request: page number, channel id and item count. HomeFragment asks for
 * page 1 with 10 items.
 */
package zm.life.style.domain;

public class NewsQueryConditions {
	private int page;
	private int channelId;
	private int count;
	// No caller sets it, so the query always sends type=0.
	private int type;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getType() {
		return type;
	}
}
