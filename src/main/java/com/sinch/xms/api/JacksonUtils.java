/*
 * Custom Jackson serializer and deserializer for ParameterValues that turn its substitutions map
 * and optional default into one flat JSON object, with the default under DEFAULT_KEY. The
 * deserializer reads exactly the shape the serializer writes. A value with substitutions
 * {"+4670…": "Ann"} and default "friend" is written as {"+4670…": "Ann", "default": "friend"} and
 * read back equal.
 */
package com.sinch.xms.api;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JSON forms that Jackson does not make by itself.
 */
final class JacksonUtils {
  /**
   * The key that holds {@link ParameterValues#defaultValue()} beside the recipients.
   */
  static final String DEFAULT_KEY = "default";

  /**
   * Only the nested classes are used; the holder is never instantiated.
   */
  private JacksonUtils() {
  }

  /**
   * Writes {@code {recipient: value, …, "default": value}}, the default only when it is set.
   */
  static final class ParameterValuesSerializer extends StdSerializer<ParameterValues> {
    private static final long serialVersionUID = 1L;

    ParameterValuesSerializer() {
      super(ParameterValues.class);
    }

    @Override
    public void serialize(ParameterValues value, JsonGenerator gen, SerializerProvider provider)
        throws IOException {
      gen.writeStartObject();
      // Recipients are written in the map's iteration order, before the default.
      for (Map.Entry<String, String> entry : value.substitutions().entrySet()) {
        gen.writeStringField(entry.getKey(), entry.getValue());
      }
      // With no default set, no "default" key is written at all, so the object holds recipients
      // only.
      if (value.defaultValue() != null) {
        gen.writeStringField(DEFAULT_KEY, value.defaultValue());
      }
      gen.writeEndObject();
    }
  }

  /**
   * Reads what {@link ParameterValuesSerializer} writes.
   */
  static final class ParameterValuesDeserializer extends StdDeserializer<ParameterValues> {
    private static final long serialVersionUID = 1L;

    ParameterValuesDeserializer() {
      super(ParameterValues.class);
    }

    @Override
    public ParameterValues deserialize(JsonParser p, DeserializationContext ctxt)
        throws IOException {
      // A LinkedHashMap keeps the keys in the order they appear in the JSON, so the substitutions
      // keep that order.
      Map<String, String> values = p.readValueAs(new TypeReference<LinkedHashMap<String, String>>() {});
      // remove takes the default out so it is not kept as a recipient; when the key is absent it
      // returns null and the default stays unset.
      String defaultValue = values.remove(DEFAULT_KEY);
      return ParameterValues.builder().substitutions(values).defaultValue(defaultValue).build();
    }
  }
}
