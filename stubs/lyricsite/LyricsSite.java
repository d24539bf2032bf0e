// Stand-in for the lyrics search site, which can't be had here: a small HTTP server on this machine's
// loopback that searches songs.tsv beside it and answers with the markup that TrackListParser and
// SongDetailParser read. Each line of songs.tsv is a song: track id ("-" for a song without a page of
// its own), title, artist, album, album id and lyrics, whose lines are joined by "|".
package lyricsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class LyricsSite
{
   static final int PAGE_SIZE = 3;
   private static final List<String[]> songs = new ArrayList<>();
   private static String base;

   /**
    * Starts the server once and returns its address, such as http://127.0.0.1:40123.
    */
   public static synchronized String start() throws IOException
   {
      if (base != null) return base;
      for (String line : Files.readAllLines(Paths.get("stubs/lyricsite/songs.tsv"), StandardCharsets.UTF_8)) songs.add(line.split("\t"));
      HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      server.createContext("/search/lyrics", LyricsSite::search);
      server.createContext("/track/", LyricsSite::track);
      server.start();
      base = "http://127.0.0.1:" + server.getAddress().getPort();
      return base;
   }

   // GET /search/lyrics?q=…&page=…&sort=…: "A" puts the most matches first, "O" orders by title, and
   // an empty sort keeps the order of songs.tsv.
   private static void search(HttpExchange exchange) throws IOException
   {
      Map<String, String> params = new HashMap<>();
      for (String pair : exchange.getRequestURI().getRawQuery().split("&"))
      {
         String[] kv = pair.split("=", 2);
         params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
      }
      String q = params.get("q");
      List<String[]> found = new ArrayList<>();
      for (String[] song : songs) if (matchingLine(song[5], q) != null) found.add(song);
      String sort = params.get("sort");
      if (sort.equals("A")) found.sort(Comparator.comparingInt(song -> -matches(song[5], q)));
      else if (sort.equals("O")) found.sort(Comparator.comparing(song -> song[1]));
      int page = Integer.parseInt(params.get("page"));
      int from = Math.min((page - 1) * PAGE_SIZE, found.size());

      StringBuilder html = new StringBuilder("<html><body><div class=\"innerContainer\">Lyrics with <mark>");
      html.append(q.replace("&", "&amp;").replace("<", "&lt;")).append("</mark></div><table class=\"trackList\"><tbody>");
      for (String[] song : found.subList(from, Math.min(from + PAGE_SIZE, found.size())))
      {
         String href = song[0].equals("-") ? "javascript:;" : base + "/track/" + song[0];
         html.append("<tr albumid=\"").append(song[4]).append("\"><td><a class=\"trackInfo\" href=\"").append(href)
               .append("\"></a><p class=\"title\">").append(song[1]).append("</p><p class=\"artist\"><a>").append(song[2])
               .append("</a></p><a class=\"album\">").append(song[3]).append("</a></td></tr>")
               .append("<tr><td class=\"lyrics\"><a>").append(matchingLine(song[5], q)).append("</a></td></tr>");
      }
      send(exchange, 200, html.append("</tbody></table></body></html>").toString());
   }

   // GET /track/<id>: the song's own page.
   private static void track(HttpExchange exchange) throws IOException
   {
      String id = exchange.getRequestURI().getPath().substring("/track/".length());
      for (String[] song : songs)
      {
         if (!song[0].equals(id)) continue;
         send(exchange, 200, "<html><body><header><div class=\"innerContainer\"><h1>" + song[1] + "</h1></div></header>"
               + "<div class=\"basicInfo\"><table class=\"info\"><tbody><tr><th>Artist</th><td>" + song[2] + "</td></tr>"
               + "<tr><th>Album</th><td><a href=\"" + base + "/album/" + song[4] + "\">" + song[3] + "</a></td></tr></tbody></table></div>"
               + "<div class=\"photos\"><ul><li class=\"big\"><img src=\"" + base + "/album/" + song[4] + ".jpg\"></li></ul></div>"
               + "<section><xmp>" + song[5].replace("|", "\n") + "</xmp></section></body></html>");
         return;
      }
      send(exchange, 404, "");
   }

   private static String matchingLine(String lyrics, String q)
   {
      for (String line : lyrics.split("\\|")) if (line.toLowerCase().contains(q.toLowerCase())) return line;
      return null;
   }

   private static int matches(String lyrics, String q)
   {
      return lyrics.toLowerCase().split(Pattern.quote(q.toLowerCase()), -1).length - 1;
   }

   private static void send(HttpExchange exchange, int status, String html) throws IOException
   {
      byte[] body = html.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
      exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
   }
}
