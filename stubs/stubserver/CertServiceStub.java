package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the OAID certificate service: POST /cert-api/oaid-cert with {"bundleId": package}
 * answers {"code":0,"data":{"certContent": PEM}} from the PEM file named after the package in its
 * folder (stubs/stubserver/certs), and 404 for an unknown package.
 */
public class CertServiceStub extends StubHttpServer {
    public static final File DEFAULT_CERTS = new File("stubs/stubserver/certs");
    private final File certDir;

    public CertServiceStub(int port, File certDir) throws IOException {
        super(port);
        this.certDir = certDir;
    }

    @Override
    protected JSONObject handle(HttpExchange exchange, String path, String body) throws Exception {
        if (!"/cert-api/oaid-cert".equals(path)) {
            return null;
        }
        String bundleId = new JSONObject(body).getString("bundleId");
        File pem = new File(certDir, bundleId + ".pem");
        if (!bundleId.matches("[A-Za-z0-9_.]+") || !pem.isFile()) {
            return null;
        }
        String content = new String(Files.readAllBytes(pem.toPath()), StandardCharsets.UTF_8);
        return new JSONObject().put("code", 0).put("data", new JSONObject().put("certContent", content));
    }
}
