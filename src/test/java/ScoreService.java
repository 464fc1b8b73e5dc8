import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

/**
 * Test helper: runs the score stand-in as README starts it, on a free port of this machine; as a
 * rule, for the length of each test.
 */
public class ScoreService extends org.junit.rules.ExternalResource {
    public final int port;
    private Process process;

    public ScoreService() {
        // Port 0 lets the system choose a free port. The socket is closed at once, so the service
        // can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The URL the game posts to: the descriptor's, on this service's port. */
    public String url() {
        return "http://localhost:" + port + "/hiscore/in";
    }

    @Override
    protected void before() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The java launcher runs the single source file directly. The port is its only argument,
        // and its output appears with the test's.
        process = new ProcessBuilder(java, "stubs/ScoreServer.java", "" + port).inheritIO().start();
        // Ready once a connection succeeds, within waitFor's 15 s.
        Emu.waitFor(() -> {
            try (Socket s = new Socket("localhost", port)) {
                return true;
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }

    @Override
    protected void after() {
        // Ends the service after each test, so each test starts with a fresh one.
        process.destroy();
    }

    /** Sends a new score as the game does: request 1 and the name/value pairs. */
    public void send(String group, String name, int time) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url()).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Each string after the request code is written by writeUTF: a 2 byte length, then
        // modified UTF-8.
        out.writeInt(1);
        out.writeUTF("ExampleVendor");
        out.writeUTF("Bombs");
        for (String s : new String[] { "playerName", name, "scoreGroup", group, "score", "" + time }) {
            out.writeUTF(s);
        }
        c.getOutputStream().write(bytes.toByteArray());
        // Any answer other than 200 fails the test.
        if (c.getResponseCode() != 200) {
            throw new AssertionError("score service answered " + c.getResponseCode());
        }
        // The body is read to the end so the exchange completes before send returns.
        c.getInputStream().readAllBytes();
    }
}
