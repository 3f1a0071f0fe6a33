// Stand-in: the app's account server can't be had here. It loads the location's settings,
// accounts, cards and vouchers from a JSON data file, keeps them in memory (the file is not
// written back) and answers the app's connectors: every request is a POST of a JSON object with
// the user's "accessToken", every answer a JSON object with "status" (0 = success, 1 = error) and
// a German "text". It listens on 127.0.0.1 (port 0 = a free port); JSON is read and written with
// org.json, which Robolectric's android-all holds.
package com.Renrivo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class AccountServer {

    private final HttpServer m_server;
    private final JSONObject m_data;

    public AccountServer(int _port, Path _dataFile) throws IOException, JSONException {
        m_data = new JSONObject(new String(Files.readAllBytes(_dataFile), StandardCharsets.UTF_8));
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), _port), 0);
        m_server.createContext("/", this::handle);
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
        JSONObject answer;
        try {
            answer = answer(_exchange.getRequestURI().getPath(),
                    new JSONObject(new String(_exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        } catch (JSONException | RuntimeException e) {
            answer = result(1, "Die Anfrage ist ungültig.");
        }
        byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        _exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        _exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : body.length);
        try (OutputStream out = _exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The answer to one request, or null for an unknown path.
     */
    private JSONObject answer(String _path, JSONObject _request) throws JSONException {
        JSONObject location = m_data.getJSONObject("location");
        if (_path.equals("/settings")) {
            return result(0, "", "settings", location);
        }
        JSONObject user = find("accounts", "accessToken", value(_request, "accessToken"));
        if (user == null) {
            return result(1, "Bitte melden Sie sich an.");
        }
        if (_path.equals("/account")) {
            JSONObject account = Boolean.TRUE.equals(_request.opt("location"))
                    ? find("accounts", "personId", location.get("locationPersonId")) : user;
            if (account == null) {
                return result(1, "Es wurde kein Konto gefunden.");
            }
            JSONObject copy = new JSONObject(account.toString());
            copy.remove("accessToken");
            copy.put("rfid", cardOf(account.get("personId")) != null);
            return result(0, "", "account", copy);
        }
        Object personId = value(_request, "personId");
        if (personId == null || !personId.equals(user.get("personId")) && !personId.equals(location.get("locationPersonId"))) {
            return result(1, "Auf dieses Konto haben Sie keinen Zugriff.");
        }
        JSONObject account = find("accounts", "personId", personId);
        JSONObject card;
        switch (_path) {
            case "/charge/debit":
            case "/charge/creditcard":
                boolean debit = _path.endsWith("debit");
                if (!Boolean.TRUE.equals(account.opt(debit ? "setupDebit" : "creditCard"))) {
                    return result(1, debit ? "Für dieses Konto ist keine Lastschrift eingerichtet."
                            : "Für dieses Konto ist keine Kreditkarte hinterlegt.");
                }
                String text = String.valueOf(value(_request, "amount")).replace(',', '.');
                double amount = text.matches("\\d{1,5}(\\.\\d{1,2})?") ? Double.parseDouble(text) : 0;
                if (amount <= 0) {
                    return result(1, "Der Betrag ist ungültig.");
                }
                credit(account, amount);
                return result(0, "Ihr Konto wurde mit " + euro(amount) + " aufgeladen.");
            case "/voucher":
                JSONObject voucher = find("vouchers", "code", value(_request, "code"));
                if (voucher == null) {
                    return result(1, "Dieser Gutscheincode ist ungültig.");
                }
                if (Boolean.TRUE.equals(voucher.opt("used"))) {
                    return result(1, "Dieser Gutschein wurde bereits eingelöst.");
                }
                voucher.put("used", true);
                credit(account, voucher.getDouble("value"));
                return result(0, "Der Gutschein über " + euro(voucher.getDouble("value"))
                        + " wurde eingelöst.");
            case "/card/lock":
                card = cardOf(personId);
                if (card == null) {
                    return result(1, "Diesem Konto ist keine Karte zugeordnet.");
                }
                card.put("locked", true);
                return result(0, "Ihre Karte wurde gesperrt.");
            case "/card/assign":
                card = find("cards", "id", value(_request, "cardId"));
                Object password = value(_request, "password");
                if (card == null || Boolean.TRUE.equals(card.opt("locked"))) {
                    return result(1, "Diese Karte ist unbekannt oder gesperrt.");
                }
                if (password != null && !password.equals(card.opt("password"))) {
                    return result(1, "Das Kennwort der Karte ist falsch.");
                }
                if (value(card, "personId") != null && !personId.equals(card.get("personId"))) {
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
    private static void credit(JSONObject _account, double _amount) throws JSONException {
        for (String key : new String[]{"kontostand", "verfuegbar"}) {
            _account.put(key, Math.round((_account.getDouble(key) + _amount) * 100) / 100.0);
        }
    }

    private static String euro(double _amount) {
        return String.format(Locale.GERMANY, "%.2f €", _amount);
    }

    /**
     * The person's card that is not locked, or null.
     */
    private JSONObject cardOf(Object _personId) throws JSONException {
        JSONArray cards = m_data.getJSONArray("cards");
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = cards.getJSONObject(i);
            if (_personId.equals(card.opt("personId")) && !Boolean.TRUE.equals(card.opt("locked"))) {
                return card;
            }
        }
        return null;
    }

    /**
     * The first entry of the named list whose key holds the (non-null) value, or null.
     */
    private JSONObject find(String _list, String _key, Object _value) throws JSONException {
        JSONArray entries = m_data.getJSONArray(_list);
        for (int i = 0; i < entries.length(); i++) {
            if (_value != null && _value.equals(value(entries.getJSONObject(i), _key))) {
                return entries.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The object's value for the key; null when it is missing or JSON null.
     */
    private static Object value(JSONObject _object, String _key) {
        return _object.isNull(_key) ? null : _object.opt(_key);
    }

    private static JSONObject result(int _status, String _text, Object... _more) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("status", _status);
        result.put("text", _text);
        for (int i = 0; i < _more.length; i += 2) {
            result.put((String) _more[i], _more[i + 1]);
        }
        return new JSONObject(result);
    }
}
