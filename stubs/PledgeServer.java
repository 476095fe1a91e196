/*
 * Stand-in for the pledge web API, which can't be had here. A small working replacement written
 * from the app's calls: POST webapi/ with form fields, "do" picks login or register, and every
 * answer is JSON with status, msg and, for login, data (the account id).
 * Run: java stubs/PledgeServer.java PORT stubs/accounts.txt
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PledgeServer {

    /** Accounts by email: {password, id}, read from a file of "email password id" lines. */
    private final Map<String, String[]> accounts = new HashMap<>();
    /** Registered people by email: {firstname, lastname, email, mobile, parent_id}. */
    public final Map<String, String[]> people = new HashMap<>();
    public final HttpServer server;

    public PledgeServer(int port, String accountsFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(accountsFile))) {
            String[] account = line.trim().split("\\s+");
            if (account.length == 3) {
                accounts.put(account[0], new String[] {account[1], account[2]});
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/webapi/", exchange -> {
            Map<String, String> fields = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            byte[] body = answer(fields).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    synchronized String answer(Map<String, String> fields) {
        String action = String.valueOf(fields.get("do"));
        if (action.equals("login")) {
            String[] account = accounts.get(fields.get("user_name"));
            if (account != null && account[0].equals(fields.get("password"))) {
                return json("Success", "Welcome back.", account[1]);
            }
            return json("Error", "Wrong email or password.", null);
        } else if (action.equals("register")) {
            String[] person = {fields.get("firstname"), fields.get("lastname"), fields.get("email"),
                    fields.get("mobile"), fields.get("parent_id")};
            if (Arrays.asList(person).contains(null) || Arrays.asList(person).contains("")) {
                return json("Error", "Some details are missing.", null);
            }
            if (people.containsKey(person[2])) {
                return json("Error", "This email has already pledged.", null);
            }
            people.put(person[2], person);
            return json("Success2", "Thank you for your pledge.", null);
        }
        return json("Error", "Unknown request.", null);
    }

    private static String json(String status, String msg, String data) {
        return "{\"status\":\"" + status + "\",\"msg\":\"" + msg + "\""
                + (data == null ? "" : ",\"data\":\"" + data + "\"") + "}";
    }

    public static void main(String[] args) throws IOException {
        new PledgeServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("Pledge API stand-in at http://127.0.0.1:" + args[0] + "/webapi/");
    }
}
