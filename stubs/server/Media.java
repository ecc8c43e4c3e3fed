// Stands in for the app's file hosts: upload tokens from the backend, the upload host up.qiniu.com,
// the backend's own file upload, and the CDN names, which serve a stored file at /@<key>, also with
// an image style suffix such as -thumb128, -center128 or -center300 (served unscaled). The catalogue's
// campaign posters and home banners are plain pictures drawn at start-up.
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

final class Media {

    static final Map<String, byte[]> FILES = new HashMap<>();
    static final Set<String> UPLOAD_TOKENS = new HashSet<>();

    /** Draws a plain picture at the CDN key of each campaign poster (table "activity") and home banner (table "banner"). */
    static void pictures() throws IOException {
        for (String[] t : new String[][]{{"activity", "poster_url"}, {"banner", "banner_url"}}) {
            for (Map<String, Object> row : Catalogue.rows(t[0], null, null)) {
                BufferedImage image = new BufferedImage(360, 480, BufferedImage.TYPE_INT_RGB);
                Graphics g = image.getGraphics();
                g.setColor(new Color(0xFF8A3D));
                g.fillRect(0, 0, 360, 480);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                FILES.put((String) row.get(t[1]), png.toByteArray());
            }
        }
    }

    /** GET utilities/uploadtoken.json; logged in. */
    static Object uploadToken(StubServer.Req r) throws StubServer.Refused {
        r.user();
        String token = "up-" + Accounts.newToken();
        UPLOAD_TOKENS.add(token);
        return StubServer.obj("token", token);
    }

    /** POST / on up.qiniu.com, multipart: token, key, file. Answers {"key"} as it is, no envelope. */
    static Object qiniu(StubServer.Req r) {
        if (!UPLOAD_TOKENS.contains(r.p("token"))) return StubServer.json(401, StubServer.obj("error", "bad token"));
        byte[] file = r.files.get("file");
        if (file == null) return StubServer.json(400, StubServer.obj("error", "file is empty"));
        String key = r.p("key").isEmpty() ? "/" + UUID.randomUUID() : r.p("key");
        FILES.put(key, file);
        return StubServer.json(200, StubServer.obj("key", key));
    }

    /** POST users/upload_file.json, multipart with one file (the app names it upload_file); logged in. */
    static Object uploadFile(StubServer.Req r) throws StubServer.Refused {
        r.user();
        if (r.files.isEmpty()) throw new StubServer.Refused(400, "没有收到文件");
        String part = r.files.keySet().iterator().next(), name = r.fileNames.get(part);
        String key = "/res/file/" + UUID.randomUUID() + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        FILES.put(key, r.files.get(part));
        r.msg = "上传成功";
        return StubServer.obj("photoUrl", key);
    }

    /** GET /@<key>[-<style>] on the CDN names. */
    static Object cdn(StubServer.Req r) throws IOException {
        String key = r.g("key");
        byte[] file = FILES.get(key);
        if (file == null) file = FILES.get(key.replaceFirst("-[a-z]+\\d+$", ""));
        if (file == null) return new StubServer.Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(file));
        return new StubServer.Reply(200, type == null ? "application/octet-stream" : type, file);
    }
}
