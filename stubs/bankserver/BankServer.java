// Stand-in for the bank's web service: the app's one POST endpoint and wire protocol, working on the state loaded from a plain-text data file.
package bankserver;

import app.core.CryptoHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BankServer {
    private static final Map<String, List<String>> GROUPS = Map.of("00", List.of("00", "01", "04"),
            "02", List.of("02", "05", "06", "07"), "03", List.of("03", "04", "08", "09", "10"));
    private static final Map<String, String> MODES = Map.of("07", "IMPS/P2P", "08", "IMPS/P2A", "01", "NEFT", "03", "IBT");
    private static final Pattern SID = Pattern.compile("SessionId=(\\w+)");

    static class Fail extends RuntimeException {
        Fail(String msg) { super(msg); }
    }

    static class Cust {
        String uc, ac, mob, name, cat, br, mpin, trx, imps, neft, ctry, mmid = "", otp;
        List<Map<String, Object>> benfs = new ArrayList<>();
    }

    static class Acct {
        String no, uc, type;
        double bal;
        List<Map<String, Object>> trx = new ArrayList<>();
        Map<String, Object> con = new LinkedHashMap<>();
    }

    private final HttpServer http;
    private final CryptoHelper crypto = new CryptoHelper();
    private final SecureRandom rnd = new SecureRandom();
    private final Map<String, String> cfg = new HashMap<>();
    private final List<Cust> custs = new ArrayList<>();
    private final Map<String, Acct> acs = new LinkedHashMap<>();
    private final Map<String, List<String[]>> rows = new HashMap<>();
    private final Map<String, String[]> ifsc = new HashMap<>();
    private final Map<String, Cust> sessions = new HashMap<>();
    private long refSeq = 510000000000L;
    private int benSeq;
    private String lastOtp;

    private BankServer(int port, String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "cfg": cfg.put(f[1], f[2]); break;
                case "cust": {
                    Cust c = new Cust();
                    c.uc = f[1]; c.ac = f[2]; c.mob = f[3]; c.name = f[4]; c.cat = f[5]; c.br = f[6];
                    c.mpin = f[7]; c.trx = f[8]; c.imps = f[9]; c.neft = f[10]; c.ctry = f[11];
                    custs.add(c);
                    break;
                }
                case "ac": {
                    Acct a = new Acct();
                    a.no = f[1]; a.uc = f[2]; a.type = f[3]; a.bal = Double.parseDouble(f[4]);
                    acs.put(a.no, a);
                    break;
                }
                case "trx": acs.get(f[1]).trx.add(0, m("46", f[2], "33", f[3], "47", f[4], "34", f[5])); break;
                case "con":
                    for (String kv : f[2].split(";")) acs.get(f[1]).con.put(kv.split("=", 2)[0], kv.split("=", 2)[1]);
                    break;
                case "benf":
                    find(x -> x.uc.equals(f[1])).benfs.add(benf(f[2], f[4], f[3], f[5], f[6], f[7], f[8]));
                    benSeq = Math.max(benSeq, Integer.parseInt(f[2]));
                    break;
                default: rows(f[0]).add(f);
            }
        }
        for (Cust c : custs) if (!c.mpin.isEmpty()) c.mmid = mmidOf(c);
        for (String[] b : rows("br")) ifsc.put(b[6], new String[] {cfg.get("bank"), b[2]});
        for (String[] i : rows("ifsc")) ifsc.put(i[1], new String[] {i[2], i[3]});
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/jMobile/jMobile.Asmx/jMobile", this::handle);
        http.start();
    }

    public static BankServer start(int port, String dataFile) throws IOException {
        return new BankServer(port, dataFile);
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** The OTP most recently issued to any customer. */
    public synchronized String lastOtp() { return lastOtp; }

    /** MMID of the customer with this registered account ("" while not registered). */
    public synchronized String mmid(String regAc) { return find(x -> x.ac.equals(regAc)).mmid; }

    public synchronized String mpin(String regAc) { return find(x -> x.ac.equals(regAc)).mpin; }

    public synchronized String balance(String ac) { return amt(acs.get(ac).bal); }

    private synchronized void handle(HttpExchange ex) throws IOException {
        byte[] out;
        int status = 200;
        try {
            Map<String, Object> body = obj(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String v1 = body.get("val1").toString(), v2 = body.get("val2").toString();
            String key = cfg.get("key"), iv = cfg.get("iv");
            boolean clear = v1.startsWith("{");
            String code = s(obj(clear ? v1 : crypto.decrypt(v1, key, iv)), "97");
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("99", "True");
            try {
                if (clear) need("29".equals(code), "Invalid Request");
                r.put("98", clear ? cfg.get("version") : serve(code, obj(crypto.decrypt(v2, key, iv)), ex, r));
            } catch (Fail e) {
                r.clear();
                r.put("99", "False");
                r.put("98", e.getMessage());
            }
            String d = json(r);
            out = json(m("d", clear ? d : crypto.encrypt(d, key, iv))).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            out = new byte[0];
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Fills r with the service's fields and returns its message. */
    private String serve(String code, Map<String, Object> q, HttpExchange ex, Map<String, Object> r) {
        Cust c = null;
        if (!code.equals("00") && !code.equals("01")) {
            c = session(ex);
            need(c != null, "Session Expired, Please Login Again...!");
        }
        switch (code) {
            case "00": {
                c = find(x -> x.ac.equals(s(q, "11")));
                need(c != null, "Account is not registered for Mobile Banking...!");
                c.mmid = mmidOf(c);
                c.mpin = pinOf(s(q, "02"));
                List<Object> l = new ArrayList<>();
                for (Acct a : accounts(c, "00")) l.add(m("41", String.valueOf(a.no.equals(c.ac)), "11", a.no, "10", a.type));
                String brCode = c.br;
                String[] br = find(rows("br"), b -> b[1].equals(brCode));
                r.putAll(m("15", cfg.get("smsmask"), "14", otp(c), "01", c.mmid,
                        "02", Base64.getEncoder().encodeToString(c.mpin.getBytes(StandardCharsets.UTF_8)), "03", s(q, "03"),
                        "06", c.name, "31", c.uc, "05", c.cat, "08", cfg.get("bank"), "09", br[1] + " - " + br[2],
                        "42", c.mob, "29", l));
                return "OTP has been sent to your registered mobile number";
            }
            case "01": {
                String sid = Long.toHexString(rnd.nextLong() & Long.MAX_VALUE);
                ex.getResponseHeaders().add("Set-Cookie", "SessionId=" + sid + "; path=/");
                c = find(x -> !x.mmid.isEmpty() && x.mmid.equals(s(q, "01")));
                need(c != null, "MMID is not registered...!");
                need(pinOk(c, s(q, "02")), "Invalid mPin...!");
                sessions.values().remove(c);
                sessions.put(sid, c);
                r.putAll(m("72", c.trx, "73", c.imps, "74", c.neft, "90", cfg.get("neftlimit"), "91", cfg.get("impslimit"),
                        "92", cfg.get("ibtlimit"), "88", cfg.get("aclen"), "111", cfg.get("cooling"), "108", cfg.get("production")));
                StringBuilder due = new StringBuilder();
                for (Acct a : accounts(c, "03"))
                    if (a.con.containsKey("69")) due.append("\n").append(a.no).append(" : Rs. ").append(a.con.get("69"));
                return !c.ctry.equals(cfg.get("country")) ? "403"
                        : due.length() > 0 ? "You have following overdues against your loans" + due : "Login Successful";
            }
            case "03":
            case "04": {
                List<Object> l = new ArrayList<>();
                for (Acct a : accounts(c, code.equals("03") ? "00" : s(q, "10")))
                    l.add(m("11", a.no, "41", String.valueOf(a.no.equals(c.ac)), "36", amt(a.bal), "10", a.type));
                r.put(code.equals("03") ? "29" : "28", l);
                return "Successful";
            }
            case "10": {
                List<Map<String, Object>> l = own(c, s(q, "11")).trx;
                r.put("64", new ArrayList<>(l.subList(0, Math.min(10, l.size()))));
                return "Successful";
            }
            case "13": {
                Acct a = own(c, s(q, "11"));
                need(!a.con.isEmpty(), "Contract details are not available...!");
                r.put("48", a.con);
                return "Successful";
            }
            case "06":
                r.put("30", c.benfs);
                return "Successful";
            case "12": {
                if (q.containsKey("16")) {
                    String[] i = ifsc.get(s(q, "16"));
                    need(i != null, "Invalid IFSC Code...!");
                    r.put("22", i[0]);
                    r.put("23", i[1]);
                } else if (!q.containsKey("17")) {
                    Acct a = acs.get(s(q, "19"));
                    Cust p = find(x -> x.mob.equals(s(q, "43")));
                    if (a == null && p != null) a = acs.get(p.ac);
                    need(a != null && GROUPS.get("00").contains(a.type), "Beneficiary Account not found...!");
                    r.put("19", a.no);
                }
                r.put("14", otp(c));
                return "OTP has been sent to your registered mobile number";
            }
            case "07":
                r.put("14", otp(c));
                return "OTP has been sent to your registered mobile number";
            case "05": {
                String id = String.valueOf(++benSeq), ts = now("dd/MM/yyyy HH:mm:ss");
                c.benfs.add(benf(id, s(q, "16"), s(q, "18"), s(q, "19"), s(q, "43"), s(q, "17"), ts));
                r.put("21", id);
                r.put("112", ts);
                return "Beneficiary Added Successfully";
            }
            case "19":
                need(c.benfs.removeIf(b -> b.get("21").equals(s(q, "21"))), "Beneficiary not found...!");
                return "Beneficiary Deleted Successfully";
            case "17":
                r.put("29", List.of(m("36", amt(own(c, s(q, "11")).bal))));
                return "Successful";
            case "09":
                return transaction(c, q, r);
            case "18":
                c.mpin = pinOf(s(q, "02"));
                sessions.values().remove(c);
                return "mPin Changed Successfully...!\nPlease Login with your new mPin";
            case "14": {
                Acct a = own(c, s(q, "11"));
                List<Object> l = new ArrayList<>();
                for (String[] x : rows("chq"))
                    if (x[1].equals(a.no) && x[2].equals(s(q, "67"))) l.add(m("33", x[4], "47", x[3], "34", x[5]));
                r.put("64", l);
                return "Successful";
            }
            case "22": {
                List<Object> l = new ArrayList<>();
                for (String[] b : rows("br")) l.add(m("78", b[1], "79", b[2], "80", b[3], "81", b[4], "82", b[5], "83", b[6]));
                r.put("84", l);
                return "Successful";
            }
            case "26": {
                List<Object> l = new ArrayList<>();
                for (String[] b : rows("biller")) {
                    if (!b[1].equals(s(q, "93"))) continue;
                    Map<String, Object> d = m("BILLER_NAME", b[3]);
                    for (int i = 0; i < 3; i++)
                        d.putAll(m("INPUT_LABEL" + (i + 1), b[6 + 3 * i], "TOOLTIP" + (i + 1), b[7 + 3 * i], "INPUT_VALIDATOR" + (i + 1), b[8 + 3 * i]));
                    d.putAll(m("Capture_Amount", b[5], "BBPS", b[4]));
                    l.add(m("ID", b[2], "DET", d));
                }
                r.put("94", l);
                return "Successful";
            }
            case "27":
                return validateBill(q, r);
            case "28": {
                Acct a = own(c, s(q, "11"));
                need(pinOk(c, s(q, "02")), "Invalid mPin...!");
                String[] b = biller(q), bill = bill(b, s(q, "100"));
                double v = num(s(q, "96"));
                if (v <= 0 && bill != null) v = num(bill[3]);
                need(v > 0, "Invalid Amount...!");
                need(v <= a.bal, "Insufficient Balance...!");
                String ref = String.valueOf(++refSeq);
                post(a, -v, "BILL/" + b[3] + "/" + s(q, "100"), ref);
                rows("bill").remove(bill);
                r.put("104", "Payment of Rs. " + amt(v) + " to " + b[3] + " for " + s(q, "100")
                        + " is successful.\nReference No : " + ref + "\nAvailable Balance : Rs. " + amt(a.bal));
                return "Payment Successful";
            }
            default:
                throw new Fail("Invalid Request");
        }
    }

    private String transaction(Cust c, Map<String, Object> q, Map<String, Object> r) {
        Acct a = own(c, s(q, "11"));
        String t = s(q, "32");
        need(pinOk(c, s(q, "02")), "Invalid mPin...!");
        switch (t) {
            case "17":
                r.put("36", amt(a.bal));
                return "Successful";
            case "18":
            case "19": {
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> x : a.trx)
                    if (l.size() < 10 && (t.equals("19") || x.get("33").toString().startsWith("IMPS"))) l.add(x);
                r.put("64", l);
                return "Successful";
            }
            case "13":
                c.mmid = "";
                c.mpin = "";
                sessions.values().remove(c);
                return "MMID Cancelled Successfully";
        }
        need(c.otp != null && c.otp.equals(s(q, "14")), "Invalid OTP...!");
        c.otp = null;
        String ref = String.valueOf(++refSeq), msg;
        if (t.equals("06")) {
            msg = "Cheque Book Request registered for A/c " + a.no;
        } else if (t.equals("05")) {
            msg = "Statement " + s(q, "33").replace("|", " to ") + " will be sent to your registered e-mail id";
        } else {
            need(MODES.containsKey(t), "Invalid Transaction Type...!");
            Map<String, Object> b = find(c.benfs, x -> x.get("21").equals(s(q, "21")));
            need(b != null, "Beneficiary not found...!");
            double v = num(s(q, "34"));
            need(v > 0, "Invalid Amount...!");
            need(v <= a.bal, "Insufficient Balance...!");
            Acct to = acs.get(b.get("19"));
            Cust p = find(x -> !x.mmid.isEmpty() && x.mmid.equals(b.get("17")));
            if (to == null && p != null) to = acs.get(p.ac);
            post(a, -v, MODES.get(t) + "/" + b.get("18") + "/" + s(q, "33"), ref);
            if (to != null) post(to, v, MODES.get(t) + "/" + c.name + "/" + s(q, "33"), ref);
            r.put("36", amt(a.bal));
            msg = "Transaction Successful";
        }
        r.put("66", ref);
        return msg;
    }

    private String validateBill(Map<String, Object> q, Map<String, Object> r) {
        String[] b = biller(q);
        String a1 = s(q, "100"), a3 = s(q, "102");
        if (a3.startsWith("getPlans")) {
            String[] f = a3.split("[|~]");
            List<Object> rp = new ArrayList<>(), tp = new ArrayList<>();
            for (String[] p : rows("plan")) {
                Map<String, Object> x = m("Rec_plan_id", p[3], "Category", p[4], "TalkTime", p[5], "Validity", p[6], "Description", p[7], "RechargeAmount", p[8]);
                if (p[1].equals(b[2]) && (f.length < 3 || f[2].equals(x.get(f[1])))) (p[2].equals("R") ? rp : tp).add(x);
            }
            r.put("105", m("106", rp, "107", tp));
            return "Plans";
        }
        for (int i = 0; i < 3; i++)
            need(b[8 + 3 * i].isEmpty() || s(q, "10" + i).matches(b[8 + 3 * i]), "Invalid " + b[6 + 3 * i]);
        String[] bill = bill(b, a1);
        double v = num(s(q, "96"));
        need(bill != null || v > 0, "No bill is due for " + a1);
        return bill != null ? "Bill Amount : Rs. " + bill[3] + "\nDue Date : " + bill[4] : b[3] + " : " + a1 + "\nAmount : Rs. " + amt(v);
    }

    private Cust session(HttpExchange ex) {
        for (String h : new String[] {"jMobileSessionID", "Cookie"}) {
            String v = ex.getRequestHeaders().getFirst(h);
            if (v == null) continue;
            Matcher mt = SID.matcher(v);
            Cust c = sessions.get(mt.find() ? mt.group(1) : v.trim());
            if (c != null) return c;
        }
        return null;
    }

    private List<Acct> accounts(Cust c, String group) {
        List<Acct> l = new ArrayList<>();
        for (Acct a : acs.values()) if (a.uc.equals(c.uc) && GROUPS.getOrDefault(group, List.of(group)).contains(a.type)) l.add(a);
        return l;
    }

    private Acct own(Cust c, String no) {
        Acct a = acs.get(no);
        need(a != null && a.uc.equals(c.uc), "Invalid Account Number...!");
        return a;
    }

    private String[] biller(Map<String, Object> q) {
        String[] b = find(rows("biller"), x -> x[2].equals(s(q, "95")) && x[1].equals(s(q, "93")));
        need(b != null, "Invalid Biller...!");
        return b;
    }

    private String[] bill(String[] biller, String a1) {
        return find(rows("bill"), x -> x[1].equals(biller[2]) && x[2].equals(a1));
    }

    private void post(Acct a, double v, String details, String ref) {
        a.bal = Math.round((a.bal + v) * 100) / 100.0;
        a.trx.add(0, m("46", now("dd/MM/yyyy"), "33", details, "47", ref, "34", amt(v)));
    }

    private String otp(Cust c) {
        c.otp = lastOtp = String.format("%06d", rnd.nextInt(1000000));
        return c.otp;
    }

    private String mmidOf(Cust c) { return cfg.get("mmidprefix") + c.uc.substring(c.uc.length() - 3); }

    private boolean pinOk(Cust c, String v) { return !c.mpin.isEmpty() && (c.mpin.equals(v) || c.mpin.equals(pinOf(v))); }

    /** MPIN as sent: Base64 (with a trailing line break) or, failing that, plain. */
    private static String pinOf(String v) {
        try {
            return new String(Base64.getDecoder().decode(v.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return v;
        }
    }

    private List<String[]> rows(String k) { return rows.computeIfAbsent(k, x -> new ArrayList<>()); }

    private Cust find(Predicate<Cust> p) { return find(custs, p); }

    private static <T> T find(List<T> l, Predicate<T> p) { return l.stream().filter(p).findFirst().orElse(null); }

    private static Map<String, Object> benf(String id, String ifsc, String name, String ac, String mob, String mmid, String ts) {
        return m("21", id, "16", ifsc, "18", name, "19", ac, "43", mob, "17", mmid, "112", ts);
    }

    private static void need(boolean ok, String msg) {
        if (!ok) throw new Fail(msg);
    }

    private static String s(Map<String, Object> q, String k) { return q.get(k) == null ? "" : q.get(k).toString(); }

    private static double num(String v) {
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String amt(double v) { return String.format(Locale.ROOT, "%.2f", v); }

    private static String now(String fmt) { return new SimpleDateFormat(fmt, Locale.ROOT).format(new Date()); }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String json(Object o) {
        if (o instanceof Map || o instanceof List) {
            boolean map = o instanceof Map;
            StringJoiner j = new StringJoiner(",", map ? "{" : "[", map ? "}" : "]");
            for (Object x : map ? ((Map<?, ?>) o).entrySet() : (List<?>) o)
                j.add(map ? json(((Map.Entry<?, ?>) x).getKey()) + ":" + json(((Map.Entry<?, ?>) x).getValue()) : json(x));
            return j.toString();
        }
        StringBuilder b = new StringBuilder("\"");
        for (char ch : o.toString().toCharArray())
            b.append(ch == '"' || ch == '\\' ? "\\" + ch : ch < ' ' ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
        return b.append('"').toString();
    }

    /** Parses a flat JSON object (the request envelope and its val1/val2); values kept as text. */
    private static Map<String, Object> obj(String t) {
        Map<String, Object> m = new LinkedHashMap<>();
        int[] p = {t.indexOf('{') + 1};
        while (true) {
            skip(t, p);
            if (t.charAt(p[0]) == '}') return m;
            String k = str(t, p);
            skip(t, p);
            p[0]++;
            skip(t, p);
            if (t.charAt(p[0]) == '"') {
                m.put(k, str(t, p));
            } else {
                int b = p[0];
                while (",} \n\r\t".indexOf(t.charAt(p[0])) < 0) p[0]++;
                m.put(k, t.substring(b, p[0]));
            }
            skip(t, p);
            if (t.charAt(p[0]) == ',') p[0]++;
        }
    }

    private static void skip(String t, int[] p) {
        while (Character.isWhitespace(t.charAt(p[0]))) p[0]++;
    }

    private static String str(String t, int[] p) {
        StringBuilder b = new StringBuilder();
        p[0]++;
        for (char ch; (ch = t.charAt(p[0]++)) != '"'; b.append(ch)) {
            if (ch != '\\') continue;
            ch = t.charAt(p[0]++);
            if (ch == 'u') {
                ch = (char) Integer.parseInt(t.substring(p[0], p[0] + 4), 16);
                p[0] += 4;
            } else if ("bfnrt".indexOf(ch) >= 0) {
                ch = "\b\f\n\r\t".charAt("bfnrt".indexOf(ch));
            }
        }
        return b.toString();
    }
}
