/*
 * Tests login tracking, homepage setup and menus, each test on a fresh context from TestContext.
 * The session and failed-login tests place a record one hour in the past and query time windows
 * around it. The homepage test stores a section, then default, user and company setups and user
 * preferences, and reads back the last order index per column. The menu test repairs the default
 * menus and filters their XML for a user without rights. The last test looks up the latest user
 * management event by event ID.
 */
package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.audittrail.user.UserManagementHistory;
import com.dorviza.webcenter.audittrail.user.UserManagementHistoryDB;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.view.FailedLoginRecordView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.MenuScopeXml;
import com.dorviza.webcenter.testutil.TestContext;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Sessions and failed logins, homepage sections and preferences, menus and the user management
 * history.
 */
class SessionHomepageMenuTest
{
  /**
   * One hour in milliseconds: 3600 × 1000.
   */
  private static final long HOUR = 3600_000L;

  private AppContext ctx;

  @BeforeEach
  void setUp() throws Exception
  {
    ctx = TestContext.create();
  }

  @Test
  void sessionsAreCountedPerPeriodAndClosed() throws Exception
  {
    long now = System.currentTimeMillis();
    // A session that started an hour ago and has no logout yet, so it counts as open.
    SessionTracker open = new SessionTracker();
    open.setUserID(UserDBTest.ADMIN_ID);
    open.setLoginTime(new Date(now - HOUR));
    open.setLoginMethod(LoginMethod.LoginBy.BROWSER);
    new SessionTrackerDB().insert(ctx, "00001_0000009010", open);

    SessionTrackerMgrDB mgrDB = new SessionTrackerMgrDB();
    // Groups sessions of the last two hours by day. Each map value's first element is the list of
    // sessions for that day, and the sum over all days must include the one inserted.
    Pair<Map<Date, Triplet<List<SessionTracker>, Integer, Boolean>>, Boolean> byDay = mgrDB.getSessionTrackersByScopeType(ctx,
        new Date(now - 2 * HOUR), new Date(now), SystemUserLoadInfo.Scope.DAILY.name(), 10, false);
    int sessions = byDay.getLeft().values().stream().mapToInt(t -> t.getA().size()).sum();
    assertTrue(sessions >= 1);

    // Closes every open session with the SYSTEM_SHUTDOWN logout method, and the reload shows a
    // logout time and that method.
    mgrDB.closeAllOpenSessionTrackers(ctx, LoginMethod.LogoutBy.SYSTEM_SHUTDOWN, Collections.<String>emptyList());
    SessionTracker closed = new SessionTracker();
    new SessionTrackerDB().load(ctx, SessionTrackerDB.TABLENAME, "00001_0000009010", closed);
    assertNotNull(closed.getLogoutTime());
    assertEquals(LoginMethod.LogoutBy.SYSTEM_SHUTDOWN, closed.getLogoutMethod());
  }

  @Test
  void failedLoginsAreListedForTheirPeriod() throws Exception
  {
    long now = System.currentTimeMillis();
    FailedLoginRecord failed = new FailedLoginRecord();
    // The failure is recorded by user name only, yet the returned view carries the admin's user
    // ID.
    failed.setUserName("ADMIN");
    failed.setIpAddress("127.0.0.1");
    failed.setLoginTime(new Date(now - HOUR));
    failed.setLoginMethod(LoginMethod.LoginBy.BROWSER);
    failed.setLoginFailedCause(LoginMethod.LoginFailBy.INVALID_CREDENTIALS);
    new FailedLoginRecordDB().insert(ctx, "00001_0000009011", failed);

    AdvancedLoginTrackingFilter filter = new AdvancedLoginTrackingFilter();
    filter.setStartDate(new Date(now - 2 * HOUR));
    filter.setEndDate(new Date(now));
    Triplet<Integer, List<FailedLoginRecordView>, Boolean> inRange = new FailedLoginRecordMgrDB().getFailedLogins(ctx, filter, true);
    assertEquals(1, inRange.getB().size());
    assertEquals(UserDBTest.ADMIN_ID, inRange.getB().get(0).getUserId());

    // Moving the end to 90 minutes ago leaves a window from 120 to 90 minutes ago, which ends
    // before the login 60 minutes ago.
    filter.setEndDate(new Date(now - 90 * 60_000L));
    assertTrue(new FailedLoginRecordMgrDB().getFailedLogins(ctx, filter, true).getB().isEmpty());
  }

