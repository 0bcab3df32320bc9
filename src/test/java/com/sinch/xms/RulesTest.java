/*
 * Checks three things without any server: how filters and report parameters become query parameter
 * lists, how GroupUpdate and ParameterValues are written to and read from JSON, and how a
 * PagedFetcher walks its pages. Paging is tested through fake fetchers built from fixed page lists
 * that record every page number asked for. The tests can therefore assert both which pages the
 * iteration yields and which pages it requested. A fetcher whose future fails shows how a fetch
 * error surfaces to the caller of the iterator. Only the mapper is shared between tests.
 */
package com.sinch.xms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sinch.xms.api.DeliveryStatus;
import com.sinch.xms.api.FinalizedDeliveryStatus;
import com.sinch.xms.api.GroupUpdate;
import com.sinch.xms.api.Page;
import com.sinch.xms.api.ParameterValues;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import org.apache.http.concurrent.FutureCallback;
import org.junit.Test;

/**
 * The rules that the jobs rest on: query parameters, JSON forms and paging.
 */
public class RulesTest {
  /**
   * The library's mapper rather than a plain ObjectMapper, so the JSON forms asserted below are
   * the ones it writes and reads.
   */
  private final ObjectMapper json = new ApiObjectMapper(false);

  @Test
  public void eachFilterMakesItsQueryParameters() {
    // Each list starts with page and page_size and then gives each set criterion, joining several
    // values with commas. Here tags a and b at page 2 give page=2, page_size=30, tags=a,b, since
    // 30 is the page size when none is set.
    assertEquals("[page=2, page_size=30, tags=a,b]",
        GroupFilter.builder().addTag("a", "b").build().toQueryParams(2).toString());
    assertEquals("[page=0, page_size=5, from=12345, start_date=2020-01-01T10:00+01:00,"
            + " client_reference=ref]",
        BatchFilter.builder().pageSize(5).addSender("12345").clientReference("ref")
            .startDate(OffsetDateTime.parse("2020-01-01T10:00+01:00")).build()
            .toQueryParams(0).toString());
    // Statuses appear under their service names, Failed and Delivered, in the order they were
    // added.
    assertEquals("[page=1, page_size=30, end_date=2020-01-02T00:00Z, status=Failed,Delivered,"
            + " code=402]",
        DeliveryReportFilter.builder().endDate(OffsetDateTime.parse("2020-01-02T00:00Z"))
            .addStatus(FinalizedDeliveryStatus.FAILED, FinalizedDeliveryStatus.DELIVERED)
            .addCode(402).build().toQueryParams(1).toString());
    assertEquals("[page=0, page_size=30, to=12345,54321, start_date=2020-01-01]",
        InboundsFilter.builder().addRecipient("12345", "54321")
            .startDate(LocalDate.parse("2020-01-01")).build().toQueryParams(0).toString());
    // Delivery report parameters carry no page or page size, and an empty builder gives an empty
    // list.
    assertEquals("[type=full, status=Delivered, code=0]",
        BatchDeliveryReportParams.builder().reportType(BatchDeliveryReportParams.ReportType.FULL)
            .addStatus(DeliveryStatus.DELIVERED).addCode(0).build().toQueryParams().toString());
    assertEquals("[]", BatchDeliveryReportParams.builder().build().toQueryParams().toString());
  }

  @Test
  public void updateValueIsTheBareValueAndNullIsWritten() {
    // Covers three cases of the name field: a value is written bare rather than wrapped,
    // UpdateValue of null writes an explicit JSON null, and an unset name is left out of the
    // object.
    JsonNode named = json.valueToTree(GroupUpdate.builder().name(UpdateValue.of("x")).build());
    assertEquals("x", named.get("name").textValue());
    JsonNode removed = json.valueToTree(
        GroupUpdate.builder().name(UpdateValue.<String>of(null)).build());
    assertTrue(removed.has("name") && removed.get("name").isNull());
    assertFalse(json.valueToTree(GroupUpdate.builder().build()).has("name"));
  }

