// Stands in for the app's backend's music store endpoints (music/list, listByHot, downloadHits, category/list).
package stubs.server;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The music store's part of the stand-in backend: the song catalogue (seed data/music.json, files under
 * data/files), the categories (data/categories.json) and the songs' use counts ("hits"), which
 * music/downloadHits raises and music/listByHot sorts by. Field names are those of the app's
 * Bean.MusicVo_Entity and Bean.CategoryVo_Entity; lists answer with the paging shape of Bean.*_P.
 */
public class MusicApi {
    /** One song of the catalogue. */
    public static class Track {
        public String musicId;
        public String category_id;
        public String name;
        public String singer;
        public String image;
        public String url;
        public int hits;
        public int duration;    // seconds
    }

    public static class Category {
        public String categoryId;
        public String name;
        public String description;
        public String image;
    }

    private final List<Track> tracks;
    private final List<Category> categories;

    public MusicApi(StandInServer server) {
        try {
            tracks = StandInServer.GSON.fromJson(StandInServer.seed("music.json"), new TypeToken<List<Track>>() {
            }.getType());
            categories = StandInServer.GSON.fromJson(StandInServer.seed("categories.json"),
                    new TypeToken<List<Category>>() {
                    }.getType());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        server.api("music/list", request -> {
            server.accounts.auth(request);
            return StandInServer.paged(find(request.get("category_id").trim(), request.get("name").trim()), request);
        });
        server.api("music/listByHot", request -> {
            server.accounts.auth(request);
            List<Track> found = find("", request.get("name").trim());
            found.sort(Comparator.comparingInt((Track track) -> track.hits).reversed());
            return StandInServer.paged(found, request);
        });
        server.api("music/downloadHits", request -> {
            server.accounts.auth(request);
            Track track = track(request.need("musicId"));
            if (track == null) {
                throw new StandInServer.Failure(502, "歌曲不存在!");
            }
            synchronized (this) {
                track.hits++;
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("musicId", track.musicId);
                result.put("hits", track.hits);
                return result;
            }
        });
        server.api("category/list", request -> {
            server.accounts.auth(request);
            return StandInServer.paged(new ArrayList<>(categories), request);
        });
    }

    /** The song with this id, or null. */
    public synchronized Track track(String musicId) {
        for (Track track : tracks) {
            if (track.musicId.equals(musicId)) {
                return track;
            }
        }
        return null;
    }

    /** The songs of a category ("" = all) whose name holds the text ("" = any), in catalogue order. */
    private synchronized List<Track> find(String categoryId, String name) {
        List<Track> found = new ArrayList<>();
        for (Track track : tracks) {
            if ((categoryId.isEmpty() || categoryId.equals(track.category_id))
                    && (name.isEmpty() || track.name.contains(name))) {
                found.add(track);
            }
        }
        return found;
    }
}
