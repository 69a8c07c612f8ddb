package stubs;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in web server for the services the app calls, which are gone or out of reach here: the
 * Wikipedia API (en.wikipedia.org/w/api.php) and its image files, YouTube's gdata feed (over http
 * and https) and Spotify's track search. The JVM reaches it as its HTTP and HTTPS proxy, so the
 * app's URLs stay as written; https is ended here with the certificate for gdata.youtube.com that
 * the build makes (target/stubs.p12), which the JVM is made to trust. It answers from the songs of
 * catalogo.txt beside this file: a query that matches none gets an empty result.
 */
public class ServerWeb {

	private final ServerSocket server;
	private final SSLContext tls;
	/** Each song: artist, title, video title, video id, Spotify id. */
	private final List<String[]> canzoni = new ArrayList<String[]>();
	/** Wikipedia's pages by title: an artist's page, and a page for each song with its cover. */
	private final Map<String, String[]> pagine = new LinkedHashMap<String, String[]>();

	/** Starts the server on a free port of 127.0.0.1 and makes it this JVM's proxy. */
	public static ServerWeb avvia() throws Exception {
		return new ServerWeb();
	}

	private ServerWeb() throws Exception {
		for (String riga : Files.readAllLines(Paths.get("stubs/web/catalogo.txt"))) {
			if (riga.startsWith("#"))
				continue;
			String[] c = riga.split("\\s*\\|\\s*");
			canzoni.add(c);
			// page: id, title, text, image file
			pagine.put(c[0], new String[] { "" + (100 + pagine.size()), c[0], c[0] + " is a music artist", null });
			String titolo = c[1] + " (" + c[0] + " song)";
			pagine.put(titolo, new String[] { "" + (100 + pagine.size()), titolo, c[1] + " is a song by " + c[0], "File:" + c[1] + " cover.jpg" });
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("target/stubs.p12")) {
			ks.load(in, "stubpass".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "stubpass".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		String porta = "" + server.getLocalPort();
		for (String schema : new String[] { "http", "https" }) {
			System.setProperty(schema + ".proxyHost", "127.0.0.1");
			System.setProperty(schema + ".proxyPort", porta);
		}
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket s = server.accept();
						new Thread(new Runnable() {
							public void run() {
								servi(s);
							}
						}).start();
					}
				} catch (IOException e) {
					// closed by ferma()
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** Stops the server: the proxy settings stay, so the app's requests then fail as offline. */
	public void ferma() throws IOException {
		server.close();
	}

	private void servi(Socket s) {
		try (Socket socket = s) {
			String bersaglio = leggiRichiesta(socket.getInputStream());
			if (bersaglio.startsWith("CONNECT ")) {
				String host = bersaglio.split(" ")[1].split(":")[0];
				socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
				socket.getOutputStream().flush();
				SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(socket, host, 443, true);
				ssl.setUseClientMode(false);
				rispondi(ssl.getOutputStream(), "https://" + host + leggiRichiesta(ssl.getInputStream()).split(" ")[1]);
				ssl.close();
			} else
				rispondi(socket.getOutputStream(), bersaglio.split(" ")[1]);
		} catch (Exception e) {
			System.err.println("ServerWeb: " + e);
		}
	}

	/** Reads a request up to its blank line and returns its first line. */
	private static String leggiRichiesta(InputStream in) throws IOException {
		String prima = null;
		StringBuilder riga = new StringBuilder();
		for (int b = in.read(); b != -1; b = in.read()) {
			if (b == '\r')
				continue;
			if (b != '\n') {
				riga.append((char) b);
				continue;
			}
			if (riga.length() == 0)
				break;
			if (prima == null)
				prima = riga.toString();
			riga.setLength(0);
		}
		return prima;
	}

	private void rispondi(OutputStream out, String url) throws IOException {
		String[] parti = url.split("://", 2)[1].split("\\?", 2);
		Map<String, String> q = new HashMap<String, String>();
		if (parti.length > 1)
			for (String coppia : parti[1].split("&")) {
				String[] kv = coppia.split("=", 2);
				q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		byte[] corpo = null;
		String tipo = "text/xml; charset=UTF-8";
		if (parti[0].equals("en.wikipedia.org/w/api.php"))
			corpo = wikipedia(q).getBytes(StandardCharsets.UTF_8);
		else if (parti[0].equals("gdata.youtube.com/feeds/api/videos"))
			corpo = youtube(parole(q.get("q"))).getBytes(StandardCharsets.UTF_8);
		else if (parti[0].equals("ws.spotify.com/search/1/track"))
			corpo = spotify(q.get("q")).getBytes(StandardCharsets.UTF_8);
		else if (parti[0].startsWith("upload.wikimedia.org/wikipedia/en/")) {
			corpo = immagine(URLDecoder.decode(parti[0].substring(parti[0].lastIndexOf('/') + 1), "UTF-8"));
			tipo = "image/jpeg";
		}
		String stato = corpo == null ? "404 Not Found" : "200 OK";
		if (corpo == null)
			corpo = new byte[0];
		out.write(("HTTP/1.1 " + stato + "\r\nContent-Type: " + tipo + "\r\nContent-Length: " + corpo.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(corpo);
		out.flush();
	}

	private String wikipedia(Map<String, String> q) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><api><query>");
		if ("search".equals(q.get("list"))) {
			List<String> cercate = parole(q.get("srsearch"));
			xml.append("<search>");
			for (String[] p : pagine.values()) {
				if (!parole(p[1] + " " + p[2]).containsAll(cercate))
					continue;
				StringBuilder snippet = new StringBuilder();
				for (String parola : p[2].split(" "))
					snippet.append(cercate.contains(parola.toLowerCase()) ? "<span class=\"searchmatch\">" + parola + "</span> " : parola + " ");
				xml.append("<p ns=\"0\" title=\"" + attr(p[1]) + "\" pageid=\"" + p[0] + "\" snippet=\"" + attr(snippet.toString().trim()) + "\" />");
			}
			xml.append("</search>");
		} else if ("images".equals(q.get("prop"))) {
			String[] p = pagine.get(q.get("titles"));
			xml.append("<pages><page ns=\"0\" title=\"" + attr(q.get("titles")) + "\"" + (p == null ? " missing=\"\" />" : "><images>"));
			if (p != null)
				xml.append((p[3] == null ? "" : "<im ns=\"6\" title=\"" + attr(p[3]) + "\" />") + "</images></page>");
			xml.append("</pages>");
		} else if ("imageinfo".equals(q.get("prop"))) {
			String file = q.get("titles").replace('_', ' ');
			xml.append("<pages><page ns=\"6\" title=\"" + attr(file) + "\">");
			if (copertina(file.substring(5)))
				xml.append("<imageinfo><ii url=\"http://upload.wikimedia.org/wikipedia/en/" + attr(file.substring(5).replace(' ', '_')) + "\" /></imageinfo>");
			xml.append("</page></pages>");
		} else if ("info".equals(q.get("prop")) && q.containsKey("pageids")) {
			xml.append("<pages>");
			for (String[] p : pagine.values())
				if (p[0].equals(q.get("pageids")))
					xml.append("<page pageid=\"" + p[0] + "\" ns=\"0\" title=\"" + attr(p[1]) + "\" fullurl=\"http://en.wikipedia.org/wiki/"
							+ attr(p[1].replace(' ', '_')) + "\" />");
			xml.append("</pages>");
		}
		return xml.append("</query></api>").toString();
	}

	/** A feed of the songs whose artist and title words are all in the query. */
	private String youtube(List<String> cercate) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><feed xmlns=\"http://www.w3.org/2005/Atom\">");
		for (String[] c : canzoni)
			if (cercate.containsAll(parole(c[0] + " " + c[1])))
				xml.append("<entry><id>" + c[3] + "</id><title>" + attr(c[2]) + "</title><link rel=\"alternate\" type=\"text/html\" href=\"http://www.youtube.com/watch?v="
						+ c[3] + "&amp;feature=youtube_gdata\" /></entry>");
		return xml.append("</feed>").toString();
	}

	/** Tracks whose title and artist hold every word of "track:TITLE AND artist:ARTIST". */
	private String spotify(String q) {
		String[] tracciaArtista = q.replaceFirst("^track:", "").split(" AND artist:", 2);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><tracks xmlns=\"http://www.spotify.com/ns/music/1\">");
		for (String[] c : canzoni)
			if (tracciaArtista.length == 2 && parole(c[1]).containsAll(parole(tracciaArtista[0])) && parole(c[0]).containsAll(parole(tracciaArtista[1])))
				xml.append("<track href=\"spotify:track:" + c[4] + "\"><name>" + attr(c[1]) + "</name></track>");
		return xml.append("</tracks>").toString();
	}

	/** Whether a page holds this cover file (underscores stand for spaces). */
	private boolean copertina(String nome) {
		for (String[] p : pagine.values())
			if (p[3] != null && p[3].substring(5).equals(nome.replace('_', ' ')))
				return true;
		return false;
	}

	/** A small JPEG of its own colour for each cover file the pages hold, or null. */
	private byte[] immagine(String nome) {
		if (!copertina(nome))
			return null;
		try {
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			Color colore = new Color(nome.hashCode() & 0xffffff);
			for (int x = 0; x < 64; x++)
				for (int y = 0; y < 64; y++)
					img.setRGB(x, y, colore.getRGB());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	private static List<String> parole(String testo) {
		List<String> parole = new ArrayList<String>(Arrays.asList(testo.toLowerCase().split("[^\\p{L}\\p{N}']+")));
		parole.remove("");
		return parole;
	}

	private static String attr(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
