/*
 * Builds a SongInfo from a song page by selecting title, first-row artist, album link, large photo
 * source and lyric block with CSS selectors, leaving trackUrl null.
 */
package dev.norlera.findmusicfromlyric.parse;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class SongDetailParser {

    public static SongInfo parseSongDetail(String html) {
        Document doc = Jsoup.parse(html);
        doc.outputSettings(new Document.OutputSettings().prettyPrint(false));

        String title = doc.select("header div.innerContainer h1").text().trim();
        String artist = doc.select("div.basicInfo table.info tbody tr:eq(0) td").text().trim();
        String album = doc.select("div.basicInfo table.info tbody tr a[href*='album']").text().trim();
        String image = doc.select("div.photos li.big img").attr("src").trim();

        // Pretty printing is off, so html() keeps the lyric's own line breaks, which text() would
        // collapse.
        String lyrics = doc.select("section xmp").html().trim();

        return new SongInfo(title, artist, album, image, lyrics);
    }

}
