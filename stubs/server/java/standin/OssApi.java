// Part of the stand-in server (stubs/server); see StandInServer.
package standin;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The OSS bucket, path style as the Aliyun SDK uses it with an IP endpoint: PUT /<bucket>/<key>
 * keeps the bytes, GET/HEAD /<bucket>/<key> gives them back. The seed's images (plain colour
 * PNGs made at start) and texts are objects of the bucket too, so the seeded URLs load.
 */
public class OssApi implements StandInServer.Area {

    static Map<String, byte[]> objects;
    static Map<String, String> types;
    /** Keys uploaded through PUT, in order. */
    static List<String> uploaded;

    @SuppressWarnings("unchecked")
    static void init(Map<String, Object> seed) {
        objects = new HashMap<String, byte[]>();
        types = new HashMap<String, String>();
        uploaded = new ArrayList<String>();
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
        StandInServer.route(new OssApi(), "PUT " + bucket + "/*", "GET " + bucket + "/*", "HEAD " + bucket + "/*");
    }

    @Override
    public void handle(String route, StandInServer.Exchange ex) {
        String key = ex.rest;
        if ("PUT".equals(ex.method)) {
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
