package com.sinch.xms;

import com.fasterxml.jackson.databind.JsonNode;
import com.sinch.xms.api.BatchDeliveryReport;
import com.sinch.xms.api.BatchId;
import com.sinch.xms.api.GroupCreate;
import com.sinch.xms.api.GroupId;
import com.sinch.xms.api.GroupResult;
import com.sinch.xms.api.GroupUpdate;
import com.sinch.xms.api.MoSms;
import com.sinch.xms.api.MtBatchDryRunResult;
import com.sinch.xms.api.MtBatchTextSmsCreate;
import com.sinch.xms.api.MtBatchTextSmsResult;
import com.sinch.xms.api.Page;
import com.sinch.xms.api.RecipientDeliveryReport;
import com.sinch.xms.api.Tags;
import com.sinch.xms.api.TagsUpdate;
import com.sinch.xms.api.ValueStylePackage;

import java.io.Closeable;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.IntFunction;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.concurrent.FutureCallback;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.nio.client.HttpAsyncClient;
import org.apache.http.nio.client.methods.HttpAsyncMethods;
import org.immutables.value.Value;

/**
 * A connection to the SMS REST API of one service plan. Build it, {@link #start()} it, make
 * requests, and {@link #close()} it.
 * <p>
 * Each request comes twice: {@code xxxAsync} returns a future and tells the optional callback,
 * {@code xxx} waits for the answer and throws an {@link ApiException} when the request fails.
 */
@Value.Immutable
@ValueStylePackage
public abstract class ApiConnection implements Closeable {
  /**
   * The stand-in server's address; the real service's address is not known here.
   */
  private static final URI DEFAULT_ENDPOINT = URI.create("http://localhost:8080/xms");

  /**
   * The two JSON mappers, chosen by {@link #prettyPrintJson()} when a request is made: no field may
   * read an attribute, since the attributes are set after this class's fields are initialised.
   */
  private static final ApiObjectMapper JSON = new ApiObjectMapper(false);
  private static final ApiObjectMapper PRETTY_JSON = new ApiObjectMapper(true);

  /**
   * The token that authorises the requests
   * @return token
   */
  public abstract String token();

  public abstract String servicePlanId();

  /**
   * Turn this on if you want to enable JSON pretty printing in the HTTP
   * conversation
   * @return prettyPrintJson
   */
  @Value.Default
  public boolean prettyPrintJson() {
    return false;
  }

  @Value.Default
  public HttpAsyncClient httpClient() {
    return HttpAsyncClients.createDefault();
  }

  /**
   * Wrapper for callbacks
   * @return callbackWrapper
   */
  @Value.Default
  public CallbackWrapper callbackWrapper() {
    return CallbackWrapper.identity;
  }

  /**
   * Used endpoint; the paths of the requests are appended to it.
   * @return endpoint
   */
  @Value.Default
  public URI endpoint() {
    return DEFAULT_ENDPOINT;
  }

  /**
   * An HttpHost representation of the {@code endpoint} URL.
   * @return endpointHost
   */
  @Value.Derived
  protected HttpHost endpointHost() {
    return URIUtils.extractHost(endpoint());
  }

  @Value.Check
  protected void check() {
    if (endpoint().getRawQuery() != null || endpoint().getRawFragment() != null) {
      throw new IllegalArgumentException("endpoint must have no query or fragment: " + endpoint());
    }
  }

  public static final @Nonnull Builder builder() {
    return new Builder();
  }

  public static final class Builder extends ApiConnectionImpl.Builder {
    Builder() {
    }
  }

  /**
   * Starts the HTTP client when it is a {@link CloseableHttpAsyncClient}.
   */
  public void start() {
    if (httpClient() instanceof CloseableHttpAsyncClient) {
      ((CloseableHttpAsyncClient) httpClient()).start();
    }
  }

  /**
   * Closes the HTTP client when it is a {@link CloseableHttpAsyncClient}.
   */
  @Override
  public void close() throws IOException {
    if (httpClient() instanceof CloseableHttpAsyncClient) {
      ((CloseableHttpAsyncClient) httpClient()).close();
    }
  }

  public Future<GroupResult> createGroupAsync(GroupCreate group,
      @Nullable FutureCallback<GroupResult> callback) {
    return send(post(uri("/groups"), group), reader(GroupResult.class), callback);
  }

  public GroupResult createGroup(GroupCreate group) throws InterruptedException, ApiException {
    return await(createGroupAsync(group, null));
  }

