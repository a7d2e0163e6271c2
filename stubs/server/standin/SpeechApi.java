/*
 * Speech recognition server stand-in (not the real service), path /voice. It takes the app's
 * multipart POST (a "property" JSON part, then raw Speex frames until the end of the body), decodes
 * the frames with the native stand-in library (stubs/native, on java.library.path), and hands the
 * PCM to Debian's pocketsphinx (pocketsphinx_continuous, en-us model). The transcript comes back as
 * {"result":{"err_no":0,"content":"..."}}; err_no 1 for a request it cannot read, 2 when the
 * recognizer fails.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class SpeechApi implements HttpHandler {
    private static final String BOUNDARY = "\r\n----------Acme*VR\r\n";
    private static final String HEADER_END = "\r\n\r\n";

    /** Loaded on the first request only, so servers that never see one need no library. */
    static final class Native {
        static {
            System.loadLibrary("qihoospeech");
        }

        static native short[] decode(byte[] speex, int band, int quality);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] body = StandInServer.body(ex);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int property = text.indexOf(HEADER_END);
        int content = text.indexOf(BOUNDARY, property);
        int audio = text.indexOf(HEADER_END, content);
        if (property < 0 || content < 0 || audio < 0) {
            reply(ex, 1, "");
            return;
        }
        JsonObject json = JsonParser.parseString(text.substring(property + 4, content)).getAsJsonObject();
        JsonObject encode = json.getAsJsonObject("encode");
        if (!json.has("app_id") || encode == null || !"speex".equals(encode.get("name").getAsString())) {
            reply(ex, 1, "");
            return;
        }
        short[] pcm = Native.decode(Arrays.copyOfRange(body, audio + 4, body.length),
                encode.get("band").getAsInt(), encode.get("quality").getAsInt());
        String transcript = recognize(pcm, encode.get("band").getAsInt() == 1 ? 16000 : 8000);
        if (transcript == null) {
            reply(ex, 2, "");
        } else {
            reply(ex, 0, transcript);
        }
    }

    /** Runs pocketsphinx over the PCM as a WAV file; null when it fails. */
    static String recognize(short[] pcm, int rate) throws IOException {
        File wav = File.createTempFile("voice", ".wav");
        try {
            ByteBuffer data = ByteBuffer.allocate(44 + pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN);
            data.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + pcm.length * 2)
                    .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                    .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(pcm.length * 2);
            data.asShortBuffer().put(pcm);
            Files.write(wav.toPath(), data.array());
            Process p = new ProcessBuilder("pocketsphinx_continuous", "-infile", wav.getPath(),
                    "-samprate", String.valueOf(rate), "-logfn", "/dev/null").redirectErrorStream(false).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = p.getInputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return p.waitFor() == 0 ? out.toString("UTF-8").trim().replaceAll("\\s+", " ") : null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } finally {
            wav.delete();
        }
    }

    private static void reply(HttpExchange ex, int errNo, String content) throws IOException {
        JsonObject result = new JsonObject();
        result.addProperty("err_no", errNo);
        result.addProperty("content", content);
        JsonObject json = new JsonObject();
        json.add("result", result);
        StandInServer.sendJson(ex, json.toString());
    }
}
