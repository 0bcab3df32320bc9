/*
 * STAND-IN for the SMS REST service, which cannot be reached from here. It is not the service:
 * it is a small working replacement written from the library's calls, for the tests, the example
 * and trying the library by hand. It serves /xms/v1/{plan}/... for one service plan and one token,
 * keeps groups, batches, delivery reports and inbound messages in memory, and does the work itself
 * (ids, timestamps, filters, paging, parameter substitution and part counts). POST /inbounds is
 * its own route: it takes a message as if a phone had sent it.
 */
package com.sinch.xms.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class StandInServer {
  /** The GSM 03.38 basic character set: a text of these goes out in 7-bit encoding. */
  private static final String GSM = "@£$¥èéùìòÇ\nØø\rÅåΔ_ΦΓΛΩΠΨΣΘΞÆæßÉ !\"#¤%&'()*+,-./0123456789:;<=>?"
      + "¡ABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÑÜ§¿abcdefghijklmnopqrstuvwxyzäöñüà";
  /** The GSM extension characters, two septets each. */
  private static final String GSM_EXTENSION = "\f^{}\\[~]|€";
  private static final Pattern PARAMETER = Pattern.compile("\\$\\{([^}]*)}");

  private final ObjectMapper json = new ObjectMapper();
  private final HttpServer server;
  private final String prefix;
  private final String token;
  private final Map<String, Group> groups = new LinkedHashMap<>();
  private final Map<String, ObjectNode> batches = new LinkedHashMap<>();
  private final Map<String, Set<String>> batchTags = new HashMap<>();
  private final List<ObjectNode> deliveryReports = new ArrayList<>();
  private final List<ObjectNode> inbounds = new ArrayList<>();
  private int lastId;
  private Instant lastStamp = Instant.EPOCH;

  private StandInServer(int port, String plan, String token) throws IOException {
    this.prefix = "/xms/v1/" + plan + "/";
    this.token = token;
    this.server = HttpServer.create(new InetSocketAddress(port), 0);
    server.createContext("/", this::handle);
  }

  /**
   * Starts a stand-in on the port (0 for a free one) for one service plan and one token.
   */
  public static StandInServer start(int port, String plan, String token) throws IOException {
    StandInServer standIn = new StandInServer(port, plan, token);
    standIn.server.start();
    return standIn;
  }

  /** The address to give the connection as its endpoint. */
  public URI endpoint() {
    return URI.create("http://localhost:" + server.getAddress().getPort() + "/xms");
  }

  public void stop() {
    server.stop(0);
  }

  /** Arguments: port (8080), service plan id (plan), token (token). */
  public static void main(String[] args) throws IOException {
    StandInServer standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
        args.length > 1 ? args[1] : "plan", args.length > 2 ? args[2] : "token");
    System.out.println("Stand-in SMS service at " + standIn.endpoint() + " for service plan "
        + (args.length > 1 ? args[1] : "plan") + "; stop it with Ctrl-C");
  }

  private static final class Failure extends RuntimeException {
    private static final long serialVersionUID = 1L;
    final int status;
    final String code;

    Failure(int status, String code, String text) {
      super(text);
      this.status = status;
      this.code = code;
    }
  }

  private final class Group {
    final String id = newId();
    final String createdAt = stamp();
    String modifiedAt = createdAt;
    String name;
    JsonNode autoUpdate;
    final Set<String> members = new LinkedHashSet<>();
    final Set<String> childGroups = new LinkedHashSet<>();
    final Set<String> tags = new LinkedHashSet<>();

    ObjectNode toJson() {
      ObjectNode node = json.createObjectNode().put("id", id).put("size", members.size());
      if (name != null) {
        node.put("name", name);
      }
      childGroups.forEach(node.putArray("child_groups")::add);
      if (autoUpdate != null) {
        node.set("auto_update", autoUpdate);
      }
      return node.put("created_at", createdAt).put("modified_at", modifiedAt);
    }
  }

  private void handle(HttpExchange exchange) throws IOException {
    int status = 200;
    JsonNode answer;
    try {
      if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
        throw new Failure(401, "unauthorized", "missing or wrong token");
      }
      String path = exchange.getRequestURI().getRawPath();
      if (!path.startsWith(prefix)) {
        throw new Failure(404, "not_found", "no service plan at " + path);
      }
      answer = route(exchange.getRequestMethod(),
          Arrays.asList(path.substring(prefix.length()).split("/")),
          query(exchange.getRequestURI().getRawQuery()), exchange.getRequestBody());
    } catch (Failure f) {
      status = f.status;
      answer = json.createObjectNode().put("code", f.code).put("text", f.getMessage());
    }
    byte[] bytes = json.writeValueAsBytes(answer);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private JsonNode route(String method, List<String> path, Map<String, String> query,
      InputStream body) {
    boolean get = method.equals("GET");
    boolean post = method.equals("POST");
    int n = path.size();
    switch (path.get(0)) {
      case "groups":
        if (n == 1) {
          if (post) {
            return createGroup(body(body));
          } else if (get) {
            return page(groups.values().stream()
                .filter(group -> anyTag(group.tags, query)).map(Group::toJson), query, "groups");
          }
          break;
        }
        Group group = group(path.get(1));
        if (n == 2 && get) {
          return group.toJson();
        } else if (n == 2 && post) {
          return updateGroup(group, body(body));
        } else if (n == 3 && post && path.get(2).equals("tags")) {
          return updateTags(group.tags, body(body));
        }
        break;
      case "batches":
        if (n == 1 && post) {
          return createBatch(body(body));
        } else if (n == 1 && get) {
          return page(batches.values().stream()
              .filter(batch -> anyTag(batchTags.get(batch.get("id").asText()), query)
                  && matches(batch, query, "from") && matches(batch, query, "client_reference")
                  && inWindow(batch, "created_at", query)), query, "batches");
        } else if (n == 2 && post && path.get(1).equals("dry_run")) {
          return dryRun(body(body), query);
        }
        if (n == 3 && !batches.containsKey(path.get(1))) {
          throw new Failure(404, "not_found", "no batch " + path.get(1));
        } else if (n == 3 && post && path.get(2).equals("tags")) {
          return updateTags(batchTags.get(path.get(1)), body(body));
        } else if (n == 3 && get && path.get(2).equals("delivery_report")) {
          return batchReport(path.get(1), query);
        }
        break;
      case "delivery_reports":
        if (n == 1 && get) {
          return page(deliveryReports.stream().filter(report -> matches(report, query, "status")
              && matches(report, query, "code") && matches(report, query, "client_reference")
              && inWindow(report, "at", query)), query, "delivery_reports");
        }
        break;
      case "inbounds":
        if (n == 1 && post) {
          return receive(body(body));
        } else if (n == 1 && get) {
          return page(inbounds.stream().filter(inbound -> matches(inbound, query, "to")
              && matches(inbound, query, "client_reference")
              && inWindow(inbound, "received_at", query)), query, "inbounds");
        }
        break;
      default:
    }
    throw new Failure(404, "not_found", "no " + method + " " + String.join("/", path));
  }

  private ObjectNode createGroup(JsonNode body) {
    Group group = new Group();
    group.name = body.hasNonNull("name") ? body.get("name").asText() : null;
    group.members.addAll(strings(body, "members"));
    strings(body, "child_groups").forEach(id -> group.childGroups.add(group(id).id));
    group.autoUpdate = autoUpdate(body.get("auto_update"));
    group.tags.addAll(strings(body, "tags"));
    groups.put(group.id, group);
    return group.toJson();
  }

  /** Applies every field of the update; a null name or auto update removes it. */
  private ObjectNode updateGroup(Group group, JsonNode body) {
    if (body.has("name")) {
      group.name = body.get("name").isNull() ? null : body.get("name").asText();
    }
    group.members.addAll(strings(body, "add"));
    group.members.removeAll(strings(body, "remove"));
    strings(body, "child_groups_add").forEach(id -> group.childGroups.add(group(id).id));
    group.childGroups.removeAll(strings(body, "child_groups_remove"));
    if (body.hasNonNull("add_from_group")) {
      group.members.addAll(group(body.get("add_from_group").asText()).members);
    }
    if (body.hasNonNull("remove_from_group")) {
      group.members.removeAll(group(body.get("remove_from_group").asText()).members);
    }
    if (body.has("auto_update")) {
      group.autoUpdate = autoUpdate(body.get("auto_update"));
    }
    group.modifiedAt = stamp();
    return group.toJson();
  }

  private static JsonNode autoUpdate(JsonNode autoUpdate) {
    if (autoUpdate == null || autoUpdate.isNull()) {
      return null;
    }
    text(autoUpdate, "to");
    return autoUpdate;
  }

  private ObjectNode updateTags(Set<String> tags, JsonNode body) {
    tags.addAll(strings(body, "add"));
    tags.removeAll(strings(body, "remove"));
    ObjectNode answer = json.createObjectNode();
    tags.forEach(answer.putArray("tags")::add);
    return answer;
  }

  private ObjectNode createBatch(JsonNode body) {
    ObjectNode batch = validBatch(body);
    String id = newId();
    String now = stamp();
    batch.put("id", id).put("created_at", now).put("modified_at", now);
    batches.put(id, batch);
    batchTags.put(id, new LinkedHashSet<>());
    for (String recipient : strings(body, "to")) {
      // This stub decides delivery at once from the recipient's form alone. Digits with an
      // optional plus get Delivered with code 0, and anything else gets Failed with 402, all
      // stamped with the batch's creation time. The real service instead reports each recipient's
      // delivery as it happens.
      boolean valid = recipient.matches("\\+?\\d+");
      ObjectNode report = json.createObjectNode().put("batch_id", id).put("recipient", recipient)
          .put("code", valid ? 0 : 402).put("status", valid ? "Delivered" : "Failed").put("at", now);
      if (batch.has("client_reference")) {
        report.set("client_reference", batch.get("client_reference"));
      }
      deliveryReports.add(report);
    }
    return batch;
  }

  /** A copy of the batch's own fields, once the required ones are there. */
  private ObjectNode validBatch(JsonNode body) {
    text(body, "from");
    text(body, "body");
    if (strings(body, "to").isEmpty()) {
      throw new Failure(400, "missing_parameter", "to is required");
    }
    ObjectNode batch = json.createObjectNode();
    for (String field : new String[] {"from", "to", "body", "parameters", "delivery_report",
        "client_reference"}) {
      if (body.hasNonNull(field)) {
        batch.set(field, body.get(field));
      }
    }
    return batch;
  }

  private ObjectNode dryRun(JsonNode body, Map<String, String> query) {
    ObjectNode batch = validBatch(body);
    List<String> recipients = strings(batch, "to");
    int listed = "true".equals(query.get("per_recipient"))
        ? Math.min(intParam(query, "number_of_recipients", 100), recipients.size()) : 0;
    ObjectNode answer = json.createObjectNode().put("number_of_recipients", recipients.size());
    ArrayNode perRecipient = answer.putArray("per_recipient");
    int messages = 0;
    for (String recipient : recipients) {
      String text = substitute(batch.get("body").asText(), batch.path("parameters"), recipient);
      boolean gsm = text.chars().allMatch(c -> GSM.indexOf(c) >= 0 || GSM_EXTENSION.indexOf(c) >= 0);
      int length = gsm ? text.length() + (int) text.chars().filter(c -> GSM_EXTENSION.indexOf(c) >= 0)
          .count() : text.length();
      int single = gsm ? 160 : 70;
      int part = gsm ? 153 : 67;
      int parts = length <= single ? 1 : (length + part - 1) / part;
      messages += parts;
      if (perRecipient.size() < listed) {
        perRecipient.addObject().put("recipient", recipient).put("number_of_parts", parts)
            .put("body", text).put("encoding", gsm ? "text" : "unicode");
      }
    }
    return answer.put("number_of_messages", messages);
  }

  /** Each ${name} becomes the recipient's value of that parameter, else its default. */
  private static String substitute(String body, JsonNode parameters, String recipient) {
    Matcher matcher = PARAMETER.matcher(body);
    StringBuffer text = new StringBuffer();
    while (matcher.find()) {
      JsonNode values = parameters.path(matcher.group(1));
      JsonNode value = values.has(recipient) ? values.get(recipient) : values.get("default");
      matcher.appendReplacement(text, Matcher.quoteReplacement(
          value == null ? matcher.group() : value.asText()));
    }
    return matcher.appendTail(text).toString();
  }

  /** The batch's reports grouped by code and status; a full report lists the recipients. */
  private ObjectNode batchReport(String batchId, Map<String, String> query) {
    List<ObjectNode> reports = deliveryReports.stream()
        .filter(report -> report.get("batch_id").asText().equals(batchId))
        .collect(Collectors.toList());
    Map<String, ObjectNode> statuses = new LinkedHashMap<>();
    for (ObjectNode report : reports) {
      if (matches(report, query, "status") && matches(report, query, "code")) {
        ObjectNode status = statuses.computeIfAbsent(
            report.get("code").asText() + " " + report.get("status").asText(),
            key -> json.createObjectNode().put("code", report.get("code").asInt())
                .put("status", report.get("status").asText()).put("count", 0));
        status.put("count", status.get("count").asInt() + 1);
        if ("full".equals(query.get("type"))) {
          status.withArray("recipients").add(report.get("recipient"));
        }
      }
    }
    ObjectNode answer = json.createObjectNode().put("batch_id", batchId)
        .put("total_message_count", reports.size());
    answer.putArray("statuses").addAll(statuses.values());
    return answer;
  }

  private ObjectNode receive(JsonNode body) {
    ObjectNode inbound = json.createObjectNode().put("id", newId()).put("from", text(body, "from"))
        .put("to", text(body, "to")).put("body", text(body, "body")).put("received_at", stamp());
    if (body.hasNonNull("client_reference")) {
      inbound.put("client_reference", body.get("client_reference").asText());
    }
    inbounds.add(inbound);
    return inbound;
  }

  private ObjectNode page(Stream<ObjectNode> matching, Map<String, String> query,
      String itemsKey) {
    List<ObjectNode> items = matching.collect(Collectors.toList());
    int page = intParam(query, "page", 0);
    int size = intParam(query, "page_size", 30);
    List<ObjectNode> onPage = items.stream().skip((long) page * size).limit(size)
        .collect(Collectors.toList());
    ObjectNode answer = json.createObjectNode().put("page", page).put("page_size", onPage.size())
        .put("count", items.size());
    answer.putArray(itemsKey).addAll(onPage);
    return answer;
  }

  private Group group(String id) {
    Group group = groups.get(id);
    if (group == null) {
      throw new Failure(404, "not_found", "no group " + id);
    }
    return group;
  }

  private JsonNode body(InputStream body) {
    try {
      JsonNode node = json.readTree(body);
      if (node != null && node.isObject()) {
        return node;
      }
    } catch (IOException e) {
      // answered below
    }
    throw new Failure(400, "syntax_invalid_json", "the body is not a JSON object");
  }

  private static String text(JsonNode node, String field) {
    if (!node.path(field).isTextual()) {
      throw new Failure(400, "missing_parameter", field + " is required");
    }
    return node.get(field).asText();
  }

  private static List<String> strings(JsonNode node, String field) {
    List<String> strings = new ArrayList<>();
    node.path(field).forEach(element -> strings.add(element.asText()));
    return strings;
  }

  /** True when the query does not name the field, or names the node's value among its values. */
  private static boolean matches(JsonNode node, Map<String, String> query, String field) {
    return !query.containsKey(field)
        || Arrays.asList(query.get(field).split(",")).contains(node.path(field).asText());
  }

  private static boolean anyTag(Set<String> tags, Map<String, String> query) {
    return !query.containsKey("tags")
        || Arrays.stream(query.get("tags").split(",")).anyMatch(tags::contains);
  }

  /** start_date inclusive, end_date exclusive; a date alone is its start of day in UTC. */
  private static boolean inWindow(JsonNode node, String field, Map<String, String> query) {
    OffsetDateTime time = OffsetDateTime.parse(node.get(field).asText());
    return (!query.containsKey("start_date") || !time.isBefore(time(query.get("start_date"))))
        && (!query.containsKey("end_date") || time.isBefore(time(query.get("end_date"))));
  }

  private static OffsetDateTime time(String value) {
    try {
      return value.contains("T") ? OffsetDateTime.parse(value)
          : LocalDate.parse(value).atStartOfDay().atOffset(ZoneOffset.UTC);
    } catch (DateTimeParseException e) {
      throw new Failure(400, "invalid_parameter", "not a date: " + value);
    }
  }

  private static int intParam(Map<String, String> query, String name, int otherwise) {
    try {
      return query.containsKey(name) ? Integer.parseInt(query.get(name)) : otherwise;
    } catch (NumberFormatException e) {
      throw new Failure(400, "invalid_parameter", name + " is not a number");
    }
  }

  private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
    Map<String, String> query = new HashMap<>();
    if (rawQuery != null) {
      for (String pair : rawQuery.split("&")) {
        int eq = pair.indexOf('=');
        query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }
    return query;
  }

  private String newId() {
    return String.format("%08d", ++lastId);
  }

  /** The time now in UTC, always later than the last one given, so creation order is time order. */
  private String stamp() {
    Instant now = Instant.now();
    lastStamp = now.isAfter(lastStamp) ? now : lastStamp.plusNanos(1000);
    return OffsetDateTime.ofInstant(lastStamp, ZoneOffset.UTC).toString();
  }
}
