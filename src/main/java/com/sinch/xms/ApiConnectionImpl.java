package com.sinch.xms;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.apache.http.HttpHost;
import org.apache.http.nio.client.HttpAsyncClient;

/**
 * Immutable ApiConnection whose optional attributes, when not given, take the defaults that
 * ApiConnection itself returns. All values are fixed once a constructor finishes.
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
final class ApiConnectionImpl extends ApiConnection {
  private final String token;
  private final String servicePlanId;
  private final boolean prettyPrintJson;
  private final HttpAsyncClient httpClient;
  private final CallbackWrapper callbackWrapper;
  private final URI endpoint;
  private final HttpHost endpointHost;
  /**
   * Per-attribute stages used by InitShim. INITIALIZING marks a default still being computed, so
   * reaching it again means a cycle.
   */
  private static final int STAGE_INITIALIZING = -1;
  private static final int STAGE_UNINITIALIZED = 0;
  private static final int STAGE_INITIALIZED = 1;

  /**
   * Every attribute except endpointHost is given here, so the shim only has to compute
   * endpointHost.
   */
  private ApiConnectionImpl(
          String token,
          String servicePlanId,
          boolean prettyPrintJson,
          HttpAsyncClient httpClient,
          CallbackWrapper callbackWrapper,
          URI endpoint) {
    this.token = requireNonNull(token, "token");
    this.servicePlanId = requireNonNull(servicePlanId, "servicePlanId");
    this.prettyPrintJson = prettyPrintJson;
    this.httpClient = requireNonNull(httpClient, "httpClient");
    this.callbackWrapper = requireNonNull(callbackWrapper, "callbackWrapper");
    this.endpoint = requireNonNull(endpoint, "endpoint");
    // The shim must hold these values before endpointHost is derived. While the shim is non-null
    // the accessors read from it, and the inherited default for endpointHost may read other
    // attributes through them.
    this.initShim.prettyPrintJson(this.prettyPrintJson);
    this.initShim.httpClient(this.httpClient);
    this.initShim.callbackWrapper(this.callbackWrapper);
    this.initShim.endpoint(this.endpoint);
    this.endpointHost = this.initShim.endpointHost();
    // From here on the accessors return the final fields instead of going through the shim.
    this.initShim = null;
  }

  /**
   * Copies only what the builder set. Anything left unset is resolved from ApiConnection's
   * defaults through the shim.
   */
  private ApiConnectionImpl(ApiConnectionImpl.Builder builder) {
    this.token = builder.token;
    this.servicePlanId = builder.servicePlanId;
    // A boolean has no null to mean "unset", so the builder tracks it with a separate bit.
    if (builder.prettyPrintJsonIsSet()) {
      initShim.prettyPrintJson(builder.prettyPrintJson);
    }
    // Null means the builder never set it, so the default initializer runs on first read.
    if (builder.httpClient != null) {
      initShim.httpClient(builder.httpClient);
    }
    if (builder.callbackWrapper != null) {
      initShim.callbackWrapper(builder.callbackWrapper);
    }
    if (builder.endpoint != null) {
      initShim.endpoint(builder.endpoint);
    }
    // Reading back through the shim fixes every value, computing defaults where needed. A default
    // may itself read other attributes, which the shim resolves in turn.
    this.prettyPrintJson = initShim.prettyPrintJson();
    this.httpClient = initShim.httpClient();
    this.callbackWrapper = initShim.callbackWrapper();
    this.endpoint = initShim.endpoint();
    this.endpointHost = initShim.endpointHost();
    this.initShim = null;
  }

  /**
   * Field initializers run before constructor bodies, so the shim exists when either constructor
   * starts. It is volatile so readers see the null written at the end of construction.
   */
  private transient volatile ApiConnectionImpl.InitShim initShim = new ApiConnectionImpl.InitShim();

  /**
   * Holds attribute values during construction only. Setters store explicit values; getters
   * compute a missing value once from ApiConnection's default and cache it.
   */
  private final class InitShim {
    private boolean prettyPrintJson;
    private int prettyPrintJsonBuildStage;
    private HttpAsyncClient httpClient;
    private int httpClientBuildStage;
    private CallbackWrapper callbackWrapper;
    private int callbackWrapperBuildStage;
    private URI endpoint;
    private int endpointBuildStage;
    private HttpHost endpointHost;
    private int endpointHostBuildStage;

    boolean prettyPrintJson() {
      // Re-entering while this attribute's default is still being computed means the defaults
      // depend on each other in a loop.
      if (prettyPrintJsonBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (prettyPrintJsonBuildStage == STAGE_UNINITIALIZED) {
        prettyPrintJsonBuildStage = STAGE_INITIALIZING;
        // No null check here, unlike the other attributes, because the value is a primitive.
        this.prettyPrintJson = ApiConnectionImpl.super.prettyPrintJson();
        prettyPrintJsonBuildStage = STAGE_INITIALIZED;
      }
      return this.prettyPrintJson;
    }

    /**
     * Marks the value as set so the inherited default is never consulted.
     */
    void prettyPrintJson(boolean prettyPrintJson) {
      this.prettyPrintJson = prettyPrintJson;
      prettyPrintJsonBuildStage = STAGE_INITIALIZED;
    }

    HttpAsyncClient httpClient() {
      if (httpClientBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (httpClientBuildStage == STAGE_UNINITIALIZED) {
        httpClientBuildStage = STAGE_INITIALIZING;
        // A default that returns null fails here, with the attribute name as the message.
        this.httpClient = requireNonNull(ApiConnectionImpl.super.httpClient(), "httpClient");
        httpClientBuildStage = STAGE_INITIALIZED;
      }
      return this.httpClient;
    }

    void httpClient(HttpAsyncClient httpClient) {
      this.httpClient = httpClient;
      httpClientBuildStage = STAGE_INITIALIZED;
    }

    CallbackWrapper callbackWrapper() {
      if (callbackWrapperBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (callbackWrapperBuildStage == STAGE_UNINITIALIZED) {
        callbackWrapperBuildStage = STAGE_INITIALIZING;
        this.callbackWrapper = requireNonNull(ApiConnectionImpl.super.callbackWrapper(), "callbackWrapper");
        callbackWrapperBuildStage = STAGE_INITIALIZED;
      }
      return this.callbackWrapper;
    }

    void callbackWrapper(CallbackWrapper callbackWrapper) {
      this.callbackWrapper = callbackWrapper;
      callbackWrapperBuildStage = STAGE_INITIALIZED;
    }

    URI endpoint() {
      if (endpointBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (endpointBuildStage == STAGE_UNINITIALIZED) {
        endpointBuildStage = STAGE_INITIALIZING;
        this.endpoint = requireNonNull(ApiConnectionImpl.super.endpoint(), "endpoint");
        endpointBuildStage = STAGE_INITIALIZED;
      }
      return this.endpoint;
    }

    void endpoint(URI endpoint) {
      this.endpoint = endpoint;
      endpointBuildStage = STAGE_INITIALIZED;
    }

    /**
     * endpointHost has no setter, so it is always derived from the inherited default.
     */
    HttpHost endpointHost() {
      if (endpointHostBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (endpointHostBuildStage == STAGE_UNINITIALIZED) {
        endpointHostBuildStage = STAGE_INITIALIZING;
        this.endpointHost = requireNonNull(ApiConnectionImpl.super.endpointHost(), "endpointHost");
        endpointHostBuildStage = STAGE_INITIALIZED;
      }
      return this.endpointHost;
    }

    /**
     * Lists every attribute whose default is in progress. For example, if endpoint's default reads
     * endpointHost and that reads endpoint, the message ends with "cycle[endpoint, endpointHost]".
     */
    private String formatInitCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (prettyPrintJsonBuildStage == STAGE_INITIALIZING) attributes.add("prettyPrintJson");
      if (httpClientBuildStage == STAGE_INITIALIZING) attributes.add("httpClient");
      if (callbackWrapperBuildStage == STAGE_INITIALIZING) attributes.add("callbackWrapper");
      if (endpointBuildStage == STAGE_INITIALIZING) attributes.add("endpoint");
      if (endpointHostBuildStage == STAGE_INITIALIZING) attributes.add("endpointHost");
      return "Cannot build ApiConnection, attribute initializers form cycle" + attributes;
    }
  }

  /**
   * @return The value of the {@code token} attribute
   */
  @Override
  public String token() {
    return token;
  }

  /**
   * @return The value of the {@code servicePlanId} attribute
   */
  @Override
  public String servicePlanId() {
    return servicePlanId;
  }

  /**
   * Turn this on if you want to enable JSON pretty printing in the HTTP
   * conversation
   * @return The value of the {@code prettyPrintJson} attribute
   */
  @Override
  public boolean prettyPrintJson() {
    // The volatile field is read once so the null test and the call use the same reference.
    ApiConnectionImpl.InitShim shim = this.initShim;
    return shim != null
        ? shim.prettyPrintJson()
        : this.prettyPrintJson;
  }

  /**
   * @return The value of the {@code httpClient} attribute
   */
  @Override
  public HttpAsyncClient httpClient() {
    ApiConnectionImpl.InitShim shim = this.initShim;
    return shim != null
        ? shim.httpClient()
        : this.httpClient;
  }

  /**
   * Wrapper for callbacks
   * @return The value of the {@code callbackWrapper} attribute
   */
  @Override
  public CallbackWrapper callbackWrapper() {
    ApiConnectionImpl.InitShim shim = this.initShim;
    return shim != null
        ? shim.callbackWrapper()
        : this.callbackWrapper;
  }

  /**
   * Used endpoint.
   * @return The value of the {@code endpoint} attribute
   */
  @Override
  public URI endpoint() {
    ApiConnectionImpl.InitShim shim = this.initShim;
    return shim != null
        ? shim.endpoint()
        : this.endpoint;
  }

  /**
   * An HttpHost representation of the {@code endpoint} URL.
   * @return The value of the {@code endpointHost} attribute
   */
  @Override
  protected HttpHost endpointHost() {
    ApiConnectionImpl.InitShim shim = this.initShim;
    return shim != null
        ? shim.endpointHost()
        : this.endpointHost;
  }

  /**
   * This instance is equal to all instances of {@code ApiConnectionImpl} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    // Only other ApiConnectionImpl instances can be equal; other ApiConnection implementations
    // never are.
    return another instanceof ApiConnectionImpl
        && equalTo((ApiConnectionImpl) another);
  }

  /**
   * All fields are non-null after construction, so there are no null checks. The derived
   * endpointHost is compared too.
   */
  private boolean equalTo(ApiConnectionImpl another) {
    return token.equals(another.token)
        && servicePlanId.equals(another.servicePlanId)
        && prettyPrintJson == another.prettyPrintJson
        && httpClient.equals(another.httpClient)
        && callbackWrapper.equals(another.callbackWrapper)
        && endpoint.equals(another.endpoint)
        && endpointHost.equals(another.endpointHost);
  }

  /**
   * Computes a hash code from attributes: {@code token}, {@code servicePlanId}, {@code prettyPrintJson}, {@code httpClient}, {@code callbackWrapper}, {@code endpoint}, {@code endpointHost}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Seed 31, multiplier 17, and arithmetic wraps on overflow. After the first step h is 527 +
    // token.hashCode().
    int h = 31;
    h = h * 17 + token.hashCode();
    h = h * 17 + servicePlanId.hashCode();
    // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
    h = h * 17 + (prettyPrintJson ? 1231 : 1237);
    h = h * 17 + httpClient.hashCode();
    h = h * 17 + callbackWrapper.hashCode();
    h = h * 17 + endpoint.hashCode();
    h = h * 17 + endpointHost.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code ApiConnection} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "ApiConnection{"
        + "token=" + token
        + ", servicePlanId=" + servicePlanId
        + ", prettyPrintJson=" + prettyPrintJson
        + ", httpClient=" + httpClient
        + ", callbackWrapper=" + callbackWrapper
        + ", endpoint=" + endpoint
        + ", endpointHost=" + endpointHost
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link ApiConnection} value with fixed attributes.
   * @param token The value for the {@code token} attribute
   * @param servicePlanId The value for the {@code servicePlanId} attribute
   * @param prettyPrintJson The value for the {@code prettyPrintJson} attribute
   * @param httpClient The value for the {@code httpClient} attribute
   * @param callbackWrapper The value for the {@code callbackWrapper} attribute
   * @param endpoint The value for the {@code endpoint} attribute
   * @return An immutable ApiConnectionImpl instance
   */
  public static ApiConnection of(String token, String servicePlanId, boolean prettyPrintJson, HttpAsyncClient httpClient, CallbackWrapper callbackWrapper, URI endpoint) {
    // The constructor rejects nulls before check() runs.
    return validate(new ApiConnectionImpl(token, servicePlanId, prettyPrintJson, httpClient, callbackWrapper, endpoint));
  }

  /**
   * Runs the instance's own check() once all values are fixed and the shim is gone. Whatever
   * check() throws reaches the caller.
   */
  private static ApiConnectionImpl validate(ApiConnectionImpl instance) {
    instance.check();
    return instance;
  }

  /**
   * The message is the attribute name, so the failure says which value was missing.
   */
  private static <T> T requireNonNull(T object, String message) {
    if (object == null) {
      throw new NullPointerException(message);
    }
    return object;
  }

  /**
   * Builds instances of type {@link ApiConnection ApiConnection}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  static class Builder {
    /**
     * Each required attribute owns a bit in initBits, which starts with both set (0x3). Optional
     * primitives own a bit in optBits, a separate field, so the shared value 0x1 does not clash.
     */
    private static final long INIT_BIT_TOKEN = 0x1L;
    private static final long INIT_BIT_SERVICE_PLAN_ID = 0x2L;
    private static final long OPT_BIT_PRETTY_PRINT_JSON = 0x1L;
    private long initBits = 0x3L;
    private long optBits;

    private @Nullable String token;
    private @Nullable String servicePlanId;
    private boolean prettyPrintJson;
    private @Nullable HttpAsyncClient httpClient;
    private @Nullable CallbackWrapper callbackWrapper;
    private @Nullable URI endpoint;

    Builder() {
      // Only ApiConnection.Builder may extend this, which is what makes the cast to it in every
      // setter hold.
      if (!(this instanceof ApiConnection.Builder)) {
        throw new UnsupportedOperationException("Use: new ApiConnection.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code ApiConnection} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final ApiConnection.Builder using(ApiConnection instance) {
      // Copies every attribute, including ones that took defaults, so the new builder treats them
      // all as set. endpointHost is not copied and is derived again on build.
      requireNonNull(instance, "instance");
      token(instance.token());
      servicePlanId(instance.servicePlanId());
      prettyPrintJson(instance.prettyPrintJson());
      httpClient(instance.httpClient());
      callbackWrapper(instance.callbackWrapper());
      endpoint(instance.endpoint());
      return (ApiConnection.Builder) this;
    }

    /**
     * Initializes the value for the {@link ApiConnection#token() token} attribute.
     * @param token The value for token 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final ApiConnection.Builder token(String token) {
      this.token = requireNonNull(token, "token");
      // Clearing the bit marks token as given. Setting it again just replaces the value.
      initBits &= ~INIT_BIT_TOKEN;
      return (ApiConnection.Builder) this;
    }

    /**
     * Initializes the value for the {@link ApiConnection#servicePlanId() servicePlanId} attribute.
     * @param servicePlanId The value for servicePlanId 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final ApiConnection.Builder servicePlanId(String servicePlanId) {
      this.servicePlanId = requireNonNull(servicePlanId, "servicePlanId");
      initBits &= ~INIT_BIT_SERVICE_PLAN_ID;
      return (ApiConnection.Builder) this;
    }

    /**
     * Initializes the value for the {@link ApiConnection#prettyPrintJson() prettyPrintJson} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link ApiConnection#prettyPrintJson() prettyPrintJson}.</em>
     * @param prettyPrintJson The value for prettyPrintJson 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final ApiConnection.Builder prettyPrintJson(boolean prettyPrintJson) {
      this.prettyPrintJson = prettyPrintJson;
      optBits |= OPT_BIT_PRETTY_PRINT_JSON;
      return (ApiConnection.Builder) this;
    }

    /**
     * Initializes the value for the {@link ApiConnection#httpClient() httpClient} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link ApiConnection#httpClient() httpClient}.</em>
     * @param httpClient The value for httpClient 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final ApiConnection.Builder httpClient(HttpAsyncClient httpClient) {
      this.httpClient = requireNonNull(httpClient, "httpClient");
      return (ApiConnection.Builder) this;
    }

    /**
     * Initializes the value for the {@link ApiConnection#callbackWrapper() callbackWrapper} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link ApiConnection#callbackWrapper() callbackWrapper}.</em>
     * @param callbackWrapper The value for callbackWrapper 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final ApiConnection.Builder callbackWrapper(CallbackWrapper callbackWrapper) {
      this.callbackWrapper = requireNonNull(callbackWrapper, "callbackWrapper");
      return (ApiConnection.Builder) this;
    }

    /**
     * Initializes the value for the {@link ApiConnection#endpoint() endpoint} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link ApiConnection#endpoint() endpoint}.</em>
     * @param endpoint The value for endpoint 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final ApiConnection.Builder endpoint(URI endpoint) {
      this.endpoint = requireNonNull(endpoint, "endpoint");
      return (ApiConnection.Builder) this;
    }

    /**
     * Builds a new {@link ApiConnection ApiConnection}.
     * @return An immutable instance of ApiConnection
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ApiConnection build() {
      // Any bit still set names a missing required attribute. For example, with only token set
      // initBits is 0x2 and the message lists [servicePlanId].
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      // Optional attributes left unset get their defaults inside this constructor.
      return ApiConnectionImpl.validate(new ApiConnectionImpl(this));
    }

    private boolean prettyPrintJsonIsSet() {
      return (optBits & OPT_BIT_PRETTY_PRINT_JSON) != 0;
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_TOKEN) != 0) attributes.add("token");
      if ((initBits & INIT_BIT_SERVICE_PLAN_ID) != 0) attributes.add("servicePlanId");
      return "Cannot build ApiConnection, some of required attributes are not set " + attributes;
    }
  }
}
