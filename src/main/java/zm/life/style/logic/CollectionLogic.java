/*
 * Thin wrapper around news-collection storage: the constructor builds one NewsCollectionDao from
 * the given context, and every instance method passes its arguments to the DAO method of the same
 * name and returns its result unchanged. The one static method does not use the DAO; it fetches
 * news through RemoteCal instead.
 */
package zm.life.style.logic;

import android.content.Context;

import java.util.List;

import zm.life.style.dao.NewsCollectionDao;
import zm.life.style.domain.Enums;
import zm.life.style.domain.MitiException;
import zm.life.style.domain.NewsCollection;
import zm.life.style.domain.NewsInPart;
import zm.life.style.domain.NewsQueryConditions;
import zm.life.style.domain.Pager;
import zm.life.style.http.RemoteCal;

public class CollectionLogic {

	private Context context;

	private NewsCollectionDao dao;

	public CollectionLogic(Context context) {
		this.context = context;
		// The DAO is created once per instance, so all calls on this object share it and the
		// context passed in.
		dao = new NewsCollectionDao(this.context);
	}

	public boolean add(NewsInPart item, String collectionDate, String userId) {
		return dao.add(item, collectionDate, userId);
	}

	public boolean isCollection(String userId, String title) {
		return dao.isCollection(userId, title);
	}
	
	public boolean addone(List<NewsInPart> itemList){
		return dao.addone(itemList);
	}

	public boolean deleteByChannel(int channel_id) {
		return dao.deleteByChannel(channel_id);
	}

	/**
	 * Unlike the other delete methods, this one returns a NewsCollection rather than a boolean,
	 * exactly as the DAO hands it back.
	 */
	public NewsCollection DeleteByName(String title, int channelId) {
		return dao.DeleteByName(title, channelId);
	}

	public NewsCollection get(String newsId, int channelId) {
		return dao.get(newsId, channelId);
	}

	public NewsCollection getByName(String title, int channelId) {
		return dao.getByName(title, channelId);
	}

	public boolean deleteAll() {
		return dao.deleteAll();
	}

	public NewsCollection getAll() {
		return dao.getAll();
	}
	//根据userid获取新闻
	public List<NewsCollection> getNewsCollections(String userId){
		return dao.getNewsCollections(userId);
	}

	/**
	 * Static, so it can be called without a context; a MitiException thrown by
	 * RemoteCal.getNewsByChannel reaches the caller as is.
	 */
	public static List<NewsCollection> getNewsFromBaiduRemote(NewsQueryConditions newsQuery) throws MitiException{
		return RemoteCal.getNewsByChannel(newsQuery);
	}

	/**
	 * An overload of the per-user lookup above that selects by channel and focus, with the pager
	 * passed straight to the DAO.
	 */
	public List<NewsCollection> getNewsCollections(int channelId, Enums.NewsFocus focus, Pager pager) {
		return dao.getNewsCollections(channelId, focus, pager);
	}

	public List<NewsCollection> getNewsCollectionsByStartIndex(int channelId, Enums.NewsFocus focus, Pager pager) {
		return dao.getNewsCollectionsByStartIndex(channelId, focus, pager);
	}

	public NewsCollection getNextNewsCollection(int channelId, long newsId) {
		return dao.getNextNewsCollection(channelId, newsId);
	}

	public NewsCollection getPreNewsCollection(int channelId, long newsId) {
		return dao.getPreNewsCollection(channelId, newsId);
	}

	public int getRemainNewsCollectionsCount(long newsId, int channelId) {
		return dao.getRemainNewsCollectionsCount(newsId, channelId);
	}

	public int getTotalNewsCount() {
		return dao.getTotalNewsCount();
	}

	public int getRemainItemsCount(long newsId, int channelId) {
		return dao.getRemainItemsCount(newsId, channelId);
	}
}
