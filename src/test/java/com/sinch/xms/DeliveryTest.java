/*
 * Tests the delivery and inbound calls of the connection. fetchDeliveryReport gives summary and
 * full reports of one batch, filtered by status or code. fetchDeliveryReports lists per-recipient
 * reports by status, code, client reference, time window and page. fetchInbounds lists inbound
 * messages; these are first posted straight to the server's inbounds route with HttpURLConnection,
 * then read back through the connection by recipient, client reference and date range. The test
 * expects "not-a-number" and "bad" to fail with code 402 and the phone numbers to be delivered
 * with code 0.
 */
package com.sinch.xms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sinch.xms.api.BatchDeliveryReport;
import com.sinch.xms.api.BatchId;
import com.sinch.xms.api.DeliveryStatus;
import com.sinch.xms.api.FinalizedDeliveryStatus;
import com.sinch.xms.api.MoSms;
import com.sinch.xms.api.MtBatchTextSmsCreate;
import com.sinch.xms.api.MtBatchTextSmsResult;
import com.sinch.xms.api.Page;
import com.sinch.xms.api.RecipientDeliveryReport;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;

public class DeliveryTest {
  @Rule
  public final StandIn standIn = new StandIn();

  /**
   * Sends a one-part "Hi" batch from 12345 to the given recipients, tagged with clientReference so
   * the reports can be filtered by it.
   */
  private MtBatchTextSmsResult send(String clientReference, String... recipients) throws Exception {
    return standIn.connection.createBatch(MtBatchTextSmsCreate.builder().sender("12345")
        .addRecipients(recipients).body("Hi").clientReference(clientReference).build());
  }

  /**
   * Builds an expected full-report entry whose count is the number of recipients given, e.g. two
   * recipients give count 2.
   */
  private static BatchDeliveryReport.Status status(int code, DeliveryStatus status, String... recipients) {
    return BatchDeliveryReport.Status.builder().code(code).status(status).count(recipients.length)
        .addRecipients(recipients).build();
  }

  @Test
  public void fetchesABatchsDeliveryReport() throws Exception {
    BatchId id = send("ref", "+46701234567", "+46709876543", "not-a-number").id();
    // Default parameters give the summary form: one entry per code and status with a count but no
    // recipient list.
    BatchDeliveryReport summary = standIn.connection.fetchDeliveryReport(id,
        BatchDeliveryReportParams.builder().build());
    assertEquals(id, summary.batchId());
    assertEquals(3, summary.totalMessageCount());
    assertEquals(Arrays.asList(
            BatchDeliveryReport.Status.builder().code(0).status(DeliveryStatus.DELIVERED).count(2).build(),
            BatchDeliveryReport.Status.builder().code(402).status(DeliveryStatus.FAILED).count(1).build()),
        summary.statuses());

    // FULL keeps the same grouping and adds the recipients of each entry.
    assertEquals(Arrays.asList(status(0, DeliveryStatus.DELIVERED, "+46701234567", "+46709876543"),
            status(402, DeliveryStatus.FAILED, "not-a-number")),
        standIn.connection.fetchDeliveryReport(id, BatchDeliveryReportParams.builder()
            .reportType(BatchDeliveryReportParams.ReportType.FULL).build()).statuses());
    // Filtering by status keeps only the Failed entry.
    assertEquals(Arrays.asList(status(402, DeliveryStatus.FAILED, "not-a-number")),
        standIn.connection.fetchDeliveryReport(id, BatchDeliveryReportParams.builder()
            .reportType(BatchDeliveryReportParams.ReportType.FULL)
            .addStatus(DeliveryStatus.FAILED).build()).statuses());
    // Filtering by code 0 keeps only the delivered entry.
    assertEquals(Arrays.asList(status(0, DeliveryStatus.DELIVERED, "+46701234567", "+46709876543")),
        standIn.connection.fetchDeliveryReport(id, BatchDeliveryReportParams.builder()
            .reportType(BatchDeliveryReportParams.ReportType.FULL).addCode(0).build()).statuses());

    try {
      standIn.connection.fetchDeliveryReport(BatchId.of("unknown"),
          BatchDeliveryReportParams.builder().build());
      fail("the report of an unknown batch was fetched");
    } catch (ApiException expected) {
      // the stand-in's 404
    }
  }

  /**
   * Reads only the first page and keeps the recipient of each report in the order returned.
   */
  private List<String> recipients(DeliveryReportFilter.Builder filter) throws Exception {
    return standIn.connection.fetchDeliveryReports(filter.build()).fetch(0).content().stream()
        .map(RecipientDeliveryReport::recipient).collect(Collectors.toList());
  }

