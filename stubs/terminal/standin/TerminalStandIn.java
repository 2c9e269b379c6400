// Stands in for the display terminal: UDP search answer (9000), TCP protocol (2000) and FTP server (2222), loopback only.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.impl.FtpIoSession;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class TerminalStandIn {
    private static final String END = "End-Symbol:end";
    private static final int MAX_VOLUME = 15;
    private static final Gson GSON = new Gson();

    private final String name;
    private final List<Item> items = new ArrayList<>();
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private int nextId = 1;
    private int playingIndex = 0;
    private int playMode = 0;
    private int power = 1;
    private int volume = 5;
    private final int[] display = {100, 100, 100, 100, 51, 200};
    private String powerOnTime = "08:00";
    private String powerOffTime = "22:00";
    private String password;
    private int lastKey = -1;
    private long phoneTime;
    private DatagramSocket udp;
    private ServerSocket tcp;
    private FtpServer ftp;

    static class Item {
        String fileName;
        int resourcesId;
        int status;

        Item(String fileName, int resourcesId) {
            this.fileName = fileName;
            this.resourcesId = resourcesId;
        }
    }

    private class Client {
        final Socket socket;
        volatile boolean loggedIn;

        Client(Socket socket) {
            this.socket = socket;
        }

        /** Writes frames given as timestamp, JSON pairs, all in one write. */
        synchronized void send(String... timestampsAndJsons) {
            try {
                StringBuilder frames = new StringBuilder();
                for (int i = 0; i < timestampsAndJsons.length; i += 2) {
                    frames.append("Content-Type:json,Request-Timestamp:").append(timestampsAndJsons[i]).append(",Body:")
                            .append(Base64.getEncoder().encodeToString(timestampsAndJsons[i + 1].getBytes(StandardCharsets.UTF_8)))
                            .append(",").append(END);
                    System.out.println("tcp -> " + timestampsAndJsons[i] + " " + timestampsAndJsons[i + 1]);
                }
                OutputStream out = socket.getOutputStream();
                out.write(frames.toString().getBytes(StandardCharsets.US_ASCII));
                out.flush();
            } catch (IOException e) {
                System.out.println("tcp write failed: " + e);
            }
        }
    }

    private TerminalStandIn(String name, String password) {
        this.name = name;
        this.password = password;
    }

    public static TerminalStandIn start(String name, String password, File ftpHome) throws Exception {
        TerminalStandIn t = new TerminalStandIn(name, password);
        File[] files = ftpHome.listFiles(File::isFile);
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                t.items.add(new Item(f.getName(), t.nextId++));
            }
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        t.udp = new DatagramSocket(null);
        t.udp.setReuseAddress(true);
        t.udp.bind(new InetSocketAddress(loopback, 9000));
        t.tcp = new ServerSocket();
        t.tcp.setReuseAddress(true);
        t.tcp.bind(new InetSocketAddress(loopback, 2000));
        t.ftp = startFtp(ftpHome);
        new Thread(t::answerSearches, "udp-9000").start();
        new Thread(t::acceptClients, "tcp-2000").start();
        System.out.println("terminal \"" + name + "\" on 127.0.0.1: udp 9000, tcp 2000, ftp 2222 (" + ftpHome + ")");
        return t;
    }

    private static FtpServer startFtp(File home) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(2222);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        data.setPassiveExternalAddress("127.0.0.1");
        data.setPassivePorts("2223-2240");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("FTP_USER");
        user.setPassword("FTP_PASSWORD");
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(List.of(new WritePermission()));
        users.save(user);
        factory.setUserManager(users);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }

    private void answerSearches() {
        byte[] buf = new byte[256];
        while (!udp.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                System.out.println("udp <- search from " + p.getSocketAddress());
                if (p.getLength() < 2 || buf[0] != 0x10) {
                    continue;
                }
                byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
                byte[] answer = new byte[2 + nameBytes.length];
                answer[0] = 0x11;
                answer[1] = buf[1];
                System.arraycopy(nameBytes, 0, answer, 2, nameBytes.length);
                udp.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
            } catch (IOException e) {
                if (!udp.isClosed()) {
                    System.out.println("udp error: " + e);
                }
            }
        }
    }

    private void acceptClients() {
        while (!tcp.isClosed()) {
            try {
                Client c = new Client(tcp.accept());
                clients.add(c);
                System.out.println("tcp connect from " + c.socket.getRemoteSocketAddress());
                new Thread(() -> serve(c), "tcp-client").start();
            } catch (IOException e) {
                if (!tcp.isClosed()) {
                    System.out.println("tcp accept error: " + e);
                }
            }
        }
    }

    private void serve(Client c) {
        StringBuilder text = new StringBuilder();
        byte[] buf = new byte[4096];
        try (Socket s = c.socket) {
            InputStream in = s.getInputStream();
            int n;
            while (!s.isClosed() && (n = in.read(buf)) != -1) {
                text.append(new String(buf, 0, n, StandardCharsets.ISO_8859_1));
                int end;
                while ((end = text.indexOf(END)) >= 0) {
                    int cut = end + END.length();
                    String frame = text.substring(0, cut).trim();
                    text.delete(0, cut < text.length() && text.charAt(cut) == '\n' ? cut + 1 : cut);
                    onFrame(c, frame);
                }
            }
        } catch (IOException e) {
            System.out.println("tcp connection ended: " + e.getMessage());
        } finally {
            clients.remove(c);
            System.out.println("tcp disconnect");
        }
    }

    private void onFrame(Client c, String frame) throws IOException {
        String[] parts = frame.split(",");
        String timestamp = null;
        String body = null;
        if (parts.length == 4 && parts[1].startsWith("Request-Timestamp:") && parts[2].startsWith("Body:")) {
            timestamp = parts[1].substring("Request-Timestamp:".length());
            body = new String(Base64.getMimeDecoder().decode(parts[2].substring("Body:".length())), StandardCharsets.UTF_8);
        }
        System.out.println("tcp <- " + timestamp + " " + body);
        if (!c.loggedIn) {
            c.loggedIn = "100".equals(timestamp) && (name + "," + password()).equals(body);
            if (c.loggedIn) {
                c.send("100", configJson());
            } else {
                c.send("101", "{\"code\":101}");
                c.socket.close();
            }
            return;
        }
        if (body == null || "200".equals(timestamp)) {
            return;
        }
        int code = -1;
        String reply;
        try {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            code = request.get("InstructionCode").getAsInt();
            JsonElement data = request.get("data");
            reply = handle(code, data == null ? "" : data.getAsString());
        } catch (RuntimeException e) {
            reply = result(code, 0, e.toString());
        }
        if (code == 1) {
            // The reply and the push of the playing index leave together.
            c.send(timestamp, reply, "200", playingJson(playingIndex()));
        } else {
            c.send(timestamp, reply);
        }
    }

    private synchronized String configJson() {
        JsonObject d = new JsonObject();
        d.addProperty("deviceName", name);
        d.addProperty("powerOnTime", powerOnTime);
        d.addProperty("powerOffTime", powerOffTime);
        d.addProperty("display", display());
        d.addProperty("maxVolume", String.valueOf(MAX_VOLUME));
        d.addProperty("currentVolume", String.valueOf(volume));
        d.addProperty("deviceState", String.valueOf(power));
        d.addProperty("playModel", playMode);
        JsonObject o = new JsonObject();
        o.add("data", d);
        return o.toString();
    }

    private synchronized String handle(int code, String data) {
        String[] v = data.split(",");
        switch (code) {
            case 1:
                int id = Integer.parseInt(data);
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).resourcesId == id) {
                        playingIndex = i;
                        return result(code, 1, "playingIndex=" + i);
                    }
                }
                return result(code, 0, "no resourcesId " + data);
            case 2:
                playMode = Integer.parseInt(data);
                return result(code, 1, "playMode=" + playMode);
            case 3: {
                Item playing = playingItem();
                items.add(Integer.parseInt(v[1]), items.remove(Integer.parseInt(v[0])));
                follow(playing);
                return result(code, 1, "moved " + v[0] + " to " + v[1]);
            }
            case 4: {
                if (!"all".equals(data)) {
                    return result(code, 0, "no playlist " + data);
                }
                JsonObject o = new JsonObject();
                o.addProperty("playingIndex", playingIndex);
                o.add("data", GSON.toJsonTree(items));
                return o.toString();
            }
            case 5: {
                Item playing = playingItem();
                int removeId = Integer.parseInt(data);
                boolean removed = items.removeIf(item -> item.resourcesId == removeId);
                follow(playing);
                return result(code, removed ? 1 : 0, "removed resourcesId " + data);
            }
            case 25:
                items.clear();
                playingIndex = 0;
                return result(code, 1, "playlist cleared");
            case 6:
                power = Integer.parseInt(data);
                return result(code, 1, "deviceState=" + power);
            case 16:
                volume = Math.max(0, Math.min(MAX_VOLUME, Integer.parseInt(data)));
                return result(code, 1, "volume=" + volume);
            case 7:
                phoneTime = Long.parseLong(data);
                return result(code, 1, "time=" + phoneTime);
            case 8:
                if ("1".equals(v[0])) {
                    powerOnTime = v[1];
                } else {
                    powerOffTime = v[1];
                }
                return result(code, 1, "powerOnTime=" + powerOnTime + ",powerOffTime=" + powerOffTime);
            case 9:
                display[Integer.parseInt(v[0]) - 1] = Integer.parseInt(v[1]);
                return result(code, 1, "display=" + display());
            case 18:
            case 19:
                for (int i = 0; i < v.length; i++) {
                    display[(code == 18 ? 0 : 3) + i] = Integer.parseInt(v[i]);
                }
                return result(code, 1, "display=" + display());
            case 24: {
                Item item = new Item(data, nextId++);
                items.add(item);
                JsonObject o = new JsonObject();
                o.add("data", GSON.toJsonTree(item));
                return o.toString();
            }
            case 32:
                lastKey = Integer.parseInt(data);
                return result(code, 1, "key=" + lastKey);
            case 34:
                password = data.substring(data.indexOf(',') + 1);
                return result(code, 1, "password changed");
            default:
                return result(code, 0, "unknown instruction");
        }
    }

    private Item playingItem() {
        return playingIndex < items.size() ? items.get(playingIndex) : null;
    }

    private void follow(Item playing) {
        int i = items.indexOf(playing);
        playingIndex = i >= 0 ? i : Math.max(0, Math.min(playingIndex, items.size() - 1));
    }

    private static String result(int code, int ok, String changed) {
        JsonObject o = new JsonObject();
        o.addProperty("InstructionCode", code);
        o.addProperty("code", ok);
        o.addProperty("data", changed);
        return o.toString();
    }

    private static String playingJson(int index) {
        return "{\"InstructionCode\":20,\"data\":\"" + index + "\"}";
    }

    private void pushPlaying(int index) {
        for (Client c : clients) {
            if (c.loggedIn) {
                c.send("200", playingJson(index));
            }
        }
    }

    public void next() {
        int index;
        synchronized (this) {
            playingIndex = items.isEmpty() ? 0 : (playingIndex + 1) % items.size();
            index = playingIndex;
        }
        pushPlaying(index);
    }

    public void dropClients() {
        for (Client c : clients) {
            try {
                c.socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void stop() {
        udp.close();
        try {
            tcp.close();
        } catch (IOException ignored) {
        }
        dropClients();
        ftp.stop();
        System.out.println("terminal stopped");
    }

    public synchronized List<String> playlist() {
        return items.stream().map(item -> item.fileName).collect(Collectors.toList());
    }

    public synchronized int playingIndex() {
        return playingIndex;
    }

    public synchronized int playMode() {
        return playMode;
    }

    public synchronized int power() {
        return power;
    }

    public synchronized int volume() {
        return volume;
    }

    public synchronized String display() {
        return Arrays.stream(display).mapToObj(String::valueOf).collect(Collectors.joining(","));
    }

    public synchronized String powerOnTime() {
        return powerOnTime;
    }

    public synchronized String powerOffTime() {
        return powerOffTime;
    }

    public synchronized String password() {
        return password;
    }

    public synchronized int lastKey() {
        return lastKey;
    }

    public synchronized long phoneTime() {
        return phoneTime;
    }

    public int connections() {
        return clients.size();
    }

    /** The FTP sessions open now. */
    public int ftpConnections() {
        return ((DefaultFtpServer) ftp).getServerContext().getListener("default").getActiveSessions().size();
    }

    /** Closes every FTP session, as a terminal that times them out does. */
    public void dropFtp() {
        ((DefaultFtpServer) ftp).getServerContext().getListener("default").getActiveSessions().forEach(FtpIoSession::closeNow);
    }

    public static void main(String[] args) throws Exception {
        String name = args.length > 0 ? args[0] : "Terminal-1";
        String password = args.length > 1 ? args[1] : "1234";
        File home = new File(args.length > 2 ? args[2] : "terminal-files");
        home.mkdirs();
        String[] present = home.list();
        if (present == null || present.length == 0) {
            Files.write(new File(home, "demo1.mp4").toPath(), "demo video 1".getBytes(StandardCharsets.UTF_8));
            Files.write(new File(home, "demo2.mp4").toPath(), "demo video 2".getBytes(StandardCharsets.UTF_8));
        }
        TerminalStandIn terminal = start(name, password, home);
        byte[] apk = new byte[4096];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        UpgradeServer upgrade = UpgradeServer.start(8090, 2, "terminal-remote-2.apk", apk);
        System.out.println("login: " + name + "," + password + "; app settings: CONFIG_PARAM_IP 127.0.0.1, CONFIG_PARAM_PORT 8090");
        System.out.println("commands: next, drop, quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if ("next".equals(line.trim())) {
                terminal.next();
            } else if ("drop".equals(line.trim())) {
                terminal.dropClients();
            } else if ("quit".equals(line.trim())) {
                terminal.stop();
                upgrade.stop();
                return;
            }
        }
        System.out.println("standard input closed; running until killed");
    }
}
