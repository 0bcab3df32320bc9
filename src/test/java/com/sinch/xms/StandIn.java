package com.sinch.xms;

import com.sinch.xms.stub.StandInServer;

import org.junit.rules.ExternalResource;

/**
 * Starts the stand-in server on a free port before each test, with a started connection to it, and
 * stops both after.
 */
class StandIn extends ExternalResource {
  static final String PLAN = "plan";
  static final String TOKEN = "token";

  StandInServer server;
  ApiConnection connection;

  @Override
  protected void before() throws Throwable {
    server = StandInServer.start(0, PLAN, TOKEN);
    connection = connect(TOKEN);
  }

  ApiConnection connect(String token) {
    ApiConnection connection = ApiConnection.builder()
        .servicePlanId(PLAN)
        .token(token)
        .endpoint(server.endpoint())
        .build();
    connection.start();
    return connection;
  }

  @Override
  protected void after() {
    try {
      connection.close();
    } catch (java.io.IOException e) {
      throw new java.io.UncheckedIOException(e);
    }
    server.stop();
  }
}
