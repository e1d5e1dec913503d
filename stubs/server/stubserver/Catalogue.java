package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The novels, categories and chapters of catalogue.json, and the answers computed from them.
 * Chapter texts are made from each novel's paragraph templates.
 */
class Catalogue {

    static final String BASE = "http://api.reader.example/";
    static final String CHAPTER_URL = BASE + "chapter/";

    private final JSONObject data;
    private final List<JSONObject> novels = new ArrayList<>();
    private final Map<String, Integer> opens = new HashMap<>();

    Catalogue(String json) {
        data = JSON.parseObject(json);
        for (Object novel : data.getJSONArray("novels")) {
            novels.add((JSONObject) novel);
        }
    }

    JSONObject section(String name) {
        return data.getJSONObject(name);
    }

    JSONArray array(String name) {
        return data.getJSONArray(name);
    }

    List<String> hotKeywords() {
        return data.getJSONArray("hotKeywords").toJavaList(String.class);
    }

    synchronized void recordOpen(String articleId) {
        Integer count = opens.get(articleId);
        opens.put(articleId, count == null ? 1 : count + 1);
    }

    private synchronized int popularity(JSONObject novel) {
        Integer count = opens.get(novel.getString("articleid"));
        return novel.getIntValue("scorerCount") + (count == null ? 0 : count);
    }

    private JSONObject novel(String articleId) {
        for (JSONObject novel : novels) {
            if (novel.getString("articleid").equals(articleId)) {
                return novel;
            }
        }
        return null;
    }

    /** The categories with the number of novels in each (getSortList). */
    JSONArray sorts() {
        JSONArray list = new JSONArray();
        for (Object o : data.getJSONArray("sorts")) {
            JSONObject sort = (JSONObject) o;
            int count = 0;
            for (JSONObject novel : novels) {
                if (novel.getString("sortid").equals(sort.getString("sortid"))) {
                    count++;
                }
            }
            JSONObject item = new JSONObject(true);
            item.put("sortid", sort.getString("sortid"));
            item.put("sortName", sort.getString("sortName"));
            item.put("superSortName", sort.getString("superSortName"));
            item.put("sortCount", String.valueOf(count));
            list.add(item);
        }
        return list;
    }

    /**
     * getNovelsByZip and searchNovelsByZip. "category" picks the list: "search" needs a keyword,
     * "popularity" orders by readers, "shelves" with "like" takes the liked categories; any other
     * category takes the novels tagged with it (all novels if none is). Then sortid, keyword,
     * fullflag and gender filter, and pageNum/pageSize cut a page.
     */
    JSONArray novels(JSONObject query) {
        String category = str(query, "category");
        String like = str(query, "like");
        String keyword = str(query, "keyword").trim();
        List<JSONObject> list = new ArrayList<>(novels);

        if (like.length() > 0) {
            List<String> sorts = Arrays.asList(like.split("\\|"));
            list.removeIf(n -> !sorts.contains(n.getString("sortid")));
        } else if ("search".equals(category) && keyword.length() == 0) {
            list.clear();
        } else if (category.length() > 0 && !"search".equals(category) && !"popularity".equals(category)) {
            List<JSONObject> tagged = new ArrayList<>(list);
            tagged.removeIf(n -> !n.getJSONArray("tags").contains(category));
            if (!tagged.isEmpty()) {
                list = tagged;
            }
        }
        if ("popularity".equals(category)) {
            list.sort((a, b) -> popularity(b) - popularity(a));
        }
        String sortId = str(query, "sortid");
        String fullflag = str(query, "fullflag");
        String gender = str(query, "gender");
        list.removeIf(n -> sortId.length() > 0 && !sortId.equals(n.getString("sortid"))
                || fullflag.length() > 0 && !fullflag.equals(n.getString("fullflag"))
                || gender.length() > 0 && !gender.equals(n.getString("gender"))
                || keyword.length() > 0 && !n.getString("articleid").equals(keyword)
                && !n.getString("articlename").contains(keyword) && !n.getString("author").contains(keyword));

        int pageNum = Math.max(1, query.getIntValue("pageNum"));
        int pageSize = query.containsKey("pageSize") ? query.getIntValue("pageSize") : 10;
        JSONArray page = new JSONArray();
        for (int i = (pageNum - 1) * pageSize; i < list.size() && i < pageNum * pageSize; i++) {
            page.add(toJson(list.get(i)));
        }
        return page;
    }