  public Future<GroupResult> fetchGroupAsync(GroupId id,
      @Nullable FutureCallback<GroupResult> callback) {
    return send(new HttpGet(uri("/groups/" + id.id())), reader(GroupResult.class), callback);
  }

  public GroupResult fetchGroup(GroupId id) throws InterruptedException, ApiException {
    return await(fetchGroupAsync(id, null));
  }

  public Future<GroupResult> updateGroupAsync(GroupId id, GroupUpdate update,
      @Nullable FutureCallback<GroupResult> callback) {
    return send(post(uri("/groups/" + id.id()), update), reader(GroupResult.class), callback);
  }

  public GroupResult updateGroup(GroupId id, GroupUpdate update)
      throws InterruptedException, ApiException {
    return await(updateGroupAsync(id, update, null));
  }

  /**
   * The groups that the filter matches, page by page.
   *
   * @param filter the filter
   * @return a fetcher of the pages
   */
  public PagedFetcher<GroupResult> fetchGroups(GroupFilter filter) {
    return pagedFetcher("/groups", filter::toQueryParams, "groups", GroupResult.class);
  }

  public Future<Tags> updateGroupTagsAsync(GroupId id, TagsUpdate update,
      @Nullable FutureCallback<Tags> callback) {
    return send(post(uri("/groups/" + id.id() + "/tags"), update), reader(Tags.class), callback);
  }

  public Tags updateGroupTags(GroupId id, TagsUpdate update)
      throws InterruptedException, ApiException {
    return await(updateGroupTagsAsync(id, update, null));
  }

  public Future<MtBatchTextSmsResult> createBatchAsync(MtBatchTextSmsCreate batch,
      @Nullable FutureCallback<MtBatchTextSmsResult> callback) {
    return send(post(uri("/batches"), batch), reader(MtBatchTextSmsResult.class), callback);
  }

  public MtBatchTextSmsResult createBatch(MtBatchTextSmsCreate batch)
      throws InterruptedException, ApiException {
    return await(createBatchAsync(batch, null));
  }

  /**
   * Asks what the batch would give, without sending it.
   *
   * @param batch the batch
   * @param numRecipients how many recipients to describe one by one
   * @param callback told of the result or the failure, may be null
   * @return the result to come
   */
  public Future<MtBatchDryRunResult> createBatchDryRunAsync(MtBatchTextSmsCreate batch,
      int numRecipients, @Nullable FutureCallback<MtBatchDryRunResult> callback) {
    List<NameValuePair> params = new ArrayList<>();
    addParam(params, "per_recipient", true);
    addParam(params, "number_of_recipients", numRecipients);
    return send(post(uri("/batches/dry_run", params), batch), reader(MtBatchDryRunResult.class),
        callback);
  }

  public MtBatchDryRunResult createBatchDryRun(MtBatchTextSmsCreate batch, int numRecipients)
      throws InterruptedException, ApiException {
    return await(createBatchDryRunAsync(batch, numRecipients, null));
  }

  public Future<Tags> updateBatchTagsAsync(BatchId id, TagsUpdate update,
      @Nullable FutureCallback<Tags> callback) {
    return send(post(uri("/batches/" + id.id() + "/tags"), update), reader(Tags.class), callback);
  }

  public Tags updateBatchTags(BatchId id, TagsUpdate update)
      throws InterruptedException, ApiException {
    return await(updateBatchTagsAsync(id, update, null));
  }

  /**
   * The batches that the filter matches, page by page.
   *
   * @param filter the filter
   * @return a fetcher of the pages
   */
  public PagedFetcher<MtBatchTextSmsResult> fetchBatches(BatchFilter filter) {
    return pagedFetcher("/batches", filter::toQueryParams, "batches", MtBatchTextSmsResult.class);
  }

  public Future<BatchDeliveryReport> fetchDeliveryReportAsync(BatchId id,
      BatchDeliveryReportParams params, @Nullable FutureCallback<BatchDeliveryReport> callback) {
    URI uri = uri("/batches/" + id.id() + "/delivery_report", params.toQueryParams());
    return send(new HttpGet(uri), reader(BatchDeliveryReport.class), callback);
  }

  public BatchDeliveryReport fetchDeliveryReport(BatchId id, BatchDeliveryReportParams params)
      throws InterruptedException, ApiException {
    return await(fetchDeliveryReportAsync(id, params, null));
  }

