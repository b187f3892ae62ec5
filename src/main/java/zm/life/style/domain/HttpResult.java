package zm.life.style.domain;

import java.util.List;

// Gson target for a reply of the form {"newslist": [...]}.
public class HttpResult {
	private List<NewsInPart> newslist;

	public List<NewsInPart> getNewslist() {
		return newslist;
	}
}
