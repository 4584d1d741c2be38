/*
 * Stand-in for the company server (not the real one), for tests and local runs.
 * This file evaluates the client's "conditions" filter on the stand-in's rows.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The client's row filter: a JSON tree {@code ["and"|"or", expr, ...]} whose leaves are small
 * SQL-like expressions ("ifnull(TimeStamp,0)>'X'", "idX>Y", "Isdeleted =0", "a in (1,2)", ...).
 * Values compare the way SQLite does for these cases: numbers numerically, text as text, NULL
 * never matches a comparison.
 */
public final class Conditions {

    private Conditions() {
    }

    /** Parses the conditions parameter; an empty or missing one matches every row. */
    public static JsonElement parse(String conditions) {
        if (conditions == null || conditions.trim().isEmpty()) {
            return null;
        }
        String c = conditions.trim();
        if (c.startsWith("[") || c.startsWith("\"")) {
            return JsonParser.parseString(c);
        }
        return new JsonPrimitive(c);
    }

    /** True when the row satisfies the tree (null tree = no filter). */
    public static boolean matches(JsonElement tree, JsonObject row, Map<String, JsonElement> defaults) {
        if (tree == null || tree.isJsonNull()) {
            return true;
        }
        if (tree.isJsonArray()) {
            JsonArray a = tree.getAsJsonArray();
            if (a.size() == 0) {
                return true;
            }
            String op = a.get(0).isJsonPrimitive() ? a.get(0).getAsString().trim().toLowerCase(Locale.ROOT) : "and";
            int start = (op.equals("and") || op.equals("or") || op.equals("not")) ? 1 : 0;
            if (op.equals("not")) {
                return a.size() < 2 || !matches(a.get(1), row, defaults);
            }
            boolean or = op.equals("or");
            boolean result = !or;
            for (int i = start; i < a.size(); i++) {
                boolean m = matches(a.get(i), row, defaults);
                if (or && m) {
                    return true;
                }
                if (!or && !m) {
                    return false;
                }
            }
            return start == a.size() || result;
        }
        String expr = tree.getAsString();
        if (expr.trim().isEmpty()) {
            return true;
        }
        Object v = new Parser(expr, row, defaults).parseAll();
        return truthy(v);
    }

