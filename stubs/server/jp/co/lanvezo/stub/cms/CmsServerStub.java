// Stand-in for the CMS server (see README): JSON-RPC 1.1 over HTTPS on 127.0.0.1:443 for
// rpc-server.example and its dev./stg. names, with authors, websites and categories from
// stubs/cms-data.json. Passwords arrive AES-encrypted as the app sends them; posted entries are
// kept, their images decoded to files, and each entry can be read back with a GET of its entry_url.
package jp.co.lanvezo.stub.cms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CmsServerStub {

    static final int ERROR_AUTH = -100;
    static final int ERROR_WEBSITE = -200;
    static final int ERROR_CATEGORY = -300;
    static final int ERROR_METHOD = -32601;

    private final JSONObject data;
    private final byte[] key;
    private final File imageDir;
    private final Map<String, JSONObject> entriesByPath = new HashMap<>();
    private int lastEntryId = 0;

    CmsServerStub(JSONObject data, File workDir) throws Exception {
        this.data = data;
        this.key = MessageDigest.getInstance("SHA-256").digest(data.getString("passphrase").getBytes(StandardCharsets.UTF_8));
        this.imageDir = new File(workDir, "images");
        imageDir.mkdirs();
    }

    /** args: the stubs folder (data, key store), a work folder for decoded images */
    public static void main(String[] args) throws Exception {
        File stubs = new File(args[0]);
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(stubs, "cms-data.json").toPath()), StandardCharsets.UTF_8));
        CmsServerStub stub = new CmsServerStub(data, new File(args[1]));

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(stubs, "server.p12"))) {
            keyStore.load(in, "stubpass".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "stubpass".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", stub::handle);
        server.start();
        System.out.println("CMS server stand-in listening on https://127.0.0.1:443");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        int status = 200;
        synchronized (this) {
            if ("POST".equals(exchange.getRequestMethod())) {
                String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                body = call(request).toString();
            } else {
                JSONObject entry = entriesByPath.get(exchange.getRequestURI().getPath());
                body = entry != null ? entry.toString() : "not found";
                status = entry != null ? 200 : 404;
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** One JSON-RPC 1.1 call: an answer with "result", or "error" with its code. */
    JSONObject call(String request) {
        JSONObject response = new JSONObject();
        try {
            JSONObject rpc = new JSONObject(request);
            response.put("version", "1.1");
            response.put("id", rpc.opt("id"));
            try {
                response.put("result", dispatch(rpc.getString("method"), rpc.getJSONObject("params")));
            } catch (RpcError e) {
                response.put("error", new JSONObject().put("code", e.code).put("message", e.getMessage()));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return response;
    }

    private JSONObject dispatch(String method, JSONObject params) throws RpcError, JSONException {
        JSONObject author = authenticate(params);
        switch (method) {
            case "doLogin":
                return new JSONObject().put("author_id", author.getInt("author_id"));
            case "getUserWebsite": {
                JSONArray websites = new JSONArray();
                JSONArray ids = author.getJSONArray("blog_ids");
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject site = website(ids.getInt(i));
                    websites.put(new JSONObject().put("blog_name", site.getString("blog_name"))
                            .put("blog_site_url", site.getString("blog_site_url"))
                            .put("blog_id", site.getInt("blog_id"))
                            .put("contents_blog_id", site.getInt("contents_blog_id"))
                            .put("diary_blog_id", site.getInt("diary_blog_id")));
                }
                return new JSONObject().put("websites", websites);
            }
            case "getCategory":
                return new JSONObject().put("categories", authorsWebsite(author, params).getJSONArray("categories"));
            case "insertEntry":
                return insertEntry(author, params);
            default:
                throw new RpcError(ERROR_METHOD, "unknown method " + method);
        }
    }

    /** The author whose name and AES-encrypted password match, or error -100. */
    private JSONObject authenticate(JSONObject params) throws RpcError, JSONException {
        String password;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] encrypted = Base64.getMimeDecoder().decode(params.optString("author_password_cripted"));
            password = new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RpcError(ERROR_AUTH, "author or password wrong");
        }
        JSONArray authors = data.getJSONArray("authors");
        for (int i = 0; i < authors.length(); i++) {
            JSONObject author = authors.getJSONObject(i);
            if (author.getString("author_name").equals(params.optString("author_name"))
                    && author.getString("password").equals(password)) {
                return author;
            }
        }
        throw new RpcError(ERROR_AUTH, "author or password wrong");
    }

    private JSONObject website(int blogId) throws JSONException {
        JSONArray websites = data.getJSONArray("websites");
        for (int i = 0; i < websites.length(); i++) {
            if (websites.getJSONObject(i).getInt("blog_id") == blogId) {
                return websites.getJSONObject(i);
            }
        }
        return null;
    }

    /** The website named by blog_id and diary_blog_id when it is the author's, or error -200. */
    private JSONObject authorsWebsite(JSONObject author, JSONObject params) throws RpcError, JSONException {
        JSONArray ids = author.getJSONArray("blog_ids");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject site = website(ids.getInt(i));
            if (site.getInt("blog_id") == params.optInt("blog_id", -1)
                    && site.getInt("diary_blog_id") == params.optInt("diary_blog_id", -1)) {
                return site;
            }
        }
        throw new RpcError(ERROR_WEBSITE, "website is not the author's");
    }

    private JSONObject insertEntry(JSONObject author, JSONObject params) throws RpcError, JSONException {
        JSONObject site = authorsWebsite(author, params);
        JSONArray categories = new JSONArray();
        JSONArray requested = params.optJSONArray("category_ids");
        for (int i = 0; requested != null && i < requested.length(); i++) {
            categories.put(category(site, requested.getJSONObject(i).getInt("category_id")));
        }
        int entryId = ++lastEntryId;
        JSONArray images = new JSONArray();
        JSONArray assets = params.optJSONArray("asset_datas");
        for (int i = 0; assets != null && i < assets.length(); i++) {
            images.put(keepImage(entryId, i, assets.getJSONObject(i)));
        }
        String entryUrl = site.getString("blog_site_url") + "entries/" + entryId;
        JSONObject entry = new JSONObject().put("entry_id", entryId).put("entry_url", entryUrl)
                .put("author_name", author.getString("author_name"))
                .put("blog_id", site.getInt("blog_id"))
                .put("title", params.optString("title"))
                .put("text", params.optString("text"))
                .put("categories", categories)
                .put("image_layout_flag", params.optInt("image_layout_flag"))
                .put("images", images);
        entriesByPath.put(entryUrl.substring(entryUrl.indexOf('/', "https://".length())), entry);
        return new JSONObject().put("entry_id", entryId).put("entry_url", entryUrl);
    }

    private static JSONObject category(JSONObject site, int categoryId) throws RpcError, JSONException {
        JSONArray categories = site.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONObject(i).getInt("category_id") == categoryId) {
                return categories.getJSONObject(i);
            }
        }
        throw new RpcError(ERROR_CATEGORY, "category " + categoryId + " is not the website's");
    }

    /** Decodes one Base64 image, writes it to the work folder and describes it. */
    private JSONObject keepImage(int entryId, int index, JSONObject asset) throws JSONException {
        byte[] bytes = Base64.getMimeDecoder().decode(asset.getString("data"));
        File file = new File(imageDir, entryId + "_" + (index + 1) + "_" + new File(asset.optString("name")).getName());
        JSONObject image = new JSONObject().put("name", asset.optString("name")).put("label", asset.optString("label"))
                .put("file", file.getPath()).put("bytes", bytes.length);
        try {
            Files.write(file.toPath(), bytes);
            BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(bytes));
            if (decoded != null) {
                image.put("width", decoded.getWidth()).put("height", decoded.getHeight());
            }
        } catch (IOException e) {
            image.put("error", e.toString());
        }
        return image;
    }

    static class RpcError extends Exception {
        final int code;

        RpcError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
