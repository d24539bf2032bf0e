/*
 * Walks the track table's rows and appends SongInfo entries to the caller's list, returning that
 * same list. A row with an albumid attribute loads the track fields held in locals. A later row
 * without one takes its lyric snippet, bolds the page's highlighted phrase, and pairs it with the
 * most recent track fields.
 */
package dev.norlera.findmusicfromlyric.parse;

import java.util.List;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TrackListParser {

    public static List<SongInfo> parseTrackList(String html, List<SongInfo> songList) {
        String title = "";
        String artist = "";
        String album = "";
        String image = "";
        String url = "";

        Document doc = Jsoup.parse(html);
        Elements items;
        String highlight = doc.select("div.innerContainer mark").text().replace("'", "");    // 하이라이트 문구에서 작은따옴표 제거

        items = doc.select("table.trackList tbody tr");
        for (Element item : items) {
            String id = item.attr("albumid");
            if (!id.isEmpty()) {
                // The folder name is the id without its last two characters, so 12345678 gives
                // folder 123456; ids need at least two characters.
                image = "https://image.bugsm.co.kr/album/images/200/" + id.substring(0, id.length() - 2) + "/" + id + ".jpg";
                url = item.select("a.trackInfo").attr("href").trim();
                title = item.select("p.title").text().replace("\t", "").trim();
                artist = item.select("p.artist a:eq(0)").text().trim();     // 첫번째 링크만 담음
                album = item.select("a.album").text().trim();
            } else {
                // The quoted highlight matches literally and ignores case. $1 keeps the page's own
                // casing inside the bold tags. An empty highlight would match everywhere, so it is
                // skipped.
                String lyrics = item.select("td.lyrics a").text();
                if (!highlight.isEmpty()) lyrics = lyrics.replaceAll("(?i)(" + Pattern.quote(highlight) + ")", "<b>$1</b>");
                // Skips lyric rows seen before any track row, while title is still empty.
                if (!title.isEmpty()) {
                    songList.add(new SongInfo(title, artist, album, image, url, lyrics));
                }
            }
        }

        return songList;
    }
}