  @Test
  public void parameterValuesAreRecipientsAndDefaultBothWays() throws Exception {
    ParameterValues values = ParameterValues.builder()
        .putSubstitution("+46701234567", "Ann").defaultValue("friend").build();
    // Substitutions are written as top-level keys named by recipient, with the default under the
    // key default, and reading that JSON back must give an equal object.
    String written = json.writeValueAsString(values);
    assertEquals("{\"+46701234567\":\"Ann\",\"default\":\"friend\"}", written);
    assertEquals(values, json.readValue(written, ParameterValues.class));

    // Without a default, no default key is written and the same JSON reads back equal, so the
    // default is optional both ways.
    ParameterValues noDefault = ParameterValues.builder().putSubstitution("a", "1").build();
    assertEquals("{\"a\":\"1\"}", json.writeValueAsString(noDefault));
    assertEquals(noDefault, json.readValue("{\"a\":\"1\"}", ParameterValues.class));
  }

  /** A fetcher of the given pages that records which pages were asked for. */
  private static PagedFetcher<String> fetcher(List<Integer> asked, List<Page<String>> pages) {
    // Ignores the callback and returns an already completed future of pages.get(page), so asking
    // for a page past the list would throw IndexOutOfBoundsException.
    return new PagedFetcher<String>() {
      @Override
      public Future<Page<String>> fetchAsync(int page, FutureCallback<Page<String>> callback) {
        asked.add(page);
        return CompletableFuture.completedFuture(pages.get(page));
      }
    };
  }

  /**
   * Size is the number of items given and totalSize the claimed total, so a page can claim more
   * items than the list holds.
   */
  private static Page<String> page(int page, int total, String... items) {
    return Page.<String>builder().page(page).size(items.length).totalSize(total)
        .addContent(items).build();
  }

  @Test
  public void pagesStopAtTheTotalOrAnEmptyPage() {
    List<Integer> asked = new ArrayList<>();
    // Pages of 2 and 1 items reach the total of 3, so the iteration stops after page 1 and never
    // asks for the empty page 2.
    List<Page<String>> all = Arrays.asList(page(0, 3, "a", "b"), page(1, 3, "c"), page(2, 3));
    int pages = 0;
    for (Page<String> page : fetcher(asked, all).pages()) {
      assertSame(all.get(pages++), page);
    }
    assertEquals(Arrays.asList(0, 1), asked);

    asked.clear();
    // The total is 5 but page 1 is empty: page 1 is fetched, found empty and not yielded, so only
    // page 0 comes out.
    List<Page<String>> short_ = Arrays.asList(page(0, 5, "a"), page(1, 5));
    pages = 0;
    for (Page<String> page : fetcher(asked, short_).pages()) {
      pages++;
    }
    assertEquals(1, pages);
    assertEquals(Arrays.asList(0, 1), asked);

    // With a total of 0, not even the first page is yielded.
    assertFalse(fetcher(asked, Arrays.asList(page(0, 0))).pages().iterator().hasNext());
  }

  @Test
  public void aFailedFetchStopsThePagesWithRuntimeApiException() {
    ApiException failure = new ApiException("refused");
    PagedFetcher<String> failing = new PagedFetcher<String>() {
      @Override
      public Future<Page<String>> fetchAsync(int page, FutureCallback<Page<String>> callback) {
        // Completed with the ApiException, as a failed request would be.
        CompletableFuture<Page<String>> future = new CompletableFuture<>();
        future.completeExceptionally(failure);
        return future;
      }
    };
    try {
      // hasNext alone must run the fetch and rethrow the failure as a RuntimeApiException whose
      // cause is the original ApiException.
      failing.pages().iterator().hasNext();
      fail("a failed fetch went unnoticed");
    } catch (RuntimeApiException expected) {
      assertSame(failure, expected.getCause());
    }
  }
}
