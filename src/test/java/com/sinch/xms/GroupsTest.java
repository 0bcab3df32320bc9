/*
 * Drives the connection's group calls against the in-memory server and checks what each call
 * returns. Two helpers create groups. One makes a named two-member group tagged friends that
 * carries the shared JOIN auto update. The other makes an unnamed group with one tag and the given
 * members. The tests create, fetch, update, list by tag page by page and retag these groups. They
 * also check that clearing a name with an explicit null differs from leaving the name out of an
 * update.
 */
package com.sinch.xms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sinch.xms.api.AutoUpdate;
import com.sinch.xms.api.GroupCreate;
import com.sinch.xms.api.GroupResult;
import com.sinch.xms.api.GroupUpdate;
import com.sinch.xms.api.Page;
import com.sinch.xms.api.TagsUpdate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

public class GroupsTest {
  /**
   * Starts a server on a free port and a connection to it before each test, and closes both after.
   * Every test therefore begins with no groups, so counts such as the total of 2 below hold.
   */
  @Rule
  public final StandIn standIn = new StandIn();

  /**
   * Compared by equality with the auto update the server hands back, so it must come back
   * unchanged.
   */
  private static final AutoUpdate JOIN = AutoUpdate.builder()
      .to("12345")
      .add(AutoUpdate.Keywords.builder().firstWord("JOIN").build())
      .build();

  private GroupResult friends() throws Exception {
    return standIn.connection.createGroup(GroupCreate.builder()
        .name("Friends")
        .addMember("+46701234567", "+46709876543")
        .addTag("friends")
        .autoUpdate(JOIN)
        .build());
  }

  private GroupResult group(String tag, String... members) throws Exception {
    return standIn.connection.createGroup(
        GroupCreate.builder().addTag(tag).addMember(members).build());
  }

  @Test
  public void createsAGroup() throws Exception {
    GroupResult group = friends();
    assertNotNull(group.id());
    assertEquals("Friends", group.name());
    assertEquals(2, group.size());
    assertEquals(JOIN, group.autoUpdate());
    assertNotNull(group.createdAt());
    assertNotNull(group.modifiedAt());
  }

  @Test
  public void fetchesAGroupById() throws Exception {
    GroupResult group = friends();
    assertEquals(group, standIn.connection.fetchGroup(group.id()));
  }

  @Test
  public void updatesAGroup() throws Exception {
    GroupResult group = friends();
    GroupResult other = group("other", "+46700000001", "+46700000002");
    GroupResult updated = standIn.connection.updateGroup(group.id(), GroupUpdate.builder()
        .name(UpdateValue.of("Best friends"))
        .addMemberInsertion("+46700000003")
        .addMemberRemoval("+46701234567")
        .addFromGroup(other.id())
        .build());
    assertEquals("Best friends", updated.name());
    // 4 is the two first members, less the one removed, plus the one inserted and the two copied
    // from the other group.
    assertEquals(4, updated.size());

    // An explicit null clears the name and leaves the members as they were.
    GroupResult unnamed = standIn.connection.updateGroup(group.id(),
        GroupUpdate.builder().name(UpdateValue.<String>of(null)).build());
    assertNull(unnamed.name());
    assertEquals(4, unnamed.size());

    standIn.connection.updateGroup(other.id(), GroupUpdate.builder().name(UpdateValue.of("Other")).build());
    // This update sets no name, so Other must survive it; 3 is the other group's two members plus
    // one.
    GroupResult untouched = standIn.connection.updateGroup(other.id(),
        GroupUpdate.builder().addMemberInsertion("+46700000004").build());
    assertEquals("Other", untouched.name());
    assertEquals(3, untouched.size());
  }

  @Test
  public void listsGroupsByTagPageByPage() throws Exception {
    GroupResult first = group("x", "+46700000001");
    group("y", "+46700000002");
    GroupResult third = group("x", "+46700000003");
    List<GroupResult> listed = new ArrayList<>();
    int pages = 0;
    // Only the two groups tagged x match, so with one group per page there must be exactly two
    // pages, yielding first and third in creation order.
    for (Page<GroupResult> page : standIn.connection
        .fetchGroups(GroupFilter.builder().addTag("x").pageSize(1).build()).pages()) {
      assertEquals(1, page.size());
      assertEquals(2, page.totalSize());
      listed.addAll(page.content());
      pages++;
    }
    assertEquals(2, pages);
    assertEquals(Arrays.asList(first, third), listed);
    try {
      GroupFilter.builder().pageSize(0).build();
      fail("a page size of 0 was accepted");
    } catch (IllegalArgumentException expected) {
      // checked by the filter
    }
  }

  @Test
  public void updatesAGroupsTags() throws Exception {
    GroupResult group = friends();
    // Adding x and y while removing friends leaves exactly x and y, and the group then shows up
    // when listing by x.
    assertEquals(new HashSet<>(Arrays.asList("x", "y")), standIn.connection.updateGroupTags(group.id(),
        TagsUpdate.builder().addTagInsertion("x", "y").addTagRemoval("friends").build()).tags());
    assertEquals(Arrays.asList(group.id()), standIn.connection
        .fetchGroups(GroupFilter.builder().addTag("x").build()).fetch(0).content().stream()
        .map(GroupResult::id).collect(java.util.stream.Collectors.toList()));
  }
}