  @Test
  void homepageSectionsSetupAndPreferences() throws Exception
  {
    HomepageSection section = new HomepageSection();
    section.setName("My approvals");
    section.setScope(HomepageSection.Scope.PM);
    new HomepageSectionDB().insert(ctx, "00001_0000009020", section);
    // A separate user, so the user setup checks below are not mixed with the admin's.
    String userID = UserDBTest.insertUser(ctx, "jdoe").getObjectID();

    // The sections a user sees depend on the task management licence, refused without it.
    assertThrows(Throwable.class, () -> new HomepageSectionMgrDB().loadAllHPSectionsForUser(ctx, userID, true,
        new Vector<HomepageSection>()));

    HomepageSectionSetup setup = new HomepageSectionSetup();
    setup.setHomepageSectionID("00001_0000009020");
    setup.setColumn((short) 1);
    setup.setOrder((short) 1);
    // The default setup sits in column 1 at order 1, so the last default index for column 1 is 1.
    new DefaultHomepageSectionSetupDB().insert(ctx, "00001_0000009021", setup);
    HomepageSectionSetup found = new HomepageSectionSetup();
    assertTrue(new HomepageSectionSetupMgrDB().loadDefaultHPSectionSetupBySectionIDAndColumn(ctx, "00001_0000009020", (short) 1, false, found));
    assertEquals(1, new HomepageSectionSetupMgrDB().getLastDefaultHPSectionSetupIndexByColumn(ctx, (short) 1));
    UserHomepageSectionSetup userSetup = new UserHomepageSectionSetup();
    userSetup.setUserID(userID);
    userSetup.setHomepageSectionID("00001_0000009020");
    userSetup.setColumn((short) 2);
    userSetup.setOrder((short) 3);
    new UserHomepageSectionSetupDB().insert(ctx, "00001_0000009022", userSetup);
    CompanyHomepageSectionSetup companySetup = new CompanyHomepageSectionSetup();
    companySetup.setCompanyID("00001_0000000001");
    companySetup.setHomepageSectionID("00001_0000009020");
    companySetup.setColumn((short) 2);
    companySetup.setOrder((short) 4);
    new CompanyHomepageSectionSetupDB().insert(ctx, "00001_0000009023", companySetup);
    Vector<UserHomepageSectionSetup> userSetups = new Vector<UserHomepageSectionSetup>();
    assertTrue(new HomepageSectionSetupMgrDB().loadUserHPSectionListSetupBySectionID(ctx, "00001_0000009020", userSetups));
    assertEquals(userID, userSetups.get(0).getUserID());
    // The user's setup is at order 3 in column 2. The admin has no setup there, which gives 0, and
    // the company's setup gives 4.
    assertEquals(3, new HomepageSectionSetupMgrDB().getLastUserHPSectionSetupIndexByColumn(ctx, userID, (short) 2));
    assertEquals(0, new HomepageSectionSetupMgrDB().getLastUserHPSectionSetupIndexByColumn(ctx, UserDBTest.ADMIN_ID, (short) 2));
    assertEquals(4, new HomepageSectionSetupMgrDB().getLastCompanyHPSectionSetupIndexByColumn(ctx, "00001_0000000001", (short) 2));

    HomePageUserPrefs prefs = new HomePageUserPrefs();
    prefs.setUserID(userID);
    prefs.setHomePageID("00001_0000009020");
    prefs.setPreferences("rows=5");
    prefs.setExpand(false);
    // The loaded preference keeps its text and the expand flag set to false.
    new HomePageUserPrefsDB().savePreference(ctx, prefs);
    Vector<HomePageUserPrefs> loaded = new HomePageUserPrefsDB().loadList(ctx, userID);
    assertEquals("rows=5", loaded.get(0).getPreferences());
    assertFalse(loaded.get(0).getExpansion());
  }

  @Test
  void defaultMenusAreImportedAndScoped() throws Exception
  {
    MenuDB menuDB = new MenuDB();
    Menu admin = new Menu();
    // The Admin menu exists but has no XML until correctDefaultMenus fills it, so it is loaded
    // again afterwards.
    assertTrue(menuDB.findMenuByName(ctx, "Admin", admin));
    assertNull(admin.getMenuXML());
    menuDB.correctDefaultMenus(ctx);
    menuDB.findMenuByName(ctx, "Admin", admin);
    String xml = admin.getMenuXMLString();
    assertTrue(xml.contains("<name>ADMIN</name>"));

    Menu custom = new Menu();
    custom.setMenuName("Custom");
    custom.setMenuXML(xml);
    menuDB.insert(ctx, "00001_0000009030", custom);
    // Searching for "custom" finds the menu saved as "Custom", so name matching ignores case.
    assertTrue(menuDB.findMenuByName(ctx, "custom", new Menu()));

    // A scope built with every flag false and no groups, which describes a user without any
    // rights.
    MenuScopeXml normalUser = new MenuScopeXml(false, false, false, false, false, new Vector<UserInGroup>(), false, false, false,
        false, false, false, false, false, false, false);
    // Scoping removes the ADMIN entry and keeps HOME.
    String scoped = normalUser.checkMenuXMLScope(xml);
    assertFalse(scoped.contains("<name>ADMIN</name>"));
    assertTrue(scoped.contains("<name>HOME</name>"));
  }

  @Test
  void userManagementHistoryKeepsTheLastEvent() throws Exception
  {
    UserManagementHistory history = new UserManagementHistory();
    history.setEventUserID(UserDBTest.ADMIN_ID);
    history.setEventID("00001_0000000020");
    history.setOperator(new Operator(UserDBTest.ADMIN_ID));
    history.setEventDate(new Timestamp(System.currentTimeMillis()));
    history.setNewValue("New email: admin@example.com");
    UserManagementHistoryDB historyDB = new UserManagementHistoryDB();
    historyDB.insert(ctx, "00001_0000009040", history);
    // The lookup returns the event stored for a matching event ID and null for an ID with no
    // events.
    assertNotNull(historyDB.findLastOccurenceOfUserEvents(ctx, UserDBTest.ADMIN_ID, Arrays.asList("00001_0000000020")));
    assertNull(historyDB.findLastOccurenceOfUserEvents(ctx, UserDBTest.ADMIN_ID, Arrays.asList("00001_0000000021")));
  }
}
