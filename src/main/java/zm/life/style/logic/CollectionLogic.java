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

/**
 * Thin layer over NewsCollectionDao. Every instance method passes its arguments straight through,
 * so the DAO fixes what each parameter means and its order.
 */
public class CollectionLogic {

	private Context context;

	private NewsCollectionDao dao;

	/**
	 * One DAO is built per instance from the given context and kept for the instance's lifetime.
	 */
	public CollectionLogic(Context context) {
		this.context = context;
		dao = new NewsCollectionDao(this.context);
	}

	public boolean add(NewsInPart item, String news_title, String userId) {

		// The false default is always overwritten by the DAO result.
		boolean result = false;

		result = dao.add(item, news_title, userId);

		return result;
	}

	public boolean isCollection(String news_title, String userId) {
		return dao.isCollection(news_title, userId);
	}
	
	public boolean addone(List<NewsInPart> itemList){
		return dao.addone(itemList);
	}

	public boolean deleteByChannel(int channel_id) {
		return dao.deleteByChannel(channel_id);
	}

	public NewsCollection DeleteByName(String userId, int news_title) {
		return dao.DeleteByName(userId, news_title);
	}

	public NewsCollection get(String news_title, int userId) {
		return dao.get(news_title, userId);
	}

	public NewsCollection getByName(String name, int objectId) {
		return dao.getByName(name, objectId);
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
	 * Static and independent of the DAO, so it needs no instance. Any MitiException from the
	 * remote call reaches the caller unchanged.
	 */
	public static List<NewsCollection> getNewsFromBaiduRemote(NewsQueryConditions newsQuery) throws MitiException{
		return RemoteCal.getNewsByChannel(newsQuery);
	}

	public List<NewsCollection> getNewsCollections(int start, Enums.NewsFocus focus, Pager pager) {
		return dao.getNewsCollections(start, focus, pager);
	}

	public List<NewsCollection> getNewsCollectionsByStartIndex(int start, Enums.NewsFocus focus, Pager pager) {
		return dao.getNewsCollectionsByStartIndex(start, focus, pager);
	}

	public NewsCollection getNextNewsCollection(int start, long news_title) {
		return dao.getNextNewsCollection(start, news_title);
	}

	public NewsCollection getPreNewsCollection(int start, long news_title) {
		return dao.getPreNewsCollection(start, news_title);
	}

	public int getRemainNewsCollectionsCount(long news_title, int start) {
		return dao.getRemainNewsCollectionsCount(news_title, start);
	}

	public int getTotalNewsCount() {
		return dao.getTotalNewsCount();
	}

	public int getRemainItemsCount(long news_title, int start) {
		return dao.getRemainItemsCount(news_title, start);
	}
}