  @Test
  public void listsRecipientDeliveryReports() throws Exception {
    // Produces three recipient reports in send order: +46701234567 delivered, "bad" failed, then
    // +46709876543 delivered.
    MtBatchTextSmsResult first = send("first", "+46701234567", "bad");
    MtBatchTextSmsResult second = send("second", "+46709876543");

    assertEquals(Arrays.asList("bad"),
        recipients(DeliveryReportFilter.builder().addStatus(FinalizedDeliveryStatus.FAILED)));
    assertEquals(Arrays.asList("+46701234567", "+46709876543"),
        recipients(DeliveryReportFilter.builder().addCode(0)));
    assertEquals(Arrays.asList("+46709876543"),
        recipients(DeliveryReportFilter.builder().clientReference("second")));
    // The window runs from first's creation to second's; the test expects the end left out, so
    // only first's two reports match.
    assertEquals(Arrays.asList("+46701234567", "bad"), recipients(DeliveryReportFilter.builder()
        .startDate(first.createdAt()).endDate(second.createdAt())));

    // With page size 1 the walk collects all three reports, so index 1 is the "bad" recipient of
    // first.
    List<RecipientDeliveryReport> walked = new ArrayList<>();
    for (Page<RecipientDeliveryReport> page : standIn.connection
        .fetchDeliveryReports(DeliveryReportFilter.builder().pageSize(1).build()).pages()) {
      walked.addAll(page.content());
    }
    assertEquals(3, walked.size());
    RecipientDeliveryReport failed = walked.get(1);
    assertEquals(first.id(), failed.batchId());
    assertEquals("bad", failed.recipient());
    assertEquals(402, failed.code());
    assertEquals(DeliveryStatus.FAILED, failed.status());
    // The test expects the status to be reached at the batch's creation time.
    assertEquals(first.createdAt(), failed.at());
    assertEquals("first", failed.clientReference());
  }

  /** A message reaching the stand-in from a phone, through its own route. */
  private void receive(String from, String to, String body, String clientReference) throws Exception {
    // The request is built by hand against the inbounds route, with the same plan and bearer token
    // the rule's connection uses.
    HttpURLConnection post = (HttpURLConnection) standIn.server.endpoint().resolve("/xms/v1/"
        + StandIn.PLAN + "/inbounds").toURL().openConnection();
    post.setRequestMethod("POST");
    post.setRequestProperty("Authorization", "Bearer " + StandIn.TOKEN);
    post.setDoOutput(true);
    // A null clientReference is written as JSON null; the stream is closed before the response is
    // read.
    try (OutputStream out = post.getOutputStream()) {
      new ObjectMapper().writeValue(out, new ObjectMapper().createObjectNode().put("from", from)
          .put("to", to).put("body", body).put("client_reference", clientReference));
    }
    // getResponseCode sends the request and waits for the answer.
    assertEquals(200, post.getResponseCode());
  }

  /**
   * Returns the first page of inbound messages matching the filter.
   */
  private List<MoSms> inbounds(InboundsFilter.Builder filter) throws Exception {
    return standIn.connection.fetchInbounds(filter.build()).fetch(0).content();
  }

  @Test
  public void listsInboundMessages() throws Exception {
    receive("+46701234567", "12345", "JOIN", null);
    receive("+46709876543", "54321", "STOP", null);
    receive("+46709876543", "12345", "Hello", "ref-1");

    // Only messages sent to 12345 match, in the order they were received.
    List<MoSms> to12345 = inbounds(InboundsFilter.builder().addRecipient("12345"));
    assertEquals(Arrays.asList("JOIN", "Hello"),
        to12345.stream().map(MoSms::body).collect(Collectors.toList()));
    MoSms hello = to12345.get(1);
    assertNotNull(hello.id());
    assertEquals("+46709876543", hello.sender());
    assertEquals("12345", hello.recipient());
    assertNotNull(hello.receivedAt());

    // The client reference filter returns a message equal in every attribute to the one above.
    assertEquals(Collections.singletonList(hello),
        inbounds(InboundsFilter.builder().clientReference("ref-1")));
    // All three messages were received today: a window ending yesterday finds none, and one from
    // yesterday to two days ahead finds all three.
    LocalDate today = LocalDate.now();
    assertEquals(Collections.emptyList(), inbounds(InboundsFilter.builder()
        .startDate(today.minusDays(3)).endDate(today.minusDays(1))));
    assertEquals(3, inbounds(InboundsFilter.builder()
        .startDate(today.minusDays(1)).endDate(today.plusDays(2))).size());
  }
}
