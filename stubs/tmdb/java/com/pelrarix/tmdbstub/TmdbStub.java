/*
 * Answers TMDb v3 calls from one bundled data file. Unlike the real service, its catalogue, dates
 * and pictures never change, and tokens, sessions, favourites, watchlists and ratings live only in
 * memory until reset or restart.
 */
package com.pelrarix.tmdbstub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.imageio.ImageIO;
import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the TMDb web API v3 (api.themoviedb.org) in tests and local runs: an HTTPS server on
 * port 443 of the address that the hosts file (stubs/tmdb/hosts, 127.0.0.1) gives api.themoviedb.org,
 * that computes every answer from the invented data in /tmdb-stub.json and keeps request tokens,
 * sessions, favourites, watchlists and ratings in memory. Under /t/p/, the configuration's image base URL,
 * it serves each picture that the data names as a small PNG in one colour computed from its path. The JVM must trust the keystore named by
 * javax.net.ssl.trustStore, whose key the server presents.
 */
public final class TmdbStub {
    /**
     * The real service returns 20 results per page; this one returns 4.
     */
    private static final int PAGE_SIZE = 4;
    private static final Map<String, String[]> SUMMARY = Map.of(
            "movie", new String[]{"backdrop_path", "genre_ids", "id", "original_language", "original_title", "overview",
                    "popularity", "poster_path", "release_date", "title", "vote_average", "vote_count"},
            "tv", new String[]{"backdrop_path", "first_air_date", "genre_ids", "id", "name", "origin_country", "original_language",
                    "original_name", "overview", "popularity", "poster_path", "vote_average", "vote_count"},
            "person", new String[]{"gender", "id", "known_for_department", "name", "popularity", "profile_path"},
            "season", new String[]{"air_date", "episode_count", "id", "name", "overview", "poster_path", "season_number"},
            "episode", new String[]{"air_date", "episode_number", "id", "name", "overview", "runtime", "season_number", "show_id",
                    "still_path", "vote_average", "vote_count"});
    private static final String[] CREDIT = {"gender", "id", "known_for_department", "name", "popularity", "profile_path"};
    /** Data keys that details never show as they are: they feed the sub-resources or computed fields. */
    private static final Set<String> HIDDEN = Set.of("translations", "images", "credits", "videos", "reviews", "external_ids",
            "genre_ids", "company_ids", "seasons", "episodes");
    private static final Map<Integer, String> MESSAGES = Map.ofEntries(
            Map.entry(1, "Success."),
            Map.entry(3, "Authentication failed: You do not have permissions to access the service."),
            Map.entry(5, "Invalid parameters: Your request parameters are incorrect."),
            Map.entry(7, "Invalid API key: You must be granted a valid key."),
            Map.entry(11, "Internal error: Something went wrong, contact TMDb."),
            Map.entry(12, "The item/record was updated successfully."),
            Map.entry(13, "The item/record was deleted successfully."),
            Map.entry(17, "Session denied."),
            Map.entry(18, "Value too high: Value must be less than, or equal to 10.0."),
            Map.entry(19, "Value too low: Value must be greater than 0.0."),
            Map.entry(22, "Invalid page: Pages start at 1 and max at 500. They are expected to be an integer."),
            Map.entry(30, "Invalid username and/or password: You did not provide a valid login."),
            Map.entry(33, "Invalid request token: The request token is either expired or invalid."),
            Map.entry(34, "The resource you requested could not be found."));
    private static final Comparator<ObjectNode> POPULAR =
            Comparator.comparingDouble((ObjectNode i) -> -i.path("popularity").asDouble()).thenComparingInt(TmdbStub::id);
    private static final DateTimeFormatter EXPIRES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss 'UTC'");
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Object LOCK = new Object();

    private static ObjectNode data;
    /** Request token to the account id that validated it, 0 before validate_with_login. */
    private static final Map<String, Integer> TOKENS = new HashMap<>();
    private static final Map<String, Integer> SESSIONS = new HashMap<>();
    private static final Set<String> GUESTS = new HashSet<>();
    /** "owner/list/kind" (list: favorite, watchlist or rated) to media id and rating, in the order added. */
    private static final Map<String, Map<Integer, Double>> LISTS = new HashMap<>();
    /** Each picture's file path to its width and height in pixels, filled once before the server starts. */
    private static final Map<String, int[]> PICTURES = new HashMap<>();

