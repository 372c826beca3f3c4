/*
 * Stand-in for the outside ad servers named in com.BelnoVio.util.Config (the ad platform and the
 * picture server): not the real service, a small local server for tries and tests. It answers each
 * Config URL by its path, from the files in stubs/data, and decodes the coded requests with the ad
 * protocol's key stream. Start it from the project folder with
 *   java stubs/AdServerStub.java <port>
 * and point the SDK's JVM at it with -Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port>.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class AdServerStub implements HttpHandler {
  static final Path DATA = Paths.get("stubs", "data");

  /** The decoded click reports, in the order they came. */
  public final List<String> clickReports = new CopyOnWriteArrayList<>();
  /** The last decoded request of each coded path. */
  public final Map<String, String> requests = new ConcurrentHashMap<>();

  private HttpServer server;

  public static AdServerStub start(int port) throws IOException {
    AdServerStub stub = new AdServerStub();
    stub.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    stub.server.createContext("/", stub);
    stub.server.start();
    return stub;
  }

  public int port() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  public static void main(String[] args) throws IOException {
    AdServerStub stub = start(Integer.parseInt(args[0]));
    System.out.println("ad server stand-in on localhost:" + stub.port());
  }

  @Override
  public void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String query = exchange.getRequestURI().getQuery();
    String host = exchange.getRequestHeaders().getFirst("Host");
    byte[] request = exchange.getRequestBody().readAllBytes();
    String name = path.substring(path.lastIndexOf('/') + 1);
    byte[] answer = null;
    if (name.equals("getCartoon.do")) {
      StringBuilder xml = new StringBuilder("<Cartoon>");
      for (String index : new String[] {"left", "right", "center", "click"}) {
        xml.append("<Url index=\"").append(index).append("\">http://").append(host)
            .append("/files/sprite_").append(index).append(".gif</Url>");
      }
      answer = utf8(xml.append("</Cartoon>").toString());
    } else if (name.equals("getPicture.do")) {
      answer = utf8(pictureList(host, query == null ? "" : query.replaceAll(".*type=", "")));
    } else if (path.startsWith("/files/") && Files.isRegularFile(DATA.resolve(name))) {
      answer = Files.readAllBytes(DATA.resolve(name));
    } else if (name.endsWith(".do") && path.contains("/mini/")) {
      String asked = new String(code(request), StandardCharsets.UTF_8);
      if (!asked.contains("<Request>")) {
        send(exchange, 400, utf8("not a coded request"));
        return;
      }
      requests.put(name, asked);
      String ads = new String(Files.readAllBytes(DATA.resolve("ads.xml")), StandardCharsets.UTF_8)
          .replace("{host}", host);
      if (name.equals("RequestMiniXmlAds.do")) {
        answer = code(utf8(ads.replaceAll("<ScreenShot>[^<]*</ScreenShot>", "")));
      } else if (name.equals("RequestMiniDetail.do")) {
        answer = code(utf8(detail(ads, between(asked, "CurrentContentId"))));
      } else if (name.equals("ReportMiniClick.do")) {
        clickReports.add(asked);
        System.out.println("click report: " + asked);
        answer = new byte[0];
      }
    }
    if (answer == null) {
      send(exchange, 404, utf8("not found: " + path));
    } else {
      send(exchange, 200, answer);
    }
  }

  /** The gallery pictures of the asked type: the files named gallery{type}_*. */
  static String pictureList(String host, String type) throws IOException {
    StringBuilder xml = new StringBuilder("<Pictures>");
    try (Stream<Path> files = Files.list(DATA)) {
      for (String file : files.map(p -> p.getFileName().toString()).sorted()
          .filter(f -> f.startsWith("gallery" + type + "_")).collect(Collectors.toList())) {
        xml.append("<Url>http://").append(host).append("/files/").append(file).append("</Url>");
      }
    }
    return xml.append("</Pictures>").toString();
  }

  /** The asked ad's screenshots, and up to 4 other down ads as recommendations. */
  static String detail(String ads, String currentId) {
    StringBuilder xml = new StringBuilder("<Response>");
    Matcher block = Pattern.compile("<(UpAds|DownAds)>(.*?)</\\1>").matcher(ads);
    int recommended = 0;
    while (block.find()) {
      String ad = block.group(2);
      if (between(ad, "Id").equals(currentId)) {
        Matcher shot = Pattern.compile("<ScreenShot>[^<]*</ScreenShot>").matcher(ad);
        while (shot.find()) {
          xml.append(shot.group());
        }
      } else if (block.group(1).equals("DownAds") && recommended < 4) {
        recommended++;
        xml.append("<RecommendAds>").append(ad.replaceAll("<ScreenShot>[^<]*</ScreenShot>", ""))
            .append("</RecommendAds>");
      }
    }
    return xml.append("</Response>").toString();
  }

  static String between(String xml, String tag) {
    Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
    return m.find() ? m.group(1) : "";
  }

  /** The ad protocol's key stream: each byte is XORed with it, to code and to decode alike. */
  public static byte[] code(byte[] data) {
    byte[] out = data.clone();
    int ek = 20;
    for (int i = 0; i < out.length; i++) {
      ek = 255 - (ek * 2 * ek * ek) % 255;
      out[i] ^= ek;
    }
    return out;
  }

  static byte[] utf8(String text) {
    return text.getBytes(StandardCharsets.UTF_8);
  }

  static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream os = exchange.getResponseBody()) {
      os.write(body);
    }
  }
}