    static boolean truthy(Object v) {
        if (v == null) {
            return false;
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).signum() != 0;
        }
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        BigDecimal n = toNumber(v.toString());
        return n != null && n.signum() != 0;
    }

    /** Value of a row column, found without regard to case; bools become 1/0. */
    public static Object columnValue(JsonObject row, String column, Map<String, JsonElement> defaults) {
        JsonElement e = get(row, column);
        if (e == null && defaults != null) {
            for (Map.Entry<String, JsonElement> d : defaults.entrySet()) {
                if (d.getKey().equalsIgnoreCase(column)) {
                    e = d.getValue();
                }
            }
        }
        return toValue(e);
    }

    static Object toValue(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isBoolean()) {
                return p.getAsBoolean() ? BigDecimal.ONE : BigDecimal.ZERO;
            }
            if (p.isNumber()) {
                return new BigDecimal(p.getAsString());
            }
            return p.getAsString();
        }
        return e.toString();
    }

    /** Case-insensitive member lookup. */
    public static JsonElement get(JsonObject row, String column) {
        JsonElement e = row.get(column);
        if (e != null) {
            return e;
        }
        for (Map.Entry<String, JsonElement> en : row.entrySet()) {
            if (en.getKey().equalsIgnoreCase(column)) {
                return en.getValue();
            }
        }
        return null;
    }

    static BigDecimal toNumber(String s) {
        if (s == null) {
            return null;
        }
        String t = s.trim();
        if (t.isEmpty() || !t.matches("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][-+]?\\d+)?")) {
            return null;
        }
        try {
            return new BigDecimal(t);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /** SQLite-like ordering: NULL first, numbers numerically, text as text; null result never. */
    public static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        BigDecimal na = a instanceof BigDecimal ? (BigDecimal) a : toNumber(a.toString());
        BigDecimal nb = b instanceof BigDecimal ? (BigDecimal) b : toNumber(b.toString());
        if (na != null && nb != null) {
            return na.compareTo(nb);
        }
        return a.toString().compareTo(b.toString());
    }

    /** Recursive-descent evaluator for one leaf expression against one row. */
    private static final class Parser {
        private final List<String> tokens = new ArrayList<>();
        private final JsonObject row;
        private final Map<String, JsonElement> defaults;
        private int pos;

        Parser(String text, JsonObject row, Map<String, JsonElement> defaults) {
            this.row = row;
            this.defaults = defaults;
            tokenize(text);
        }

        private void tokenize(String s) {
            int i = 0;
            while (i < s.length()) {
                char c = s.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '\'') {
                    StringBuilder sb = new StringBuilder("'");
                    i++;
                    while (i < s.length()) {
                        char d = s.charAt(i);
                        if (d == '\'') {
                            if (i + 1 < s.length() && s.charAt(i + 1) == '\'') {
                                sb.append('\'');
                                i += 2;
                                continue;
                            }
                            i++;
                            break;
                        }
                        sb.append(d);
                        i++;
                    }
                    tokens.add(sb.toString());
                } else if (c == '`' || c == '[' || c == '"') {
                    char close = c == '[' ? ']' : c;
                    int end = s.indexOf(close, i + 1);
                    if (end < 0) {
                        end = s.length();
                    }
                    tokens.add(s.substring(i + 1, end));
                    i = end + 1;
                } else if ("<>!=".indexOf(c) >= 0) {
                    String two = i + 1 < s.length() ? s.substring(i, i + 2) : "";
                    if (two.equals(">=") || two.equals("<=") || two.equals("<>") || two.equals("!=") || two.equals("==")) {
                        tokens.add(two);
                        i += 2;
                    } else {
                        tokens.add(String.valueOf(c));
                        i++;
                    }
                } else if (c == '(' || c == ')' || c == ',' || c == '+' || c == '-' || c == '*' || c == '/') {
                    tokens.add(String.valueOf(c));
                    i++;
                } else {
                    int j = i;
                    while (j < s.length() && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '_' || s.charAt(j) == '.')) {
                        j++;
                    }
                    if (j == i) {
                        j++;
                    }
                    tokens.add(s.substring(i, j));
                    i = j;
                }
            }
        }

        private String peek() {
            return pos < tokens.size() ? tokens.get(pos) : "";
        }

        private boolean accept(String kw) {
            if (peek().equalsIgnoreCase(kw)) {
                pos++;
                return true;
            }
            return false;
        }

        /**
         * Tokens left over after the expression, or a missing closing parenthesis, are ignored
         * rather than rejected as SQLite's parser would. For example, "a=1 b" evaluates as just
         * "a=1".
         */
        Object parseAll() {
            return or();
        }

        private Object or() {
            Object v = and();
            while (accept("or")) {
                Object r = and();
                v = truthy(v) || truthy(r) ? BigDecimal.ONE : BigDecimal.ZERO;
            }
            return v;
        }

        private Object and() {
            Object v = not();
            while (accept("and")) {
                Object r = not();
                v = truthy(v) && truthy(r) ? BigDecimal.ONE : BigDecimal.ZERO;
            }
            return v;
        }

        private Object not() {
            if (accept("not")) {
                return truthy(not()) ? BigDecimal.ZERO : BigDecimal.ONE;
            }
            return comparison();
        }

        private Object comparison() {
            Object left = additive();
            String op = peek();
            // An IS followed by anything but NULL or NOT NULL is still only a null test here, and
            // the operand after IS is never read. SQLite's IS instead compares both sides for
            // equality, with two NULLs counting as equal.
            if (accept("is")) {
                boolean negate = accept("not");
                accept("null");
                boolean isNull = left == null;
                return (negate != isNull) ? BigDecimal.ONE : BigDecimal.ZERO;
            }
            boolean negate = false;
            if (op.equalsIgnoreCase("not")) {
                pos++;
                negate = true;
                op = peek();
            }
            if (accept("in")) {
                accept("(");
                boolean found = false;
                while (!peek().equals(")") && !peek().isEmpty()) {
                    Object v = additive();
                    if (left != null && v != null && compare(left, v) == 0) {
                        found = true;
                    }
                    accept(",");
                }
                accept(")");
                // If the list holds a NULL but no match, the result here is 0, or 1 under NOT IN,
                // whereas SQLite gives NULL. Only a NULL left side yields null here.
                if (left == null) {
                    return null;
                }
                return found != negate ? BigDecimal.ONE : BigDecimal.ZERO;
            }
            if (accept("like")) {
                Object pattern = additive();
                if (left == null || pattern == null) {
                    return null;
                }
                String regex = "(?is)" + java.util.regex.Pattern.quote(pattern.toString())
                        .replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
                boolean m = left.toString().matches(regex);
                return m != negate ? BigDecimal.ONE : BigDecimal.ZERO;
            }
            if (accept("between")) {
                Object lo = additive();
                accept("and");
                Object hi = additive();
                if (left == null || lo == null || hi == null) {
                    return null;
                }
                boolean m = compare(left, lo) >= 0 && compare(left, hi) <= 0;
                return m != negate ? BigDecimal.ONE : BigDecimal.ZERO;
            }
            switch (op) {
                case "=": case "==": case "<>": case "!=": case ">": case "<": case ">=": case "<=":
                    pos++;
                    Object right = additive();
                    if (left == null || right == null) {
                        return null;
                    }
                    int c = compare(left, right);
                    boolean r;
                    switch (op) {
                        case "=": case "==": r = c == 0; break;
                        case "<>": case "!=": r = c != 0; break;
                        case ">": r = c > 0; break;
                        case "<": r = c < 0; break;
                        case ">=": r = c >= 0; break;
                        default: r = c <= 0; break;
                    }
                    return r ? BigDecimal.ONE : BigDecimal.ZERO;
                default:
                    return left;
            }
        }

        private Object additive() {
            Object v = primary();
            while (peek().equals("+") || peek().equals("-")) {
                String op = tokens.get(pos++);
                Object r = primary();
                BigDecimal a = v == null ? null : toNumber(v.toString());
                BigDecimal b = r == null ? null : toNumber(r.toString());
                v = (a == null || b == null) ? null : (op.equals("+") ? a.add(b) : a.subtract(b));
            }
            return v;
        }

        private Object primary() {
            String t = peek();
            if (t.isEmpty()) {
                return null;
            }
            pos++;
            if (t.startsWith("'")) {
                return t.substring(1);
            }
            if (t.equals("(")) {
                Object v = or();
                accept(")");
                return v;
            }
            if (t.equals("-")) {
                Object v = primary();
                BigDecimal n = v == null ? null : toNumber(v.toString());
                return n == null ? null : n.negate();
            }
            BigDecimal n = toNumber(t);
            if (n != null) {
                return n;
            }
            if (t.equalsIgnoreCase("null")) {
                return null;
            }
            if (peek().equals("(")) {
                pos++;
                List<Object> args = new ArrayList<>();
                while (!peek().equals(")") && !peek().isEmpty()) {
                    args.add(or());
                    accept(",");
                }
                accept(")");
                return call(t.toLowerCase(Locale.ROOT), args);
            }
            return columnValue(row, t, defaults);
        }

        private Object call(String fn, List<Object> args) {
            switch (fn) {
                case "ifnull":
                case "coalesce":
                case "isnull":
                    for (Object a : args) {
                        if (a != null) {
                            return a;
                        }
                    }
                    return null;
                case "lower":
                    return args.isEmpty() || args.get(0) == null ? null : args.get(0).toString().toLowerCase(Locale.ROOT);
                case "upper":
                    return args.isEmpty() || args.get(0) == null ? null : args.get(0).toString().toUpperCase(Locale.ROOT);
                case "length":
                    return args.isEmpty() || args.get(0) == null ? null : BigDecimal.valueOf(args.get(0).toString().length());
                default:
                    // An unknown function name yields its first argument, or null when there is
                    // none, instead of the "no such function" error SQLite raises.
                    return args.isEmpty() ? null : args.get(0);
            }
        }
    }
}
