// Stands in for the app's backend's CBT lesson endpoints (article/cbt_list, article/cbt_read).
package stubs.server;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in backend's CBT lessons: the chapters of each category (seed data/cbt.json: "emrz" tinnitus cognition,
 * articles; "xwzl" behaviour therapy, audio lessons whose "url" is a file under data/files) and which chapters each
 * member has read. Field names are those of the app's Bean.Article_CBT_Entity / Article_CBT_Entity_Article.
 *
 * article/cbt_list (vipId, vipToken, category_id) answers {imageUrl, description, list: [{ok, okDt, article}]},
 * ok = the member has read the chapter (okDt = when); without a member (vipId blank or "null") nothing is read.
 * article/cbt_read (vipId, vipToken, articleId) marks the chapter read and answers {ok: true, okDt, article}.
 * The chapters' pages are data/pages/<articleId>.html, served by the one /h5/article/read page handler.
 * The lesson audio files data/files/cbt-xwzl1..3.mp3 are 4 s, 44.1 kHz joint stereo, 32 kbps, made with
 * sox -n -r 44100 -c 2 -b 16 x.wav synth 4 (pinknoise lowpass 1200 | sine 220 sine 330 | brownnoise lowpass 800)
 * tremolo ... fade ..., then lame --quiet -b 32 --cbr --resample 44.1 -m j; cbt-banner.png is a 96x40 PNG.
 */
public class ArticleApi {
    public static class Article {
        public String articleId, title, description, url;
    }

    static class Category {
        String imageUrl, description;
        List<Article> list;
    }

    private final Map<String, Category> categories;
    /** vipId -> articleId -> when it was first read */
    private final Map<String, Map<String, Date>> reads = new HashMap<>();

    public ArticleApi(StandInServer server) {
        try {
            categories = StandInServer.GSON.fromJson(StandInServer.seed("cbt.json"),
                    new TypeToken<Map<String, Category>>() { }.getType());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.api("article/cbt_list", request -> {
            Category category = categories.get(request.need("category_id"));
            if (category == null) {
                throw new StandInServer.Failure(202, "没有该分类");
            }
            String vipId = request.get("vipId").trim();
            if (!vipId.isEmpty() && !vipId.equals("null")) {
                vipId = server.accounts.auth(request).vipId;
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Article article : category.list) {
                list.add(entity(vipId, article));
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("imageUrl", category.imageUrl);
            result.put("description", category.description);
            result.put("list", list);
            return result;
        });
        server.api("article/cbt_read", request -> {
            Accounts.Account account = server.accounts.auth(request);
            Article article = find(request.need("articleId"));
            if (article == null) {
                throw new StandInServer.Failure(202, "文章不存在");
            }
            synchronized (this) {
                reads.computeIfAbsent(account.vipId, k -> new HashMap<>()).putIfAbsent(article.articleId, new Date());
            }
            return entity(account.vipId, article);
        });
    }

    /** True when the member has read the chapter. */
    public synchronized boolean isRead(String vipId, String articleId) {
        return reads.getOrDefault(vipId, new HashMap<>()).containsKey(articleId);
    }

    private Article find(String articleId) {
        for (Category category : categories.values()) {
            for (Article article : category.list) {
                if (article.articleId.equals(articleId)) {
                    return article;
                }
            }
        }
        return null;
    }

    private synchronized Map<String, Object> entity(String vipId, Article article) {
        Date okDt = reads.getOrDefault(vipId, new HashMap<>()).get(article.articleId);
        Map<String, Object> entity = new LinkedHashMap<>();
        entity.put("ok", okDt != null);
        entity.put("okDt", okDt);
        entity.put("article", article);
        return entity;
    }
}
