/*
 * Stand-in for the outside score service that ScoreUploader posts to, which can't be had here.
 * It speaks the same format on the JDK's own HTTP server, keeps the scores it is sent in memory,
 * and answers every request with the groups easy, normal and hard, each its 10 lowest times in
 * ascending order. Start: java stubs/ScoreServer.java 8765
 */
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    static final String[] GROUPS = { "easy", "normal", "hard" };
    static final int REQUEST_NEWSCORE = 1;
    static final int RESPONSE_SCOREGROUPS = 3;

    record Score(String name, int time) {
    }

    static final Map<String, List<Score>> scores = new HashMap<>();
    static long handle = 0;

    public static void main(String[] args) throws IOException {
        for (String group : GROUPS) {
            scores.put(group, new ArrayList<>());
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            byte[] reply = answer(exchange.getRequestBody().readAllBytes());
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        System.out.println("score service stand-in on localhost:" + args[0]);
    }

    /** Reads a request: its code, portal and game codes, then name/value pairs to the end. */
    static synchronized byte[] answer(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        int request = in.readInt();
        in.readUTF();
        in.readUTF();
        Map<String, String> fields = new HashMap<>();
        while (in.available() > 0) {
            fields.put(in.readUTF(), in.readUTF());
        }
        if (request == REQUEST_NEWSCORE) {
            scores.get(fields.get("scoreGroup")).add(new Score(fields.get("playerName"), Integer.parseInt(fields.get("score"))));
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeLong(++handle);
        out.writeInt(RESPONSE_SCOREGROUPS);
        out.writeInt(1);
        out.writeInt(GROUPS.length);
        for (String group : GROUPS) {
            List<Score> top = scores.get(group).stream().sorted(Comparator.comparingInt(Score::time)).limit(10).toList();
            out.writeUTF(group);
            out.writeInt(top.size());
            for (Score score : top) {
                out.writeUTF(score.name());
                out.writeUTF("" + score.time());
            }
        }
        return bytes.toByteArray();
    }
}
