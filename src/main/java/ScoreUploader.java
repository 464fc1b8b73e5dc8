import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * This class handles the uploading and downloading
 * of high score data over HTTP connections using
 * Provisionx ScoreService
 */
public class ScoreUploader extends Thread {

    /**
     * When an request type REQUEST_NEWSCORE  or REQUEST_TOPSCORES
     * is made, an instance of HighScoreScreen must be set on the
     * "listener" static member of ScoreUploader. Note that
     * this assumes only one request will be made at any one time.
     */
    public static HighScoreScreen listener;
    /**
     * Request type for submitting a new score
     */
    public static final int REQUEST_NEWSCORE = 1;
    /**
     * Request type for fetching the top scores
     */
    public static final int REQUEST_TOPSCORES = 2;
    /**
     * Used internally to the send HTTP request to the web server
     */
    private ByteArrayOutputStream byteStream;
    private DataOutputStream outputStream;
    /**
     * Request ID, passed back to the listener with the response.
     */
    public int requestId;
    /**
     * url is set in the constructor and used in teh thread to
     * actually connect to the server.
     */
    public String url;

    /**
     * Main constructor. Sets all the parameters for the score service
     * interchange. Generates stream for the actual communication and
     * starts the thread. returnScoreGroup asks the service to return
     * the scores of all score groups.
     */
    public ScoreUploader(String destinationUrl,
                            int requestCode,
                            String gameCode,
                            String portalCode,
                            String playerName,
                            String scoreGroup,
                            String score,
                            boolean returnScoreGroup)
            throws Exception {
        requestId = requestCode;
        url = destinationUrl;
        byteStream = new ByteArrayOutputStream();
        outputStream = new DataOutputStream(byteStream);

        // The body is the request code, portal code and game code, followed by name/value pairs of
        // UTF strings.
        outputStream.writeInt(requestCode);
        outputStream.writeUTF(portalCode);
        outputStream.writeUTF(gameCode);
        // The literal "playerName" is the key of the pair; the next write is its value.
        outputStream.writeUTF("playerName");
        outputStream.writeUTF(playerName);

        if (returnScoreGroup) {
            outputStream.writeUTF("ap-returnScoreGroup");
            outputStream.writeUTF("All");
        }

        outputStream.writeUTF("scoreGroup");
        outputStream.writeUTF(scoreGroup);
        outputStream.writeUTF("score");
        outputStream.writeUTF(score);
        // The thread is started from the constructor, so the body must be complete before this
        // call.
        start();

    } // ... end of method

    /**
     * generates a byte stream indicating an error has occurred. Used
     * as a fall through in the event that the web server is unrecable,
     * so that the poll thread will return cleanly
     */
    private byte[] errorPacket(int errorCode, String errorMessage) {
        try {
          ByteArrayOutputStream output = new ByteArrayOutputStream();
          DataOutputStream stream = new DataOutputStream(output);
          // The -1 handle and type mark an error so onScoresReceived takes no score-parsing
          // branch.
          stream.writeLong(-1);
          stream.writeInt(-1);
          stream.writeInt(errorCode);
          // An exception may carry no message; writeUTF would throw on null.
          stream.writeUTF(errorMessage == null ? "" : errorMessage);
          return output.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    } // ... end of method

    /**
     * This is the main polling method for the score uploading.
     * The response, or an error packet if the request failed, is
     * relayed back the the HighScoreScreeen listener using the
     * onScoresReceived callback method.
     */
    public void run() {
        HttpConnection c = null;
        DataInputStream dis = null;
        ByteArrayOutputStream outStream = null;
        OutputStream os = null;

        byte[] httpData = null;

        try {
            byte[] data = byteStream.toByteArray();
            byteStream.close();
            outputStream.close();
            c = (HttpConnection) Connector.open(url);
            c.setRequestMethod(HttpConnection.POST);
            // The length is set from the full body since the whole request is sent in one write.
            c.setRequestProperty("Content-Length",
                    Integer.toString(data.length));
            c.setRequestProperty("Connection", "close");

            os = c.openOutputStream();
            os.write(data);
            os.flush();
            os.close();
            dis = c.openDataInputStream();
          int rc = c.getResponseCode();
            // Any status other than 200 goes through the catch and becomes an error packet.
            if (rc != HttpConnection.HTTP_OK) {
                throw new Exception("" + rc);
            }

            outStream = new ByteArrayOutputStream();
            int ch;
            while ((ch = dis.read()) != -1) {
                outStream.write(ch);
            }

            httpData = outStream.toByteArray();
            outStream.close();
            dis.close();

        } catch (Exception ex) {
            httpData = errorPacket(ScoreUploader.ERRORTYPE_PROTOCOL,
                    ex.getMessage());
            ex.printStackTrace();
        } finally {
            // After a failure the streams may still be open: dis is set only once os was closed.
            try {
                if (dis != null) {
                    dis.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception ignored) {
            }
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        }

        // The listener is always called, with real data or an error packet, so the waiting screen
        // always moves on.
        if (listener != null) {
            listener.onScoresReceived(requestId, httpData);
        }
    } // ... end of method

   /**
     * ScoreService error codes, used by errorPacket() method
     */
    public static final int ERRORTYPE_PROTOCOL = 1001;
}
