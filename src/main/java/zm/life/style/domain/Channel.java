/*
 * Plain holder for one channel: id, display name, sortFlag for ordering, and parentId linking a
 * sub-channel to its parent, as ChannelDao stores them.
 */
package zm.life.style.domain;

public class Channel {
	private int id;
	private String name;
	private int sortFlag;
	private String url;
	private int parentId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSortFlag() {
		return sortFlag;
	}

	public void setSortFlag(int sortFlag) {
		this.sortFlag = sortFlag;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
}
