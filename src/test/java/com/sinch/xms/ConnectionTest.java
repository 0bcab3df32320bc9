/*
 * Tests how ApiConnection is built, started and closed, and how failures reach the caller. A wrong
 * token gives UnauthorizedException in both the blocking and the callback form of a call. An error
 * answer gives an ApiException that carries the service's code and text. A request that cannot be
 * sent gives a ConcurrentException wrapping the IOException.
 */
package com.sinch.xms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.instanceOf;

import com.sinch.xms.api.GroupId;
import com.sinch.xms.api.GroupResult;
import com.sinch.xms.stub.StandInServer;

import java.net.URI;
import java.util.concurrent.CompletableFuture;

import org.apache.http.concurrent.FutureCallback;
import org.junit.Rule;
import org.junit.Test;

public class ConnectionTest {
  @Rule
  public final StandIn standIn = new StandIn();

  @Test
  public void connectsMakesACallAndCloses() throws Exception {
    // A separate server with its own plan and token, so the connection is built by hand instead of
    // taken from the rule.
    StandInServer server = StandInServer.start(0, "other-plan", "other-token");
    try (ApiConnection connection = ApiConnection.builder()
        .servicePlanId("other-plan")
        .token("other-token")
        .endpoint(server.endpoint())
        .build()) {
      // start() is called before the first request; try-with-resources closes the connection, and
      // the finally block stops the server even when the assertion fails.
      connection.start();
      assertEquals(0, connection.fetchGroups(GroupFilter.builder().build()).fetch(0).totalSize());
    } finally {
      server.stop();
    }
  }

  @Test
  public void buildRejectsAnEndpointWithAQueryAndAMissingToken() {
    try {
      // An endpoint with a query is refused, and the message quotes the query "x=1".
      ApiConnection.builder().servicePlanId("p").token("t")
          .endpoint(URI.create("http://localhost:8080/xms?x=1")).build();
      fail("an endpoint with a query was accepted");
    } catch (IllegalArgumentException expected) {
      assertThat(expected.getMessage(), containsString("x=1"));
    }
    try {
      // The token is required, so build() throws IllegalStateException naming it.
      ApiConnection.builder().servicePlanId("p").build();
      fail("a connection without a token was built");
    } catch (IllegalStateException expected) {
      assertThat(expected.getMessage(), containsString("token"));
    }
  }

  @Test
  public void aWrongTokenIsUnauthorizedBlockingAndAsync() throws Exception {
    try (ApiConnection wrong = standIn.connect("wrong")) {
      try {
        wrong.fetchGroup(GroupId.of("1"));
        fail("a wrong token was accepted");
      } catch (UnauthorizedException expected) {
        // the blocking form throws it
      }
      // The callback completes this future. completed and cancelled complete it with null so that
      // the assertion fails rather than get() waiting forever.
      CompletableFuture<Exception> failure = new CompletableFuture<>();
      wrong.fetchGroupAsync(GroupId.of("1"), new FutureCallback<GroupResult>() {
        @Override
        public void completed(GroupResult result) {
          failure.complete(null);
        }

        @Override
        public void failed(Exception ex) {
          failure.complete(ex);
        }

        @Override
        public void cancelled() {
          failure.complete(null);
        }
      });
      assertThat(failure.get(), instanceOf(UnauthorizedException.class));
    }
  }

  @Test
  public void anErrorAnswerCarriesTheServicesCodeAndText() throws Exception {
    try {
      // The message must hold both the error code "not_found" and the service's text.
      standIn.connection.fetchGroup(GroupId.of("unknown"));
      fail("an unknown group was fetched");
    } catch (ApiException expected) {
      assertThat(expected.getMessage(), containsString("not_found"));
      assertThat(expected.getMessage(), containsString("no group unknown"));
    }
  }

  @Test
  public void aRequestThatCannotBeMadeThrowsConcurrentException() throws Exception {
    // With the server stopped the request fails at the transport, and the IOException arrives as
    // the cause of a ConcurrentException.
    standIn.server.stop();
    try {
      standIn.connection.fetchGroup(GroupId.of("1"));
      fail("a request to a stopped server answered");
    } catch (ConcurrentException expected) {
      assertTrue(expected.getCause() instanceof java.io.IOException);
    }
  }
}
