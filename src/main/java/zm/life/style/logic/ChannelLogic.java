package zm.life.style.logic;

import android.content.Context;

import zm.life.style.R;
import zm.life.style.dao.ChannelDao;
import zm.life.style.domain.Channel;

public class ChannelLogic {

	private Context context;

	private ChannelDao dao;

	public ChannelLogic(Context context) {
		this.context = context;
		dao = new ChannelDao(this.context);
	}

	public boolean add(Channel channel) {
		return dao.add(channel);
	}

	public Channel get(String name) {
		return dao.get(name);
	}

	public boolean deleteByParentId(int parentId) {
		return dao.deleteByParentId(parentId);
	}

	// The main channel is the first sub-channel (by sortFlag) of the parent channel named by
	// main_slidemenu_parentchannelname; the parent itself when it has no sub-channel; null when
	// the parent is not stored (channels never loaded).
	public Channel getFirstChannelForMain() {
		Channel parent = dao.get(context.getString(R.string.main_slidemenu_parentchannelname));
		if (parent == null) {
			return null;
		}
		Channel first = dao.getFirstByParentId(parent.getId());
		return first != null ? first : parent;
	}
}