  /**
   * The recipient delivery reports that the filter matches, page by page.
   *
   * @param filter the filter
   * @return a fetcher of the pages
   */
  public PagedFetcher<RecipientDeliveryReport> fetchDeliveryReports(DeliveryReportFilter filter) {
    return pagedFetcher("/delivery_reports", filter::toQueryParams, "delivery_reports",
        RecipientDeliveryReport.class);
  }

  /**
   * The inbound messages that the filter matches, page by page.
   *
   * @param filter the filter
   * @return a fetcher of the pages
   */
  public PagedFetcher<MoSms> fetchInbounds(InboundsFilter filter) {
    return pagedFetcher("/inbounds", filter::toQueryParams, "inbounds", MoSms.class);
  }

  /**
   * Waits for a request: a failure that is an {@link ApiException} is thrown as it is, any other
   * as a {@link ConcurrentException}.
   */
  static <T> T await(Future<T> future) throws InterruptedException, ApiException {
    try {
      return future.get();
    } catch (ExecutionException e) {
      if (e.getCause() instanceof ApiException) {
        throw (ApiException) e.getCause();
      }
      throw new ConcurrentException(e.getCause());
    }
  }

  /**
   * The page size that a filter's check() accepts.
   */
  static void checkPageSize(int pageSize) {
    if (pageSize < 1) {
      throw new IllegalArgumentException("pageSize must be at least 1");
    }
  }

  /**
   * The query parameters of one page of a list, to which a filter adds its own.
   */
  static List<NameValuePair> pageParams(int page, int pageSize) {
    List<NameValuePair> params = new ArrayList<>();
    addParam(params, "page", page);
    addParam(params, "page_size", pageSize);
    return params;
  }

  /**
   * Adds the query parameter when the value is set.
   */
  static void addParam(List<NameValuePair> params, String name, @Nullable Object value) {
    if (value != null) {
      params.add(new BasicNameValuePair(name, value.toString()));
    }
  }

  /**
   * Adds the values as one comma-separated query parameter when there are any.
   */
  static void addParam(List<NameValuePair> params, String name, Collection<?> values) {
    if (!values.isEmpty()) {
      addParam(params, name, values.stream().map(String::valueOf).collect(Collectors.joining(",")));
    }
  }

  private ApiObjectMapper json() {
    return prettyPrintJson() ? PRETTY_JSON : JSON;
  }

  private URI uri(String path, List<NameValuePair> params) {
    String query = params.isEmpty() ? "" : "?" + URLEncodedUtils.format(params, StandardCharsets.UTF_8);
    return URI.create(endpoint() + "/v1/" + servicePlanId() + path + query);
  }

  private URI uri(String path) {
    return uri(path, Collections.emptyList());
  }

  private HttpPost post(URI uri, Object body) {
    HttpPost post = new HttpPost(uri);
    try {
      post.setEntity(new ByteArrayEntity(json().writeValueAsBytes(body), ContentType.APPLICATION_JSON));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return post;
  }

  private <T> ApiResponseConsumer.BodyReader<T> reader(Class<T> type) {
    return body -> json().readValue(body, type);
  }

  private <T> Future<T> send(HttpUriRequest request, ApiResponseConsumer.BodyReader<T> reader,
      @Nullable FutureCallback<T> callback) {
    request.setHeader("Authorization", "Bearer " + token());
    request.setHeader("Accept", ContentType.APPLICATION_JSON.getMimeType());
    return httpClient().execute(HttpAsyncMethods.create(endpointHost(), request),
        new ApiResponseConsumer<>(json(), reader),
        callback == null ? null : callbackWrapper().wrap(callback));
  }

  private <T> PagedFetcher<T> pagedFetcher(String path, IntFunction<List<NameValuePair>> params,
      String itemsKey, Class<T> type) {
    return new PagedFetcher<T>() {
      @Override
      public Future<Page<T>> fetchAsync(int page, @Nullable FutureCallback<Page<T>> callback) {
        return send(new HttpGet(uri(path, params.apply(page))), body -> readPage(body, itemsKey, type),
            callback);
      }
    };
  }

  private <T> Page<T> readPage(byte[] body, String itemsKey, Class<T> type) throws IOException {
    JsonNode page = json().readTree(body);
    List<T> content = json().readerForListOf(type).readValue(page.path(itemsKey));
    return Page.<T>builder()
        .page(page.path("page").asInt())
        .size(page.path("page_size").asInt())
        .totalSize(page.path("count").asInt())
        .content(content)
        .build();
  }
}
