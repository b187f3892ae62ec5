package zm.life.style.logic;

// Named only as a field type in ChannelNewsListAdapter; nothing calls into it.
public class NewsInPartLogic {
}
