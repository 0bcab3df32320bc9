package com.sinch.xms.example;

import com.sinch.xms.ApiConnection;
import com.sinch.xms.BatchDeliveryReportParams;
import com.sinch.xms.GroupFilter;
import com.sinch.xms.api.GroupCreate;
import com.sinch.xms.api.GroupResult;
import com.sinch.xms.api.MtBatchTextSmsCreate;
import com.sinch.xms.api.MtBatchTextSmsResult;
import com.sinch.xms.api.ParameterValues;

import java.net.URI;

/**
 * Creates a group, sends a text batch with a parameter to its two members, and prints the batch's
 * delivery report and the first page of groups.
 * <p>
 * Arguments: the endpoint (for example the stand-in's {@code http://localhost:8080/xms}), the
 * service plan id and the token.
 */
public final class Example {
  private Example() {
  }

  public static void main(String[] args) throws Exception {
    String[] members = {"+46701234567", "+46709876543"};
    try (ApiConnection connection = ApiConnection.builder()
        .endpoint(URI.create(args[0]))
        .servicePlanId(args[1])
        .token(args[2])
        .build()) {
      connection.start();

      GroupResult group = connection.createGroup(
          GroupCreate.builder().name("Friends").addMember(members).build());
      System.out.println("Created " + group);

      MtBatchTextSmsResult batch = connection.createBatch(MtBatchTextSmsCreate.builder()
          .sender("12345")
          .addRecipients(members)
          .body("Hi ${name}!")
          .putParameter("name", ParameterValues.builder()
              .putSubstitution(members[0], "Ann")
              .defaultValue("friend")
              .build())
          .build());
      System.out.println("Sent " + batch);

      System.out.println("Delivery report: "
          + connection.fetchDeliveryReport(batch.id(), BatchDeliveryReportParams.builder().build()));
      System.out.println("Groups: "
          + connection.fetchGroups(GroupFilter.builder().build()).fetch(0));
    }
  }
}
