package com.sinch.xms;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.apache.http.HttpResponse;
import org.apache.http.nio.IOControl;
import org.apache.http.nio.client.methods.AsyncByteConsumer;
import org.apache.http.protocol.HttpContext;

/**
 * Reads the answer to one request: a 2xx body into the result, a 401 into an
 * {@link UnauthorizedException} and any other status into an {@link ApiException} with the
 * service's error code and text.
 */
final class ApiResponseConsumer<T> extends AsyncByteConsumer<T> {
  /**
   * Turns a 2xx body into the result.
   */
  interface BodyReader<T> {
    T read(byte[] body) throws IOException;
  }

  private final ObjectMapper json;
  private final BodyReader<T> reader;
  private final ByteArrayOutputStream body = new ByteArrayOutputStream();
  private int status;

  ApiResponseConsumer(ObjectMapper json, BodyReader<T> reader) {
    this.json = json;
    this.reader = reader;
  }

  @Override
  protected void onResponseReceived(HttpResponse response) {
    status = response.getStatusLine().getStatusCode();
  }

  @Override
  protected void onByteReceived(ByteBuffer buf, IOControl ioctrl) {
    body.write(buf.array(), buf.arrayOffset() + buf.position(), buf.remaining());
  }

  @Override
  protected T buildResult(HttpContext context) throws Exception {
    if (status >= 200 && status < 300) {
      return reader.read(body.toByteArray());
    }
    if (status == 401) {
      throw new UnauthorizedException();
    }
    JsonNode error = json.readTree(body.toByteArray());
    throw new ApiException(status + " " + error.path("code").asText() + ": " + error.path("text").asText());
  }
}
