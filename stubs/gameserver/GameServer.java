/*
 * Stand-in for the game server at Api.HOST (a game's server is not rebuilt here). It serves the
 * catalogue in a folder: games.tsv (id, name, version, description, tab-separated, one game a
 * line) with each game's icon {id}.png and ROM {id}.nes beside it.
 *   POST /game/gameList/query  the recommended games: {"data":[{gameID, gameName, icon}]}
 *   POST /game/detail/{id}     {gameName, gameDesc, version, zip}; 404 for an unknown id
 *   GET  /icon/{id}.png        the icon
 *   GET  /zip/{id}.zip         a zip holding the ROM as {id}.nes
 * Addresses it hands out point back at the host the request was sent to.
 * Run: GameServer [port [catalogue folder]]; defaults 8080 and stubs/gameserver/catalogue.
 */
package gameserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GameServer {

	private final File catalogue;
	/** id to {name, version, description} */
	private final Map<Integer, String[]> games = new LinkedHashMap<Integer, String[]>();
	private final HttpServer server;

	public GameServer(int port, File catalogue) throws IOException {
		this.catalogue = catalogue;
		for (String line : Files.readAllLines(new File(catalogue, "games.tsv").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (f.length == 4) {
				games.put(Integer.valueOf(f[0]), new String[] { f[1], f[2], f[3] });
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/game/gameList/query", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				JSONArray data = new JSONArray();
				for (Map.Entry<Integer, String[]> game : games.entrySet()) {
					JSONObject el = new JSONObject();
					el.put("gameID", game.getKey());
					el.put("gameName", game.getValue()[0]);
					el.put("icon", base(ex) + "/icon/" + game.getKey() + ".png");
					data.add(el);
				}
				JSONObject result = new JSONObject();
				result.put("data", data);
				json(ex, result);
			}
		});
		server.createContext("/game/detail/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Integer id = id(ex, "/game/detail/", "");
				if (id == null) {
					send(ex, 404, new byte[0]);
					return;
				}
				String[] game = games.get(id);
				JSONObject detail = new JSONObject();
				detail.put("gameName", game[0]);
				detail.put("version", Integer.valueOf(game[1]));
				detail.put("gameDesc", game[2]);
				detail.put("zip", base(ex) + "/zip/" + id + ".zip");
				json(ex, detail);
			}
		});
		server.createContext("/icon/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Integer id = id(ex, "/icon/", ".png");
				send(ex, id == null ? 404 : 200, id == null ? new byte[0] : read(id + ".png"));
			}
		});
		server.createContext("/zip/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Integer id = id(ex, "/zip/", ".zip");
				if (id == null) {
					send(ex, 404, new byte[0]);
					return;
				}
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ZipOutputStream zip = new ZipOutputStream(bytes);
				zip.putNextEntry(new ZipEntry(id + ".nes"));
				zip.write(read(id + ".nes"));
				zip.closeEntry();
				zip.close();
				send(ex, 200, bytes.toByteArray());
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The catalogue id between prefix and suffix in the request path, or null if none matches. */
	private Integer id(HttpExchange ex, String prefix, String suffix) {
		String path = ex.getRequestURI().getPath();
		if (!path.endsWith(suffix)) {
			return null;
		}
		try {
			Integer id = Integer.valueOf(path.substring(prefix.length(), path.length() - suffix.length()));
			return games.containsKey(id) ? id : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private byte[] read(String name) throws IOException {
		return Files.readAllBytes(new File(catalogue, name).toPath());
	}

	private static String base(HttpExchange ex) {
		return "http://" + ex.getRequestHeaders().getFirst("Host");
	}

	private static void json(HttpExchange ex, JSONObject body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		send(ex, 200, JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.getRequestBody().readAllBytes();
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File catalogue = new File(args.length > 1 ? args[1] : "stubs/gameserver/catalogue");
		GameServer server = new GameServer(port, catalogue);
		System.out.println("game server at http://127.0.0.1:" + server.getPort() + " serving " + catalogue);
	}
}