    /** getNovelsById: the novels asked for by {"articleid"} items, unknown ids left out. */
    JSONArray novelsById(JSONArray ids) {
        JSONArray list = new JSONArray();
        for (Object o : ids) {
            JSONObject novel = novel(((JSONObject) o).getString("articleid"));
            if (novel != null) {
                list.add(toJson(novel));
            }
        }
        return list;
    }

    /** getAllChapters: up to pageSize chapters after chapter number chapterNum. */
    JSONObject chapters(JSONObject query) {
        JSONObject novel = novel(query.getString("articleId"));
        JSONArray chapters = new JSONArray();
        if (novel != null) {
            int count = novel.getIntValue("chapterCount");
            int from = query.getIntValue("chapterNum") + 1;
            int pageSize = query.getIntValue("pageSize");
            for (int n = from; n <= count && n < from + pageSize; n++) {
                JSONObject chapter = new JSONObject(true);
                chapter.put("cId", chapterId(novel, n));
                chapter.put("cName", chapterName(novel, n));
                chapter.put("cNum", n);
                chapter.put("sprice", n <= novel.getIntValue("freeChapterCount") ? "0" : novel.getString("price"));
                chapter.put("file", novel.getString("articleid") + "/" + chapterId(novel, n) + ".txt");
                chapters.add(chapter);
            }
        }
        JSONObject result = new JSONObject(true);
        result.put("publicurl", CHAPTER_URL);
        result.put("articleid", query.getString("articleId"));
        // A string holding the array, as the client reads it with getString.
        result.put("chapters", chapters.toJSONString());
        return result;
    }

    /** The text of chapter file "articleid/chapterid.txt", or null. */
    String chapterText(String file) {
        String[] parts = file.replace(".txt", "").split("/");
        JSONObject novel = parts.length == 2 ? novel(parts[0]) : null;
        if (novel == null) {
            return null;
        }
        for (int n = 1; n <= novel.getIntValue("chapterCount"); n++) {
            if (chapterId(novel, n).equals(parts[1])) {
                return chapterText(novel, n);
            }
        }
        return null;
    }

    boolean hasNovel(String articleId) {
        return novel(articleId) != null;
    }

    private static String chapterId(JSONObject novel, int n) {
        return novel.getString("articleid") + String.format("%04d", n);
    }

    private static String title(JSONObject novel, int n) {
        JSONArray names = novel.getJSONArray("chapterNames");
        return names.getString((n - 1) % names.size());
    }

    private static String chapterName(JSONObject novel, int n) {
        return "第" + n + "章 " + title(novel, n);
    }

    /** Fifteen paragraphs from the novel's templates, starting at a different one each chapter. */
    private static String chapterText(JSONObject novel, int n) {
        JSONArray paragraphs = novel.getJSONArray("paragraphs");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 15; i++) {
            String p = paragraphs.getString((n + i) % paragraphs.size());
            text.append(p.replace("{n}", String.valueOf(n))
                    .replace("{title}", title(novel, n))
                    .replace("{book}", novel.getString("articlename"))).append('\n');
        }
        return text.toString();
    }

    private static JSONObject toJson(JSONObject novel) {
        int count = novel.getIntValue("chapterCount");
        int words = 0;
        for (int n = 1; n <= count; n++) {
            words += chapterText(novel, n).replace("\n", "").length();
        }
        JSONObject json = new JSONObject(true);
        json.put("articleid", novel.getString("articleid"));
        json.put("articlename", novel.getString("articlename"));
        json.put("author", novel.getString("author"));
        json.put("cover", BASE + "cover/" + novel.getString("articleid") + ".png");
        json.put("info", novel.getString("info"));
        json.put("lastupdateChapter", chapterId(novel, count) + "|" + count + "|" + chapterName(novel, count));
        json.put("wordCount", words);
        json.put("sortid", novel.getString("sortid"));
        json.put("isvip", novel.getString("isvip"));
        json.put("fullflag", novel.getString("fullflag"));
        json.put("freeChapterCount", novel.getIntValue("freeChapterCount"));
        json.put("retained", novel.getString("retained"));
        json.put("fullScore", novel.getIntValue("fullScore"));
        json.put("scorerCount", novel.getIntValue("scorerCount"));
        return json;
    }

    private static String str(JSONObject json, String key) {
        String value = json.getString(key);
        return value == null ? "" : value;
    }
}
