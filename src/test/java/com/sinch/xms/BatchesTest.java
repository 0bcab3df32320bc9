/*
 * Tests the batch calls of the connection against the server of the StandIn rule: sending a text
 * batch with a parameter and reading it back, dry runs and their part counts, tag updates, and
 * listing batches by filter and page by page. The rule field is per instance, so each test method
 * gets its own StandIn and sees only the batches it creates. hi() is the shared starting batch:
 * sender 12345, two recipients and the body "Hi ${name}".
 */
package com.sinch.xms;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.fail;

import com.sinch.xms.api.BatchId;
import com.sinch.xms.api.MtBatchDryRunResult;
import com.sinch.xms.api.MtBatchTextSmsCreate;
import com.sinch.xms.api.MtBatchTextSmsResult;
import com.sinch.xms.api.Page;
import com.sinch.xms.api.ParameterValues;
import com.sinch.xms.api.ReportType;
import com.sinch.xms.api.TagsUpdate;

import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;

public class BatchesTest {
  @Rule
  public final StandIn standIn = new StandIn();

  /**
   * The first recipient gets "Ann" and any other recipient the default "friend".
   */
  private static final ParameterValues NAMES = ParameterValues.builder()
      .putSubstitution("+46701234567", "Ann").defaultValue("friend").build();

  private static MtBatchTextSmsCreate.Builder hi() {
    return MtBatchTextSmsCreate.builder()
        .sender("12345")
        .addRecipients("+46701234567", "+46709876543")
        .body("Hi ${name}")
        .putParameter("name", NAMES);
  }

  @Test
  public void sendsATextBatchWithParameters() throws Exception {
    MtBatchTextSmsCreate batch = hi().clientReference("ref-1").deliveryReport(ReportType.FULL).build();
    // Checks the flat JSON form of the parameter values, with the default under "default".
    assertEquals(new ApiObjectMapper().readTree(
            "{\"name\": {\"+46701234567\": \"Ann\", \"default\": \"friend\"}}"),
        new ApiObjectMapper(false).valueToTree(batch).get("parameters"));

    // The result should repeat every field sent. A freshly created batch has equal creation and
    // modification times.
    MtBatchTextSmsResult result = standIn.connection.createBatch(batch);
    assertNotNull(result.id());
    assertEquals("12345", result.sender());
    assertEquals(batch.recipients(), result.recipients());
    assertEquals("Hi ${name}", result.body());
    assertEquals(Collections.singletonMap("name", NAMES), result.parameters());
    assertEquals("ref-1", result.clientReference());
    assertEquals(ReportType.FULL, result.deliveryReport());
    assertEquals(result.createdAt(), result.modifiedAt());

    try {
      // The builder accepts an empty recipient list because list attributes start empty. The
      // rejection therefore comes from the call, as an ApiException naming "to".
      standIn.connection.createBatch(MtBatchTextSmsCreate.builder().sender("12345").body("Hi").build());
      fail("a batch without recipients was sent");
    } catch (ApiException expected) {
      assertThat(expected.getMessage(), containsString("to is required"));
    }
  }

  @Test
  public void dryRunsABatch() throws Exception {
    // With 1 as the second argument only the first recipient is listed, while the counts cover
    // both: 2 recipients times 1 part each gives 2 messages.
    MtBatchDryRunResult result = standIn.connection.createBatchDryRun(hi().build(), 1);
    assertEquals(2, result.numberOfRecipients());
    assertEquals(2, result.numberOfMessages());
    assertEquals(Collections.singletonList(MtBatchDryRunResult.PerRecipient.builder()
            .recipient("+46701234567").body("Hi Ann").numberOfParts(1).encoding("text").build()),
        result.perRecipient());

    // 161 GSM characters are one more than a single part holds, so the body splits into 2 parts.
    String gsm161 = String.join("", Collections.nCopies(161, "a"));
    MtBatchDryRunResult.PerRecipient long_ = standIn.connection
        .createBatchDryRun(hi().body(gsm161).build(), 1).perRecipient().get(0);
    assertEquals(2, long_.numberOfParts());

    // Ж is outside the GSM alphabet, so the unicode encoding is used; 70 such characters still fit
    // in one part.
    String cyrillic70 = String.join("", Collections.nCopies(70, "Ж"));
    MtBatchDryRunResult.PerRecipient unicode = standIn.connection
        .createBatchDryRun(hi().body(cyrillic70).build(), 1).perRecipient().get(0);
    assertEquals("unicode", unicode.encoding());
    assertEquals(1, unicode.numberOfParts());
  }

  @Test
  public void updatesABatchsTags() throws Exception {
    BatchId id = standIn.connection.createBatch(hi().build()).id();
    assertEquals(Collections.singleton("promo"), standIn.connection
        .updateBatchTags(id, TagsUpdate.builder().addTagInsertion("promo").build()).tags());
  }

  /**
   * Only the first page (fetch(0)) is read, so the filters here must match few enough batches to
   * fit on it.
   */
  private List<BatchId> ids(BatchFilter.Builder filter) throws Exception {
    return standIn.connection.fetchBatches(filter.build()).fetch(0).content().stream()
        .map(MtBatchTextSmsResult::id).collect(Collectors.toList());
  }

  @Test
  public void listsBatchesByFilter() throws Exception {
    MtBatchTextSmsResult first = standIn.connection.createBatch(hi().build());
    MtBatchTextSmsResult second = standIn.connection.createBatch(hi().sender("54321").build());
    MtBatchTextSmsResult third = standIn.connection.createBatch(hi().clientReference("ref-1").build());
    standIn.connection.updateBatchTags(second.id(), TagsUpdate.builder().addTagInsertion("promo").build());

    // first and third were sent from 12345, while second was changed to 54321.
    assertEquals(Arrays.asList(first.id(), third.id()), ids(BatchFilter.builder().addSender("12345")));
    assertEquals(Arrays.asList(second.id()), ids(BatchFilter.builder().addTag("promo")));
    assertEquals(Arrays.asList(third.id()), ids(BatchFilter.builder().clientReference("ref-1")));
    // The window is sent at +01:00: the offset's '+' must reach the service intact.
    ZoneOffset plusOne = ZoneOffset.ofHours(1);
    // Start at second's creation and end at third's: the test expects the start to be included and
    // the end left out, so only second matches.
    assertEquals(Arrays.asList(second.id()), ids(BatchFilter.builder()
        .startDate(second.createdAt().withOffsetSameInstant(plusOne))
        .endDate(third.createdAt().withOffsetSameInstant(plusOne))));

    // A page size of 1 yields three pages of one batch each, walked in creation order.
    List<BatchId> walked = new ArrayList<>();
    for (Page<MtBatchTextSmsResult> page :
        standIn.connection.fetchBatches(BatchFilter.builder().pageSize(1).build()).pages()) {
      assertEquals(1, page.size());
      walked.add(page.content().get(0).id());
    }
    assertEquals(Arrays.asList(first.id(), second.id(), third.id()), walked);
  }
}
