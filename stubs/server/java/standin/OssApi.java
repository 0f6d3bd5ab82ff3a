// Part of the stand-in server (stubs/server); see StandInServer.
package standin;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The OSS bucket, path style as the Aliyun SDK uses it with an IP endpoint: PUT /<bucket>/<key>
 * keeps the bytes, GET/HEAD /<bucket>/<key> gives them back. The seed's images (plain colour
 * PNGs made at start) and texts are objects of the bucket too, so the seeded URLs load.
 * GET /api/oss/sts is the app server's token service: it hands out a short-lived key and security
 * token (an hour), and a PUT is kept only with a token it has handed out and that has not expired.
 */
public class OssApi implements StandInServer.Area {

    static Map<String, byte[]> objects;
    static Map<String, String> types;
    /** Keys uploaded through PUT, in order. */
    static List<String> uploaded;
    /** Security tokens handed out, with their expiry (seconds). */
    static Map<String, Long> tokens;

    @SuppressWarnings("unchecked")
    static void init(Map<String, Object> seed) {
        objects = new HashMap<String, byte[]>();
        types = new HashMap<String, String>();
        uploaded = new ArrayList<String>();
        tokens = new HashMap<String, Long>();
        Map<String, Object> images = (Map<String, Object>) seed.get("images");
        if (images != null) {
            for (Map.Entry<String, Object> e : images.entrySet()) {
                objects.put(e.getKey(), png(Integer.parseInt(e.getValue().toString().substring(1), 16)));
                types.put(e.getKey(), "image/png");
            }
        }
        Map<String, Object> texts = (Map<String, Object>) seed.get("texts");
        if (texts != null) {
            for (Map.Entry<String, Object> e : texts.entrySet()) {
                objects.put(e.getKey(), e.getValue().toString().getBytes(StandardCharsets.UTF_8));
                types.put(e.getKey(), "text/plain; charset=utf-8");
            }
        }
        String bucket = seed.get("bucket") == null ? "llonline" : seed.get("bucket").toString();
        StandInServer.route(new OssApi(), "GET api/oss/sts", "PUT " + bucket + "/*", "GET " + bucket + "/*", "HEAD " + bucket + "/*");
    }

    @Override
    public void handle(String route, StandInServer.Exchange ex) {
        String key = ex.rest;
        if ("GET api/oss/sts".equals(route)) {
            long expiry = StandInServer.now() + 3600;
            String token = UUID.randomUUID().toString();
            tokens.put(token, expiry);
            SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            gmt.setTimeZone(TimeZone.getTimeZone("UTC"));
            StandInServer.json(ex, 200, StandInServer.obj("StatusCode", 200, "AccessKeyId", "STS." + token.substring(0, 8),
                    "AccessKeySecret", UUID.randomUUID().toString(), "SecurityToken", token, "Expiration", gmt.format(new Date(expiry * 1000L))));
            return;
        }
        if ("PUT".equals(ex.method)) {
            Long expiry = tokens.get(ex.header("x-oss-security-token"));
            if (expiry == null || expiry < StandInServer.now()) {
                ex.status = 403;
                StandInServer.log("OSS refused " + key + ": no valid security token");
                return;
            }
            objects.put(key, ex.body);
            String type = ex.header("content-type");
            types.put(key, type == null ? "application/octet-stream" : type);
            uploaded.add(key);
            ex.status = 200;
            ex.out = new byte[0];
            StandInServer.log("OSS kept " + key + " (" + ex.body.length + " bytes)");
            return;
        }
        byte[] b = objects.get(key);
        if (b != null) {
            ex.status = 200;
            ex.contentType = types.get(key);
            ex.out = b;
        }
    }

    private static byte[] png(int rgb) {
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 90; y++) {
            for (int x = 0; x < 160; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
