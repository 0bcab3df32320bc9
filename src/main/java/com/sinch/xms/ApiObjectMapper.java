/*
 * Sets up a Jackson mapper for the API's JSON: it registers Java time support, drops null fields,
 * ignores unknown incoming properties and writes dates as text. Output is indented only when
 * asked, and the no-argument constructor asks for it.
 */
package com.sinch.xms;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.sinch.xms.api.BatchId;
import com.sinch.xms.api.DeliveryStatus;
import com.sinch.xms.api.GroupId;
import com.sinch.xms.api.ReportType;

/**
 * Enables various config settings for Jackson
 */
public class ApiObjectMapper extends ObjectMapper {
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to pretty printing.
     */
    public ApiObjectMapper() {
        this(true);
    }

    public ApiObjectMapper(boolean prettyPrint) {
        registerModule(new JavaTimeModule());
        setSerializationInclusion(JsonInclude.Include.NON_NULL);
        disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        disable(SerializationFeature.WRITE_NULL_MAP_VALUES);
        // With timestamps off, the time module writes dates as ISO-8601 strings instead of
        // numbers.
        disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        // Keeps the offset read from the input rather than converting to the mapper's time zone.
        disable(DeserializationFeature.ADJUST_DATES_TO_CONTEXT_TIME_ZONE);
        configure(SerializationFeature.INDENT_OUTPUT, prettyPrint);
        // For these types, a property is omitted if its value is null or, for containers, if its
        // content is null.
        configOverride(BatchId.class).setInclude(JsonInclude.Value.construct(JsonInclude.Include.NON_NULL, JsonInclude.Include.NON_NULL));
        configOverride(ReportType.class).setInclude(JsonInclude.Value.construct(JsonInclude.Include.NON_NULL, JsonInclude.Include.NON_NULL));
        configOverride(DeliveryStatus.class).setInclude(JsonInclude.Value.construct(JsonInclude.Include.NON_NULL, JsonInclude.Include.NON_NULL));
        configOverride(UpdateValue.class).setInclude(JsonInclude.Value.construct(JsonInclude.Include.NON_NULL, JsonInclude.Include.NON_NULL));
        configOverride(GroupId.class).setInclude(JsonInclude.Value.construct(JsonInclude.Include.NON_NULL, JsonInclude.Include.NON_NULL));
    }
}
