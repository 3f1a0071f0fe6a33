package com.Renrivo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Stands in for the app's account server, which can't be had here. It loads the location's settings,
 * accounts, cards and vouchers from a JSON data file, keeps them in memory (the file is not
 * written back) and answers the app's connectors: every request is a POST of a JSON object with
 * the user's "accessToken", every answer a JSON object with "status" (0 = success, 1 = error) and
 * a German "text". JDK only: start it with
 * {@code java stubs/server/com/Renrivo/stubs/AccountServer.java PORT stubs/server/account-data.json}
 * (port 0 = a free port; it listens on 127.0.0.1, which an emulator reaches as 10.0.2.2).
 */
public class AccountServer {

    private final HttpServer m_server;
    private final Map<String, Object> m_data;

    public AccountServer(int _port, Path _dataFile) throws IOException {
        m_data = map(parse(new String(Files.readAllBytes(_dataFile), StandardCharsets.UTF_8), new int[1]));
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), _port), 0);
        m_server.createContext("/", this::handle);
    }

    public static void main(String[] _args) throws IOException {
        AccountServer server = new AccountServer(Integer.parseInt(_args[0]), Paths.get(_args[1]));
        server.start();
        System.out.println("Account server: http://127.0.0.1:" + server.getPort());
    }

    public void start() {
        m_server.start();
    }

    public void stop() {
        m_server.stop(0);
    }

    public int getPort() {
        return m_server.getAddress().getPort();
    }

    private synchronized void handle(HttpExchange _exchange) throws IOException {
        Map<String, Object> answer;
        try {
            answer = answer(_exchange.getRequestURI().getPath(),
                    map(parse(new String(_exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), new int[1])));
        } catch (RuntimeException e) {
            answer = result(1, "Die Anfrage ist ungültig.");
        }
        byte[] body = answer == null ? new byte[0] : write(answer).getBytes(StandardCharsets.UTF_8);
        _exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        _exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : body.length);
        try (OutputStream out = _exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The answer to one request, or null for an unknown path.
     */
    private Map<String, Object> answer(String _path, Map<String, Object> _request) {
        Map<String, Object> location = map(m_data.get("location"));
        if (_path.equals("/settings")) {
            return result(0, "", "settings", location);
        }
        Map<String, Object> user = find("accounts", "accessToken", _request.get("accessToken"));
        if (user == null) {
            return result(1, "Bitte melden Sie sich an.");
        }
        if (_path.equals("/account")) {
            Map<String, Object> account = Boolean.TRUE.equals(_request.get("location"))
                    ? find("accounts", "personId", location.get("locationPersonId")) : user;
            if (account == null) {
                return result(1, "Es wurde kein Konto gefunden.");
            }
            Map<String, Object> copy = new LinkedHashMap<>(account);
            copy.remove("accessToken");
            copy.put("rfid", cardOf(account.get("personId")) != null);
            return result(0, "", "account", copy);
        }
        Object personId = _request.get("personId");
        if (personId == null || !personId.equals(user.get("personId")) && !personId.equals(location.get("locationPersonId"))) {
            return result(1, "Auf dieses Konto haben Sie keinen Zugriff.");
        }
        Map<String, Object> account = find("accounts", "personId", personId);
        Map<String, Object> card;
        switch (_path) {
            case "/charge/debit":
            case "/charge/creditcard":
                boolean debit = _path.endsWith("debit");
                if (!Boolean.TRUE.equals(account.get(debit ? "setupDebit" : "creditCard"))) {
                    return result(1, debit ? "Für dieses Konto ist keine Lastschrift eingerichtet."
                            : "Für dieses Konto ist keine Kreditkarte hinterlegt.");
                }
                String text = String.valueOf(_request.get("amount")).replace(',', '.');
                double amount = text.matches("\\d{1,5}(\\.\\d{1,2})?") ? Double.parseDouble(text) : 0;
                if (amount <= 0) {
                    return result(1, "Der Betrag ist ungültig.");
                }
                credit(account, amount);
                return result(0, "Ihr Konto wurde mit " + euro(amount) + " aufgeladen.");
            case "/voucher":
                Map<String, Object> voucher = find("vouchers", "code", _request.get("code"));
                if (voucher == null) {
                    return result(1, "Dieser Gutscheincode ist ungültig.");
                }
                if (Boolean.TRUE.equals(voucher.get("used"))) {
                    return result(1, "Dieser Gutschein wurde bereits eingelöst.");
                }
                voucher.put("used", true);
                credit(account, ((Number) voucher.get("value")).doubleValue());
                return result(0, "Der Gutschein über " + euro(((Number) voucher.get("value")).doubleValue())
                        + " wurde eingelöst.");
            case "/card/lock":
                card = cardOf(personId);
                if (card == null) {
                    return result(1, "Diesem Konto ist keine Karte zugeordnet.");
                }
                card.put("locked", true);
                return result(0, "Ihre Karte wurde gesperrt.");
            case "/card/assign":
                card = find("cards", "id", _request.get("cardId"));
                Object password = _request.get("password");
                if (card == null || Boolean.TRUE.equals(card.get("locked"))) {
                    return result(1, "Diese Karte ist unbekannt oder gesperrt.");
                }
                if (password != null && !password.equals(card.get("password"))) {
                    return result(1, "Das Kennwort der Karte ist falsch.");
                }
                if (card.get("personId") != null && !personId.equals(card.get("personId"))) {
                    return result(1, "Diese Karte ist bereits einem anderen Konto zugeordnet.");
                }
                card.put("personId", personId);
                return result(0, "Die Karte wurde Ihrem Konto zugeordnet.");
            default:
                return null;
        }
    }

    /**
     * Adds the amount to balance and available amount, rounded to the cent.
     */
    private static void credit(Map<String, Object> _account, double _amount) {
        for (String key : new String[]{"kontostand", "verfuegbar"}) {
            _account.put(key, Math.round((((Number) _account.get(key)).doubleValue() + _amount) * 100) / 100.0);
        }
    }

    private static String euro(double _amount) {
        return String.format(Locale.GERMANY, "%.2f €", _amount);
    }

    /**
     * The person's card that is not locked, or null.
     */
    private Map<String, Object> cardOf(Object _personId) {
        for (Object card : (List<?>) m_data.get("cards")) {
            if (_personId.equals(map(card).get("personId")) && !Boolean.TRUE.equals(map(card).get("locked"))) {
                return map(card);
            }
        }
        return null;
    }

    /**
     * The first entry of the named list whose key holds the (non-null) value, or null.
     */
    private Map<String, Object> find(String _list, String _key, Object _value) {
        for (Object entry : (List<?>) m_data.get(_list)) {
            if (_value != null && _value.equals(map(entry).get(_key))) {
                return map(entry);
            }
        }
        return null;
    }

    private static Map<String, Object> result(int _status, String _text, Object... _more) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("status", _status);
        result.put("text", _text);
        for (int i = 0; i < _more.length; i += 2) {
            result.put((String) _more[i], _more[i + 1]);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object _value) {
        return (Map<String, Object>) _value;
    }

    /**
     * Minimal JSON reader: objects become maps, arrays lists, integers Long, other numbers Double.
     */
    private static Object parse(String _s, int[] _pos) {
        char c = skip(_s, _pos);
        if (c == '{' || c == '[') {
            Map<String, Object> object = new LinkedHashMap<>();
            List<Object> array = new ArrayList<>();
            _pos[0]++;
            if (skip(_s, _pos) == (c == '{' ? '}' : ']')) {
                _pos[0]++;
            } else {
                do {
                    if (c == '{') {
                        String key = (String) parse(_s, _pos);
                        next(_s, _pos);
                        object.put(key, parse(_s, _pos));
                    } else {
                        array.add(parse(_s, _pos));
                    }
                } while (next(_s, _pos) == ',');
            }
            return c == '{' ? object : array;
        }
        if (c == '"') {
            StringBuilder text = new StringBuilder();
            _pos[0]++;
            for (char ch; (ch = _s.charAt(_pos[0]++)) != '"'; text.append(ch)) {
                if (ch == '\\') {
                    ch = _s.charAt(_pos[0]++);
                    if (ch == 'u') {
                        ch = (char) Integer.parseInt(_s.substring(_pos[0], _pos[0] += 4), 16);
                    } else if ("bfnrt".indexOf(ch) >= 0) {
                        ch = "\b\f\n\r\t".charAt("bfnrt".indexOf(ch));
                    }
                }
            }
            return text.toString();
        }
        int start = _pos[0];
        while (_pos[0] < _s.length() && ",:}] \t\r\n".indexOf(_s.charAt(_pos[0])) < 0) {
            _pos[0]++;
        }
        String token = _s.substring(start, _pos[0]);
        if (token.equals("null") || token.equals("true") || token.equals("false")) {
            return token.equals("null") ? null : Boolean.valueOf(token);
        }
        return token.matches("-?\\d+") ? (Object) Long.valueOf(token) : Double.valueOf(token);
    }

    private static char skip(String _s, int[] _pos) {
        while (Character.isWhitespace(_s.charAt(_pos[0]))) {
            _pos[0]++;
        }
        return _s.charAt(_pos[0]);
    }

    private static char next(String _s, int[] _pos) {
        char c = skip(_s, _pos);
        _pos[0]++;
        return c;
    }

    private static String write(Object _value) {
        if (_value instanceof Map || _value instanceof List) {
            boolean object = _value instanceof Map;
            StringJoiner joiner = new StringJoiner(",", object ? "{" : "[", object ? "}" : "]");
            for (Object item : object ? map(_value).entrySet() : (List<?>) _value) {
                joiner.add(object ? write(((Map.Entry<?, ?>) item).getKey()) + ":"
                        + write(((Map.Entry<?, ?>) item).getValue()) : write(item));
            }
            return joiner.toString();
        }
        if (_value instanceof String) {
            StringBuilder text = new StringBuilder("\"");
            for (char c : ((String) _value).toCharArray()) {
                text.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : c);
            }
            return text.append('"').toString();
        }
        return String.valueOf(_value);
    }
}
