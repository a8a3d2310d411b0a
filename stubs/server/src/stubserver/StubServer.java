// Stand-in for the app's back end: the SOAP web service (POST /services/<serviceName>), the image
// host (GET /<path>), the city/region XML host (GET /data/city_region_data.xml) and the UDP chat
// relay. JDK only. Start: stubs/server/run.sh [httpPort] [udpPort]; tests: StubServer.ensureStarted().
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * HTTP (SOAP 1.1, images, city XML, a small back-office hook) and the UDP chat relay.
 *
 * <p>Back office (not part of the app; for tests and by hand, UTF-8 text):
 * GET /admin/dump[?kind=order] lists records as seed lines; POST /admin/set with lines
 * "kind | key=value | field=value ..." sets the fields of every record whose first key matches
 * (e.g. "style | id=3 | status=审核通过", "order | id=100001 | status=已预约"); POST /admin/add adds
 * seed lines; POST /admin/reset reloads the seed.
 *
 * <p>UDP relay packets (UTF-8 text, fields joined by ";#", one datagram each):
 * <ul>
 * <li>listener → server: {@code listen;#<account>} sent by UdpListener from its own receiving socket;
 * the server keeps that socket's source ip:port as the account's listener address (sent again, it
 * replaces it). {@code unlisten;#<account>} forgets it.</li>
 * <li>chat screen → server: {@code connection;#<A>;#<B>} (ChatFragment). The server remembers the pair
 * and, as soon as both listeners are known (now, or when the later one sends "listen"), sends to A's
 * listener {@code address;#<B>;#<ipB>;#<portB>} and to B's listener {@code address;#<A>;#<ipA>;#<portA>}
 * (port as decimal text). UdpListener turns "address" into handler what 2 {account, ip, port}.</li>
 * <li>peer → peer (not through the server): {@code word;#<account>;#<name>;#<text>} (ChatFragment),
 * which UdpListener turns into what 1 {account, title=name, message=text}; text may itself contain ";#".</li>
 * </ul>
 */
public class StubServer {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String NS = "http://webservice.soap.example";

    private final Operations ops;
    private HttpServer http;
    private DatagramSocket udp;
    private final Map<String, InetSocketAddress> listeners = new HashMap<>();
    private final Set<List<String>> links = new LinkedHashSet<>();

    StubServer(Data data, Path imageDir) {
        ops = new Operations(data, imageDir);
    }

    /** Args optional: [httpPort] [udpPort]; defaults 18080 and 18081. Runs until killed. */
    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        int udpPort = args.length > 1 ? Integer.parseInt(args[1]) : 18081;
        start(httpPort, udpPort, false);
        System.out.println("Stub server listening: http://127.0.0.1:" + httpPort + "/ (SOAP /services/<name>,"
                + " images /<path>, city XML /data/city_region_data.xml), UDP relay 127.0.0.1:" + udpPort);
    }

    /** Starts the server once per JVM on the ports of taldero.soapBaseUrl and taldero.serverPort. */
    public static synchronized void ensureStarted() {
        if (System.getProperty("taldero.stub.running") != null) {
            return;
        }
        int httpPort = 18080;
        try {
            String base = System.getProperty("taldero.soapBaseUrl");
            if (base != null) {
                URL url = new URL(base);
                httpPort = url.getPort() < 0 ? url.getDefaultPort() : url.getPort();
            }
            final int h = httpPort, u = Integer.getInteger("taldero.serverPort", 18081);
            final Exception[] failure = new Exception[1];
            // Started from a daemon thread, so the server's own dispatcher thread is a daemon too.
            Thread starter = new Thread(new Runnable() {
                public void run() {
                    try {
                        start(h, u, true);
                    } catch (Exception e) {
                        failure[0] = e;
                    }
                }
            }, "stub-server-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            if (failure[0] != null) {
                System.err.println("[stub] could not start (" + failure[0] + "); using whatever listens there");
            }
        } catch (Exception e) {
            System.err.println("[stub] could not start: " + e);
        }
        System.setProperty("taldero.stub.running", "true");
    }

    static StubServer start(int httpPort, int udpPort, final boolean daemon) throws IOException {
        Path imageDir = Files.createTempDirectory("stub-images");
        StubServer s = new StubServer(Data.load(Data.seedPath()), imageDir);
        ThreadFactory threads = new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(daemon);
                return t;
            }
        };
        s.udp = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), udpPort));
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), httpPort), 50);
        s.http.createContext("/", s.new Handler());
        s.http.setExecutor(Executors.newCachedThreadPool(threads));
        s.http.start();
        threads.newThread(s.new Relay()).start();
        return s;
    }

    // ---------------------------------------------------------------- HTTP

    class Handler implements HttpHandler {
        public void handle(HttpExchange ex) throws IOException {
            try {
                String path = ex.getRequestURI().getPath();
                String method = ex.getRequestMethod();
                if (method.equals("POST") && path.startsWith("/services/")) {
                    soap(ex, path.substring("/services/".length()));
                } else if (path.startsWith("/admin/")) {
                    admin(ex, path.substring("/admin/".length()));
                } else if (path.equals("/data/city_region_data.xml")) {
                    send(ex, 200, "text/xml;charset=utf-8", cityXml().getBytes(StandardCharsets.UTF_8));
                } else if (method.equals("GET") || method.equals("HEAD")) {
                    file(ex, path.substring(1));
                } else {
                    send(ex, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        }
    }

    /** Parses the SOAP 1.1 request, runs the operation and writes the typed reply or a Fault. */
    private void soap(HttpExchange ex, String service) throws IOException {
        String op = "?";
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(readAll(ex.getRequestBody())));
            Element body = (Element) doc.getElementsByTagNameNS(ENV, "Body").item(0);
            Element call = firstElement(body);
            op = name(call);
            Map<String, String> params = new LinkedHashMap<>();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    params.put(name(n), isNil((Element) n) ? null : n.getTextContent());
                }
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort();
            Object result = ops.call(service, op, params, "http://" + host + "/");
            send(ex, 200, "text/xml;charset=utf-8", envelope("<ns:" + op + "Response xmlns:ns=\"" + NS + "\">"
                    + typed(result) + "</ns:" + op + "Response>").getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            if (!(e instanceof IllegalArgumentException)) {
                e.printStackTrace();
            }
            Operations.log("fault in " + service + "." + op + ": " + e);
            send(ex, 500, "text/xml;charset=utf-8", envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                    + esc(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The single reply child, typed by its class (null is nil). */
    static String typed(Object v) {
        if (v == null) {
            return "<return xsi:nil=\"true\"/>";
        }
        String type = v instanceof Boolean ? "xsd:boolean" : v instanceof Integer ? "xsd:int" : "xsd:string";
        return "<return xsi:type=\"" + type + "\">" + esc(v.toString()) + "</return>";
    }

    static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("empty SOAP body");
    }

    private static String name(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    /** xsi:nil or xsi:null (any prefix) set to true or 1. */
    private static boolean isNil(Element e) {
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            String n = name(attrs.item(i)), v = attrs.item(i).getNodeValue().trim();
            if ((n.equals("nil") || n.equals("null")) && (v.equals("true") || v.equals("1"))) {
                return true;
            }
        }
        return false;
    }

    static String esc(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#13;"); break;
                default:
                    if (c >= 0x20 || c == '\n' || c == '\t') {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /** The city/region XML (attribute order: name, open). */
    private String cityXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<cities>\n");
        synchronized (ops) {
            for (Map<String, String> c : ops.data.list("city")) {
                sb.append("  <city name=\"").append(esc(c.get("name"))).append("\" open=\"").append(esc(c.get("open"))).append("\">");
                for (String r : c.get("regions").split(",")) {
                    if (!r.trim().isEmpty()) {
                        sb.append("<region>").append(esc(r.trim())).append("</region>");
                    }
                }
                sb.append("</city>\n");
            }
        }
        return sb.append("</cities>\n").toString();
    }

    /** Uploaded images; generated solid PNGs for the seed's pictures/seed/* and pictures/logo.png; the version's download. */
    private void file(HttpExchange ex, String path) throws IOException {
        Path f = ops.imageDir.resolve(path).normalize();
        if (f.startsWith(ops.imageDir) && Files.isRegularFile(f)) {
            byte[] b = Files.readAllBytes(f);
            send(ex, 200, b.length > 1 && (b[0] & 0xff) == 0x89 ? "image/png" : "image/jpeg", b);
        } else if (path.startsWith("pictures/seed/") && path.endsWith(".png") || path.equals("pictures/logo.png")) {
            send(ex, 200, "image/png", png(320, 180, 0x406080 ^ (path.hashCode() & 0x3f3f3f)));
        } else if (path.startsWith("download/") && isDownload(path)) {
            send(ex, 200, "application/vnd.android.package-archive", apk(path));
        } else {
            send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private boolean isDownload(String path) {
        synchronized (ops) {
            for (Map<String, String> v : ops.data.list("version")) {
                if (v.get("downloadUrl").replace("{base}", "/").endsWith("/" + path)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int n = data.length;
        long c = crc.getValue();
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        out.write(t);
        out.write(data);
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    /** The version file: an archive of some 64 KB (not installable; only its download is served). */
    private static byte[] apk(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("README.txt"));
        zip.write(("Stand-in download for " + path + "\n").getBytes(StandardCharsets.UTF_8));
        zip.putNextEntry(new ZipEntry("filler.bin"));
        byte[] filler = new byte[64 * 1024];
        new Random(path.hashCode()).nextBytes(filler);
        zip.write(filler);
        zip.close();
        return out.toByteArray();
    }

    /** Back-office hook: dump, set, add, reset (see the class comment). */
    private void admin(HttpExchange ex, String action) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder();
        synchronized (ops) {
            if (action.equals("dump")) {
                String q = ex.getRequestURI().getRawQuery();
                String kind = q != null && q.startsWith("kind=") ? URLDecoder.decode(q.substring(5), "UTF-8") : null;
                for (Map.Entry<String, List<Map<String, String>>> t : ops.data.tables.entrySet()) {
                    if (kind == null || kind.equals(t.getKey())) {
                        for (Map<String, String> r : t.getValue()) {
                            out.append(Data.toLine(t.getKey(), r)).append('\n');
                        }
                    }
                }
            } else if (action.equals("set")) {
                int n = 0;
                for (String line : body.split("\n")) {
                    Object[] parsed = Data.parseLine(line);
                    if (parsed != null) {
                        @SuppressWarnings("unchecked")
                        List<Map.Entry<String, String>> kv = new ArrayList<>(((Map<String, String>) parsed[1]).entrySet());
                        for (Map<String, String> r : ops.data.find((String) parsed[0], kv.get(0).getKey(), kv.get(0).getValue())) {
                            for (Map.Entry<String, String> e : kv.subList(1, kv.size())) {
                                r.put(e.getKey(), Data.expand(e.getValue()));
                            }
                            n++;
                        }
                    }
                }
                out.append(n).append(" updated\n");
            } else if (action.equals("add")) {
                int n = 0;
                for (String line : body.split("\n")) {
                    n += ops.data.addLine(line) != null ? 1 : 0;
                }
                out.append(n).append(" added\n");
            } else if (action.equals("reset")) {
                ops.data = Data.load(Data.seedPath());
                out.append("reset\n");
            } else {
                send(ex, 404, "text/plain", "unknown admin action".getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(ex, 200, "text/plain;charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }

    // ---------------------------------------------------------------- UDP chat relay

    class Relay implements Runnable {
        public void run() {
            byte[] buf = new byte[65536];
            while (!udp.isClosed()) {
                try {
                    DatagramPacket in = new DatagramPacket(buf, buf.length);
                    udp.receive(in);
                    relay(new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8),
                            (InetSocketAddress) in.getSocketAddress());
                } catch (IOException e) {
                    if (!udp.isClosed()) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    synchronized void relay(String packet, InetSocketAddress from) throws IOException {
        String[] f = packet.split(";#", -1);
        String a = f.length > 1 ? f[1].trim() : "";
        if (f[0].equals("listen") && !a.isEmpty()) {
            listeners.put(a, from);
            Operations.log("UDP listener of " + a + " at " + from.getAddress().getHostAddress() + ":" + from.getPort());
            for (List<String> link : links) {
                if (link.contains(a)) {
                    announce(link.get(0), link.get(1));
                }
            }
        } else if (f[0].equals("unlisten") && !a.isEmpty()) {
            listeners.remove(a);
        } else if (f[0].equals("connection") && f.length > 2 && !a.isEmpty() && !f[2].trim().isEmpty()
                && !f[2].trim().equals("null") && !a.equals(f[2].trim())) {
            List<String> link = new ArrayList<>();
            link.add(a);
            link.add(f[2].trim());
            links.add(link);
            announce(a, f[2].trim());
        } else {
            Operations.log("UDP packet ignored: " + packet);
        }
    }

    /** Tells each of the two listeners the other's address, once both are known. */
    private void announce(String a, String b) throws IOException {
        InetSocketAddress la = listeners.get(a), lb = listeners.get(b);
        if (la != null && lb != null) {
            send(la, "address;#" + b + ";#" + lb.getAddress().getHostAddress() + ";#" + lb.getPort());
            send(lb, "address;#" + a + ";#" + la.getAddress().getHostAddress() + ";#" + la.getPort());
        }
    }

    private void send(SocketAddress to, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        udp.send(new DatagramPacket(b, b.length, to));
    }
}
