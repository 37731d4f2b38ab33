/*
 * Stand-in for the purchase verification servers that LBGoogleIabUtils posts to (outside
 * servers, not reachable here). It speaks the same protocol: the request body and the answer
 * are base64 of AES/CBC over the text XORed byte by byte with 9 and 7 in turn; the answer is
 * JSON {"data":{"rt":N}}. It refuses (rt 1) every request unless a test's own approve() was
 * called. It listens on 127.0.0.1, on the port given (0 picks a free one), and keeps the plain
 * requests it got.
 */
package com.fenvabex.utils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LBIabVerificationServer {

    private static final byte XOR0 = (byte) 9;
    private static final byte XOR1 = (byte) 7;
    private static final String AES_KEY = "YOUR_AES_KEY_16B";
    private static final String AES_IV = "YOUR_AES_IV_16BY";

    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private volatile boolean approved = false;

    public LBIabVerificationServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** The address to put into the app's meta-data. */
    public String getURL() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/iapvg";
    }

    /** A test's call: the following receipts are valid. */
    public void approve() {
        approved = true;
    }

    /** The plain (decrypted) request bodies received so far. */
    public List<String> getRequests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String answer;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            requests.add(new String(xor(cipher(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(body))), StandardCharsets.UTF_8));
            String plain = "{\"data\":{\"rt\":" + (approved ? 0 : 1) + "}}";
            answer = Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, xor(plain.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] xor(byte[] data) {
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (data[i] ^ (i % 2 == 0 ? XOR0 : XOR1));
        return data;
    }

    private static byte[] cipher(int mode, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        cipher.init(mode, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(AES_IV.getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(input);
    }
}