    private TmdbStub() {
    }

    /**
     * Starts the server once per JVM. Another class loader (a second Robolectric sandbox) sees the server
     * registered under the JMX name and leaves it running as it is.
     */
    public static synchronized void start() {
        try {
            MBeanServer jmx = ManagementFactory.getPlatformMBeanServer();
            if (jmx.isRegistered(jmxName())) {
                return;
            }
            try (InputStream in = Objects.requireNonNull(TmdbStub.class.getResourceAsStream("/tmdb-stub.json"), "/tmdb-stub.json")) {
                data = (ObjectNode) MAPPER.readTree(in);
            }
            prepare();
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keys.load(in, password);
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(factory.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("api.themoviedb.org", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.setExecutor(Executors.newFixedThreadPool(8, task -> {
                Thread thread = new Thread(task, "tmdb-stub");
                thread.setDaemon(true);
                return thread;
            }));
            server.createContext("/", TmdbStub::handle);
            // The real service serves pictures from a separate image host, scaled to the requested
            // size. Here they come from the API host, and every listed size gives the same
            // one-colour image at a tenth of the nominal dimensions.
            server.createContext("/t/p/", TmdbStub::picture);
            // The dispatcher thread inherits daemon status from the starting thread, so the server never keeps the JVM alive.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            jmx.registerMBean(new StandardMBean(TmdbStub::clear, Runnable.class), jmxName());
        } catch (IOException | GeneralSecurityException | JMException | InterruptedException e) {
            throw new IllegalStateException("TMDb stand-in did not start", e);
        }
    }

    /** Forgets all tokens, sessions, favourites, watchlists and ratings of the running server. */
    public static void reset() {
        try {
            MBeanServer jmx = ManagementFactory.getPlatformMBeanServer();
            if (jmx.isRegistered(jmxName())) {
                jmx.invoke(jmxName(), "run", null, null);
            }
        } catch (JMException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ObjectName jmxName() throws JMException {
        return new ObjectName("com.pelrarix.tmdbstub:type=TmdbStub");
    }

    private static void clear() {
        synchronized (LOCK) {
            TOKENS.clear();
            SESSIONS.clear();
            GUESTS.clear();
            LISTS.clear();
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        JsonNode out;
        int status;
        try {
            URI uri = exchange.getRequestURI();
            Map<String, String> query = new HashMap<>();
            for (String pair : Objects.toString(uri.getRawQuery(), "").split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            JsonNode body = body(exchange.getRequestBody().readAllBytes());
            List<String> path = List.of(uri.getPath().replaceAll("^/+|/+$", "").split("/+"));
            if (path.size() < 2 || !path.get(0).equals("3")) {
                throw new Fail(34);
            }
            synchronized (LOCK) {
                // Only the api_key query parameter is checked; the real service also accepts a
                // bearer read-access token in the Authorization header, which this server never
                // reads.
                if (!contains(data.get("api_keys"), query.get("api_key"))) {
                    throw new Fail(7);
                }
                out = route(exchange.getRequestMethod(), path.subList(1, path.size()), query, body);
            }
            int code = out.path("status_code").asInt();
            status = code == 1 || code == 12 ? 201 : 200;
        } catch (Fail fail) {
            out = reply(fail.code);
            status = switch (fail.code) {
                case 3, 7, 17, 30, 33 -> 401;
                case 34 -> 404;
                default -> 400;
            };
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = reply(11);
            status = 500;
        }
        byte[] bytes = MAPPER.writeValueAsBytes(out);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** GET /t/p/{size}/{file}: a size that the configuration lists and a picture of the data, else 404. */
    private static void picture(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        boolean sized = path.length == 5 && data.get("configuration").get("images").properties().stream()
                .anyMatch(e -> e.getKey().endsWith("_sizes") && contains(e.getValue(), path[3]));
        int[] size = sized && exchange.getRequestMethod().equals("GET") ? PICTURES.get("/" + path[4]) : null;
        if (size == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        BufferedImage image = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor(new Random(path[4].hashCode()).nextFloat(), 0.6f, 0.8f));
        graphics.fillRect(0, 0, size[0], size[1]);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        exchange.getResponseBody().write(png.toByteArray());
        exchange.close();
    }

    private static JsonNode body(byte[] bytes) {
        try {
            return bytes.length == 0 ? MissingNode.getInstance() : MAPPER.readTree(bytes);
        } catch (IOException e) {
            throw new Fail(5);
        }
    }

    /** Dispatches on the method and the path below /3/, with every number in it written as '#'. */
    private static JsonNode route(String method, List<String> p, Map<String, String> q, JsonNode body) {
        String shape = method + " " + p.stream().map(s -> s.matches("\\d+") ? "#" : s).collect(Collectors.joining("/"));
        String kind = p.get(0), last = p.get(p.size() - 1), lang = lang(q);
        return switch (shape) {
            case "GET configuration" -> data.get("configuration");
            case "GET genre/movie/list", "GET genre/tv/list" -> obj().set("genres", data.get("genres").get(p.get(1)));
            case "GET genre/#/movies" -> {
                String genre = find(data.get("genres").get("movie"), "id", p.get(1)).get("id").asText();
                yield page(items("movie").stream().filter(m -> contains(m.get("genre_ids"), genre)).sorted(POPULAR).toList(),
                        q, m -> summary("movie", m, lang)).put("id", Integer.parseInt(genre));
            }
            case "GET movie/popular", "GET tv/popular", "GET person/popular" ->
                    page(items(kind).stream().sorted(POPULAR).toList(), q, i -> summary(kind, i, lang));
            case "GET movie/top_rated", "GET tv/top_rated" -> page(items(kind).stream().filter(i -> i.path("vote_count").asInt() > 0)
                    .sorted(Comparator.comparingDouble((ObjectNode i) -> -i.get("vote_average").asDouble()).thenComparing(POPULAR)).toList(),
                    q, i -> summary(kind, i, lang));
            case "GET movie/latest", "GET tv/latest", "GET person/latest" -> {
                ObjectNode newest = items(kind).stream().max(Comparator.comparing(TmdbStub::date).thenComparingInt(TmdbStub::id)).orElseThrow();
                yield details(new Ref(kind, newest, null), List.of(kind, newest.get("id").asText()), q);
            }
            // The real service narrows these lists by the region parameter and each country's
            // release dates; this one ignores region and uses the single date in the data.
            case "GET movie/now_playing" -> dated(kind, -45, 0, q);
            case "GET movie/upcoming" -> dated(kind, 1, 45, q);
            case "GET tv/on_the_air" -> dated(kind, 0, 6, q);
            case "GET tv/airing_today" -> dated(kind, 0, 0, q);
            case "GET movie/#", "GET tv/#", "GET person/#", "GET tv/#/season/#", "GET tv/#/season/#/episode/#" -> details(ref(p), p, q);
            case "GET movie/#/credits", "GET tv/#/credits", "GET tv/#/season/#/credits", "GET tv/#/season/#/episode/#/credits" ->
                    credits(up(p));
            case "GET movie/#/images", "GET tv/#/images", "GET person/#/images", "GET tv/#/season/#/images",
                    "GET tv/#/season/#/episode/#/images" -> {
                ObjectNode item = up(p).item(), out = obj().put("id", id(item));
                item.path("images").properties().forEach(e -> out.set(e.getKey(), e.getValue()));
                yield out;
            }
            case "GET movie/#/videos", "GET tv/#/videos", "GET tv/#/season/#/videos", "GET tv/#/season/#/episode/#/videos" -> {
                ObjectNode item = up(p).item();
                yield obj().put("id", id(item)).set("results", item.has("videos") ? item.get("videos") : MAPPER.createArrayNode());
            }
            // Ranks by shared genres alone, whereas the real service also draws on keywords.
            case "GET movie/#/similar", "GET tv/#/similar" -> {
                ObjectNode item = up(p).item();
                yield page(items(kind).stream().filter(i -> i != item && shared(i, item) > 0)
                        .sorted(Comparator.comparingLong((ObjectNode i) -> -shared(i, item)).thenComparing(POPULAR)).toList(),
                        q, i -> summary(kind, i, lang));
            }
            case "GET movie/#/reviews" -> {
                ObjectNode item = up(p).item();
                yield page(each(item.get("reviews")).toList(), q, r -> r).put("id", id(item));
            }
            case "GET tv/#/external_ids", "GET person/#/external_ids" -> {
                ObjectNode item = up(p).item();
                yield obj().put("id", id(item)).setAll((ObjectNode) item.get("external_ids"));
            }
            case "GET person/#/tv_credits", "GET person/#/movie_credits" -> personCredits(up(p).item(), last.replace("_credits", ""), lang);
            case "GET movie/#/account_states", "GET tv/#/account_states" -> {
                String owner = owner(q, true);
                int id = id(up(p).item());
                Double rating = list(owner, "rated", kind).get(id);
                ObjectNode states = obj().put("id", id).put("favorite", list(owner, "favorite", kind).containsKey(id));
                states.set("rated", rating == null ? MAPPER.getNodeFactory().booleanNode(false) : obj().put("value", rating));
                yield states.put("watchlist", list(owner, "watchlist", kind).containsKey(id));
            }
            case "POST movie/#/rating", "POST tv/#/rating" -> {
                String owner = owner(q, true);
                int id = id(up(p).item());
                JsonNode value = body.get("value");
                if (value == null || !value.isNumber()) {
                    throw new Fail(5);
                }
                if (value.asDouble() > 10) {
                    throw new Fail(18);
                }
                if (value.asDouble() <= 0) {
                    throw new Fail(19);
                }
                yield reply(list(owner, "rated", kind).put(id, value.asDouble()) == null ? 1 : 12);
            }
            case "DELETE movie/#/rating", "DELETE tv/#/rating" -> {
                String owner = owner(q, true);
                list(owner, "rated", kind).remove(id(up(p).item()));
                yield reply(13);
            }
            case "GET search/multi", "GET search/person" -> search(last, q, lang);
            case "GET authentication/token/new" -> {
                String token = newId();
                TOKENS.put(token, 0);
                // The expiry is reported but never checked: a token stays usable until it is used
                // or reset, whereas the real service rejects it after 60 minutes.
                yield obj().put("success", true).put("expires_at", expires(60)).put("request_token", token);
            }
            case "GET authentication/token/validate_with_login" -> {
                String token = q.get("request_token");
                if (!TOKENS.containsKey(token)) {
                    throw new Fail(33);
                }
                ObjectNode user = each(data.get("users")).filter(u -> u.get("username").asText().equals(q.get("username"))
                        && u.get("password").asText().equals(q.get("password"))).findFirst().orElseThrow(() -> new Fail(30));
                TOKENS.put(token, id(user));
                yield obj().put("success", true).put("expires_at", expires(60)).put("request_token", token);
            }
            case "GET authentication/session/new", "POST authentication/session/new" -> {
                String token = q.getOrDefault("request_token", body.path("request_token").asText());
                Integer account = TOKENS.get(token);
                if (account == null) {
                    throw new Fail(33);
                }
                if (account == 0) {
                    throw new Fail(17);
                }
                TOKENS.remove(token);
                String session = newId();
                SESSIONS.put(session, account);
                yield obj().put("success", true).put("session_id", session);
            }
            case "GET authentication/guest_session/new" -> {
                String guest = newId();
                GUESTS.add(guest);
                // Guest sessions likewise never expire here, whatever expires_at says.
                yield obj().put("success", true).put("guest_session_id", guest).put("expires_at", expires(24 * 60));
            }
            case "GET account" -> {
                String owner = owner(q, false);
                ObjectNode user = find(data.get("users"), "id", owner.substring(owner.indexOf(' ') + 1)).deepCopy();
                user.remove("password");
                yield user;
            }
            case "GET account/#/favorite/movies", "GET account/#/favorite/tv", "GET account/#/watchlist/movies",
                    "GET account/#/watchlist/tv", "GET account/#/rated/movies", "GET account/#/rated/tv" -> {
                String media = last.equals("movies") ? "movie" : "tv";
                List<Map.Entry<Integer, Double>> entries = new ArrayList<>(list(accountOwner(q, p), p.get(2), media).entrySet());
                if ("created_at.desc".equals(q.get("sort_by"))) {
                    Collections.reverse(entries);
                }
                yield page(entries, q, e -> {
                    ObjectNode item = summary(media, find(data.get(media), "id", e.getKey().toString()), lang);
                    return p.get(2).equals("rated") ? item.put("rating", e.getValue()) : item;
                });
            }
            case "POST account/#/favorite", "POST account/#/watchlist" -> {
                String owner = accountOwner(q, p), media = body.path("media_type").asText();
                JsonNode flag = body.get(last);
                if (!(media.equals("movie") || media.equals("tv")) || flag == null || !flag.isBoolean()) {
                    throw new Fail(5);
                }
                Map<Integer, Double> list = list(owner, last, media);
                int id = id(find(data.get(media), "id", body.path("media_id").asText()));
                if (!flag.asBoolean()) {
                    list.remove(id);
                    yield reply(13);
                }
                yield reply(list.put(id, 0.0) == null ? 1 : 12);
            }
            default -> throw new Fail(34);
        };
    }

    /** Details of a movie, show, person, season or episode, with the parts named in append_to_response. */
    private static ObjectNode details(Ref r, List<String> path, Map<String, String> q) {
        String lang = lang(q);
        ObjectNode n = localize(r.item(), lang);
        n.remove(HIDDEN);
        switch (r.kind()) {
            case "movie", "tv" -> {
                n.set("genres", select(data.get("genres").get(r.kind()), r.item().get("genre_ids")));
                n.set("production_companies", select(data.get("companies"), r.item().get("company_ids")));
            }
            case "person" -> n.put("imdb_id", r.item().path("external_ids").path("imdb_id").asText(null));
            case "season" -> n.set("episodes", array(each(r.item().get("episodes")).map(e -> pick(localize(e, lang), SUMMARY.get("episode")))));
            case "episode" -> n.setAll(credits(r).remove(List.of("id", "cast")));
        }
        if (r.kind().equals("tv")) {
            n.set("seasons", array(each(r.item().get("seasons")).map(s -> pick(localize(s, lang), SUMMARY.get("season")))));
            n.set("created_by", array(each(credits(r).get("crew")).filter(c -> c.get("job").asText().equals("Creator"))
                    .map(c -> pick(c, "id", "credit_id", "name", "gender", "profile_path"))));
        }
        for (String part : q.getOrDefault("append_to_response", "").split(",")) {
            List<String> sub = new ArrayList<>(path);
            sub.add(part.trim());
            try {
                if (!part.isBlank()) {
                    n.set(part.trim(), route("GET", sub, q, MissingNode.getInstance()));
                }
            } catch (Fail ignored) {
                // TMDb leaves out the parts it cannot append.
            }
        }
        return n;
    }

    /** Cast and crew; a season or episode has the show's cast, its episodes' crew and, for an episode, its guests. */
    private static ObjectNode credits(Ref r) {
        ObjectNode own = r.item(), owner = r.show() == null ? own : r.show();
        ObjectNode out = obj().put("id", id(own));
        out.set("cast", people(each(owner.path("credits").path("cast")), owner));
        out.set("crew", people(r.kind().equals("season")
                ? each(own.get("episodes")).flatMap(e -> each(e.path("credits").path("crew"))).distinct()
                : each(own.path("credits").path("crew")), owner));
        if (r.kind().equals("episode")) {
            out.set("guest_stars", people(each(own.path("credits").path("guest_stars")), owner));
        }
        return out;
    }

    private static ArrayNode people(Stream<ObjectNode> roles, ObjectNode owner) {
        int[] order = {0};
        return array(roles.map(role -> {
            ObjectNode n = pick(find(data.get("person"), "id", role.get("id").asText()), CREDIT);
            n.setAll(role);
            n.put("credit_id", creditId(owner, role));
            return role.has("character") ? n.put("order", order[0]++) : n;
        }));
    }

    /** A person's roles in movies or shows; show roles are merged per character or job and count their episodes. */
    private static ObjectNode personCredits(ObjectNode person, String kind, String lang) {
        ObjectNode out = obj().put("id", id(person));
        ArrayNode cast = out.putArray("cast"), crew = out.putArray("crew");
        for (ObjectNode item : items(kind)) {
            Map<String, ObjectNode> merged = new LinkedHashMap<>();
            Stream.concat(roles(item).map(r -> Map.entry(r, item.path("number_of_episodes").asInt())),
                            episodes(item).flatMap(e -> roles(e).map(r -> Map.entry(r, 1))))
                    .filter(e -> id(e.getKey()) == id(person))
                    .forEach(e -> {
                        ObjectNode n = merged.computeIfAbsent(roleKey(e.getKey()), k -> {
                            ObjectNode credit = summary(kind, item, lang);
                            credit.setAll(e.getKey());
                            return credit.put("id", id(item)).put("credit_id", creditId(item, e.getKey()));
                        });
                        if (kind.equals("tv")) {
                            n.put("episode_count", n.path("episode_count").asInt() + e.getValue());
                        }
                    });
            merged.values().forEach(n -> (n.has("character") ? cast : crew).add(n));
        }
        return out;
    }

    private static Stream<ObjectNode> roles(ObjectNode n) {
        return Stream.of("cast", "crew", "guest_stars").flatMap(k -> each(n.path("credits").path(k)));
    }

    private static String roleKey(JsonNode role) {
        return role.has("character") ? "cast " + role.get("character").asText() : "crew " + role.path("job").asText();
    }

    private static String creditId(ObjectNode owner, JsonNode role) {
        return hex(id(owner), id(role), roleKey(role).hashCode());
    }

    /** Movies released, or shows with an episode airing, from today+from to today+to, most popular first. */
    private static ObjectNode dated(String kind, int from, int to, Map<String, String> q) {
        // Today is a fixed date from the data, not the clock, so these lists do not move from day
        // to day as the real ones do.
        LocalDate today = LocalDate.parse(data.get("today").asText());
        String min = today.plusDays(from).toString(), max = today.plusDays(to).toString();
        ObjectNode page = page(items(kind).stream()
                .filter(i -> (i.has("seasons") ? episodes(i).map(e -> e.get("air_date").asText()) : Stream.of(date(i)))
                        .anyMatch(d -> d.compareTo(min) >= 0 && d.compareTo(max) <= 0))
                .sorted(POPULAR).toList(), q, i -> summary(kind, i, lang(q)));
        if (kind.equals("movie")) {
            page.set("dates", obj().put("maximum", max).put("minimum", min));
        }
        return page;
    }

    /** Case-insensitive substring search in titles and names, translated ones included, most popular first. */
    private static ObjectNode search(String what, Map<String, String> q, String lang) {
        String query = q.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
        List<String> kinds = what.equals("multi") ? List.of("movie", "tv", "person") : List.of(what);
        List<Map.Entry<String, ObjectNode>> hits = query.isEmpty() ? List.of() : kinds.stream()
                .flatMap(k -> items(k).stream().filter(i -> Stream.concat(Stream.of(i), stream(i.path("translations")))
                        .flatMap(n -> Stream.of("title", "name", "original_title", "original_name").map(n::path))
                        .anyMatch(v -> v.asText().toLowerCase(Locale.ROOT).contains(query))).map(i -> Map.entry(k, i)))
                .sorted(Map.Entry.comparingByValue(POPULAR)).toList();
        return page(hits, q, e -> {
            ObjectNode item = summary(e.getKey(), e.getValue(), lang);
            return what.equals("multi") ? item.put("media_type", e.getKey()) : item;
        });
    }

    private static <T> ObjectNode page(List<T> all, Map<String, String> q, Function<T, JsonNode> summary) {
        int page;
        try {
            page = Integer.parseInt(q.getOrDefault("page", "1"));
        } catch (NumberFormatException e) {
            page = 0;
        }
        if (page < 1 || page > 500) {
            throw new Fail(22);
        }
        ObjectNode out = obj().put("page", page);
        out.set("results", array(all.stream().skip((page - 1L) * PAGE_SIZE).limit(PAGE_SIZE).map(summary)));
        return out.put("total_pages", Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE)).put("total_results", all.size());
    }

    /** Resolves movie/#, tv/#, person/#, tv/#/season/# or tv/#/season/#/episode/#. */
    private static Ref ref(List<String> p) {
        ObjectNode item = find(data.get(p.get(0)), "id", p.get(1));
        if (p.size() < 4) {
            return new Ref(p.get(0), item, null);
        }
        ObjectNode season = find(item.get("seasons"), "season_number", p.get(3));
        return p.size() < 6 ? new Ref("season", season, item) : new Ref("episode", find(season.get("episodes"), "episode_number", p.get(5)), item);
    }

    /** The item whose sub-resource the path names. */
    private static Ref up(List<String> p) {
        return ref(p.subList(0, p.size() - 1));
    }

    /** The session's account ("account 7001") or, where allowed, the guest session's state owner. */
    private static String owner(Map<String, String> q, boolean guest) {
        Integer account = SESSIONS.get(q.get("session_id"));
        if (account != null) {
            return "account " + account;
        }
        if (guest && GUESTS.contains(q.get("guest_session_id"))) {
            return "guest " + q.get("guest_session_id");
        }
        throw new Fail(3);
    }

    private static String accountOwner(Map<String, String> q, List<String> p) {
        String owner = owner(q, false);
        if (!owner.equals("account " + p.get(1))) {
            throw new Fail(3);
        }
        return owner;
    }

    private static Map<Integer, Double> list(String owner, String list, String kind) {
        return LISTS.computeIfAbsent(owner + "/" + list + "/" + kind, k -> new LinkedHashMap<>());
    }

    /** Derives the TMDb fields the data leaves implicit: image objects and *_path fields, ids, counts and dates. */
    private static void prepare() {
        String today = data.get("today").asText();
        for (String kind : List.of("movie", "tv", "person")) {
            for (ObjectNode item : items(kind)) {
                int id = id(item);
                expand(item);
                if (kind.equals("movie")) {
                    // Only these two statuses are derived, from the date alone; the real service
                    // also reports Rumored, Planned, In Production and Canceled.
                    item.put("status", date(item).compareTo(today) > 0 ? "Post Production" : "Released");
                }
                for (ObjectNode season : each(item.path("seasons")).toList()) {
                    int number = season.get("season_number").asInt();
                    List<ObjectNode> episodes = each(season.get("episodes")).toList();
                    for (ObjectNode episode : episodes) {
                        expand(episode.put("id", id * 10000 + number * 100 + episode.get("episode_number").asInt())
                                .put("season_number", number).put("show_id", id));
                    }
                    expand(season.put("_id", hex(id, number, 0)).put("id", id * 100 + number)
                            .put("air_date", episodes.get(0).get("air_date").asText()).put("episode_count", episodes.size()));
                }
                if (kind.equals("tv")) {
                    List<ObjectNode> regular = each(item.get("seasons")).filter(s -> s.get("season_number").asInt() > 0).toList();
                    item.put("number_of_seasons", regular.size())
                            .put("number_of_episodes", regular.stream().mapToInt(s -> s.get("episode_count").asInt()).sum())
                            .put("last_air_date", episodes(item).map(e -> e.get("air_date").asText())
                                    .filter(d -> d.compareTo(today) <= 0).max(Comparator.naturalOrder()).orElse(null));
                }
            }
        }
    }

    private static void expand(ObjectNode n) {
        int id = id(n);
        for (Map.Entry<String, JsonNode> e : n.path("images").properties()) {
            ArrayNode list = (ArrayNode) e.getValue();
            String type = e.getKey();
            boolean tall = type.equals("posters") || type.equals("profiles");
            int width = tall ? 500 : 1280, height = tall ? 750 : 720;
            for (int i = 0; i < list.size(); i++) {
                // Language, votes and dimensions are fixed by image type and position, whereas the
                // real service reports each file's own.
                list.set(i, obj().put("aspect_ratio", Math.round(1000.0 * width / height) / 1000.0).put("height", height)
                        .put("iso_639_1", type.equals("posters") ? "en" : null).put("file_path", list.get(i).asText())
                        .put("vote_average", 4.0 + (list.size() - i) * 0.5).put("vote_count", list.size() - i).put("width", width));
                PICTURES.put(list.get(i).get("file_path").asText(), new int[]{width / 10, height / 10});
            }
            if (!list.isEmpty()) {
                n.put(type.substring(0, type.length() - 1) + "_path", list.get(0).get("file_path").asText());
            }
        }
        int i = 0;
        for (ObjectNode video : each(n.path("videos")).toList()) {
            // Every video gets the same site, size, language, country and official flag, whatever
            // the real entry holds.
            video.put("id", hex(id, 'v', i++)).put("iso_639_1", "en").put("iso_3166_1", "US").put("site", "YouTube")
                    .put("size", 1080).put("official", true);
        }
        i = 0;
        for (ObjectNode review : each(n.path("reviews")).toList()) {
            String reviewId = hex(id, 'r', i++);
            ObjectNode author = obj().put("name", "").put("username", review.get("author").asText()).putNull("avatar_path");
            review.set("author_details", author.put("rating", review.remove("rating").asDouble()));
            review.put("id", reviewId).put("updated_at", review.get("created_at").asText())
                    .put("url", "https://www.themoviedb.org/review/" + reviewId);
        }
    }

    private static ObjectNode summary(String kind, ObjectNode item, String lang) {
        return pick(localize(item, lang), SUMMARY.get(kind));
    }

    private static ObjectNode localize(ObjectNode item, String lang) {
        ObjectNode n = item.deepCopy();
        JsonNode translation = item.path("translations").path(lang);
        if (translation.isObject()) {
            n.setAll((ObjectNode) translation);
        }
        return n;
    }

    /** "de" for language=de or de-DE; TMDb keys translations by language. */
    private static String lang(Map<String, String> q) {
        return q.getOrDefault("language", "").split("-")[0].toLowerCase(Locale.ROOT);
    }

    private static ObjectNode pick(JsonNode n, String... fields) {
        ObjectNode out = obj();
        for (String field : fields) {
            if (n.has(field)) {
                out.set(field, n.get(field));
            }
        }
        return out;
    }

    private static ArrayNode select(JsonNode all, JsonNode ids) {
        return array(each(all).filter(n -> contains(ids, n.get("id").asText())));
    }

    private static long shared(ObjectNode a, ObjectNode b) {
        return stream(a.get("genre_ids")).filter(g -> contains(b.get("genre_ids"), g.asText())).count();
    }

    private static boolean contains(JsonNode array, String value) {
        return stream(array).anyMatch(n -> n.asText().equals(value));
    }

    private static ObjectNode find(JsonNode array, String field, String value) {
        return each(array).filter(n -> n.path(field).asText().equals(value)).findFirst().orElseThrow(() -> new Fail(34));
    }

    private static List<ObjectNode> items(String kind) {
        return each(data.get(kind)).toList();
    }

    private static Stream<ObjectNode> episodes(ObjectNode tv) {
        return each(tv.path("seasons")).flatMap(s -> each(s.get("episodes")));
    }

    private static String date(ObjectNode item) {
        return item.path("release_date").asText(item.path("first_air_date").asText());
    }

    private static int id(JsonNode n) {
        return n.get("id").asInt();
    }

    private static Stream<JsonNode> stream(JsonNode n) {
        return StreamSupport.stream(n.spliterator(), false);
    }

    private static Stream<ObjectNode> each(JsonNode n) {
        return stream(n).map(ObjectNode.class::cast);
    }

    private static ArrayNode array(Stream<? extends JsonNode> items) {
        ArrayNode array = MAPPER.createArrayNode();
        items.forEach(array::add);
        return array;
    }

    private static ObjectNode obj() {
        return MAPPER.createObjectNode();
    }

    private static ObjectNode reply(int code) {
        return obj().put("status_code", code).put("status_message", MESSAGES.get(code)).put("success", code == 1 || code == 12 || code == 13);
    }

    private static String hex(int a, int b, int c) {
        return String.format("%08x%08x%08x", a, b, c);
    }

    private static String newId() {
        byte[] bytes = new byte[20];
        RANDOM.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    private static String expires(int minutes) {
        return LocalDateTime.now(ZoneOffset.UTC).plusMinutes(minutes).format(EXPIRES);
    }

    /** A movie, show, person, season or episode; show is the season's or episode's show. */
    private record Ref(String kind, ObjectNode item, ObjectNode show) {
    }

    /** A TMDb error answer, by its status code. */
    private static final class Fail extends RuntimeException {
        private final int code;

        Fail(int code) {
            super(MESSAGES.get(code), null, false, false);
            this.code = code;
        }
    }
}
