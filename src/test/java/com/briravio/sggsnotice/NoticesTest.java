/*
 * Drives the notice board screens under Robolectric against the notice server used through the
 * Screens helpers. It covers the home grid tiles and options menus, notice lists and their Refresh
 * round trip, the details page, deletion, the department grids, timetable and calendar fetches,
 * birthdays and the local notice store. Most tests log in first through studentHome or staffHome.
 * They then move from screen to screen by opening one, acting on it and taking the started
 * activity with next, so each step relies on the intent the step before started. Screens that load
 * in the background are awaited with waitUntil.
 */
package com.briravio.sggsnotice;

import static com.briravio.sggsnotice.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.briravio.sggsnotice.adminmenu.HomeGridMenu;
import com.briravio.sggsnotice.birthday.BirthdayMainActivity;
import com.briravio.sggsnotice.birthday.UpdateNotices;
import com.briravio.sggsnotice.main.AcademicCalender;
import com.briravio.sggsnotice.main.BusTimeTableHtml;
import com.briravio.sggsnotice.main.ClassTimeTable;
import com.briravio.sggsnotice.main.CopyOfGetAllTTOnline;
import com.briravio.sggsnotice.main.DepartmenButton;
import com.briravio.sggsnotice.main.DeptHomeMenu;
import com.briravio.sggsnotice.main.DetailsPageActivity;
import com.briravio.sggsnotice.main.DisplaySlam;
import com.briravio.sggsnotice.main.DisplaySlamOnline;
import com.briravio.sggsnotice.main.GetAllTTOnline;
import com.briravio.sggsnotice.main.ListOfNotices;
import com.briravio.sggsnotice.main.ListOfNoticesOnline;
import com.briravio.sggsnotice.main.LoginDataBaseAdapter;
import com.briravio.sggsnotice.main.MainActivity;
import com.briravio.sggsnotice.other.InviteFriends;
import com.briravio.sggsnotice.profile.MyProfileStaff;
import com.briravio.sggsnotice.sms.DirectorMessage;
import com.briravio.sggsnotice.sms.Feedback;
import com.briravio.sggsnotice.sms.showMessageStaff;
import com.briravio.sggsnotice.tabprofile.ProfileDetailsTabs;

import com.briravio.sggsnotice.main.CustomHttpClient;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home grid and its menu, notice lists, departments, timetables, update screen. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

	/**
	 * Clicks a home tile, passing a row view built by the grid's own adapter, and returns the
	 * intent that the click started.
	 */
	private static Intent tile(HomeGridMenu home, int position) {
		GridView grid = (GridView) home.findViewById(R.id.gridView1);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
		return startedIntent();
	}

	/**
	 * The greedy pattern drops everything up to and including the last dot, so ".main.DisplaySlam"
	 * becomes "DisplaySlam".
	 */
	private static String screenOf(Intent intent) {
		return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	private static Intent menu(Activity screen, int item) {
		shadowOf(screen).clickMenuItem(item);
		return startedIntent();
	}

	private static Intent list(String dept) {
		return new Intent().putExtra("btn_click", dept);
	}

	/** The notice list of a department after its Refresh, which fetches through DisplaySlamOnline. */
	private static DisplaySlam refreshed(String dept) {
		// The order matters here. Refresh starts DisplaySlamOnline, which fetches and then starts
		// a new DisplaySlam. The list returned is that second one, not the one opened first.
		DisplaySlam list = open(DisplaySlam.class, list(dept));
		shadowOf(list).clickMenuItem(R.id.menuRefresh);
		next(DisplaySlamOnline.class);
		return next(DisplaySlam.class);
	}

	/**
	 * Opens the local store that the screens write fetched notices into, so tests can check what
	 * was saved.
	 */
	private static LoginDataBaseAdapter database() {
		return new LoginDataBaseAdapter(RuntimeEnvironment.getApplication()).open();
	}

	@Test
	public void homeTilesOpenTheirScreens() {
		HomeGridMenu home = studentHome();
		// Maps each tile position to the department its list is opened with. Null marks tiles 1
		// and 5, which open other screens and are checked after the loop.
		String[] depts = { "admin", null, "inno", "tnp", "sport", null, "other", "tequip", "all" };
		for (int position = 0; position < depts.length; position++) {
			Intent opened = tile(home, position);
			if (depts[position] != null) {
				assertEquals("DisplaySlam", screenOf(opened));
				assertEquals(depts[position], opened.getStringExtra("btn_click"));
			}
		}
		assertEquals("DeptHomeMenu", screenOf(tile(home, 1)));
		assertEquals("BusTimeTableHtml", screenOf(tile(home, 5)));

		// The first Back press leaves the home screen open and only the second finishes it.
		home.onBackPressed();
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void studentHomeMenu() {
		HomeGridMenu home = studentHome();
		assertEquals(ProfileDetailsTabs.class.getName(), menu(home, R.id.itemMyProfile).getComponent().getClassName());
		assertEquals(DirectorMessage.class.getName(), menu(home, R.id.iconDirectorSms).getComponent().getClassName());
		// For a student, the admin item answers with a toast, while for staff it opens
		// ListOfNotices.
		shadowOf(home).clickMenuItem(R.id.itemAdmin);
		assertEquals("Only For Administrator/Staff Use", toast());
		assertEquals(BirthdayMainActivity.class.getName(), menu(home, R.id.itemBirthday).getComponent().getClassName());
		assertEquals(ClassTimeTable.class.getName(), menu(home, R.id.itemTimeTable).getComponent().getClassName());
		Intent calendar = menu(home, R.id.itemCalender);
		assertEquals(AcademicCalender.class.getName(), calendar.getComponent().getClassName());
		assertEquals("CALENDER", calendar.getStringExtra("btn_click"));
		assertEquals(com.parse.tutorials.pushnotifications.MainActivity.class.getName(),
				menu(home, R.id.itemNotif).getComponent().getClassName());
		assertEquals(Feedback.class.getName(), menu(home, R.id.itemFeedback).getComponent().getClassName());
		assertEquals(InviteFriends.class.getName(), menu(home, R.id.itemInvite).getComponent().getClassName());
		shadowOf(home).clickMenuItem(R.id.itemAbout);
		// About opens a dialog rather than a screen, so its text is read from the dialog's window.
		assertTrue(text(dialog().getWindow().getDecorView(), R.id.textView6).contains("All rights reserved."));
	}

	@Test
	public void staffHomeMenu() {
		HomeGridMenu home = staffHome();
		assertEquals(MyProfileStaff.class.getName(), menu(home, R.id.itemMyProfile).getComponent().getClassName());
		assertEquals(showMessageStaff.class.getName(), menu(home, R.id.iconDirectorSms).getComponent().getClassName());
		assertEquals(ListOfNotices.class.getName(), menu(home, R.id.itemAdmin).getComponent().getClassName());
		Intent timetables = menu(home, R.id.itemTimeTable);
		assertEquals(DisplaySlam.class.getName(), timetables.getComponent().getClassName());
		// The staff timetable item opens the notice list with a value ending in %. As
		// storedNoticesAreFilteredByDepartment shows, the store matches such a value as a prefix
		// and ignores case.
		assertEquals("CLASS_cse%", timetables.getStringExtra("btn_click"));
	}

	@Test
	public void noticeListRefreshesAndOpensDetails() {
		studentHome();
		// Before any refresh the list has no rows and shows its placeholder text.
		DisplaySlam empty = open(DisplaySlam.class, list("tnp"));
		assertEquals("Need to Refresh page", text(empty.getWindow().getDecorView(), R.id.empty));

		DisplaySlam list = refreshed("tnp");
		ListView rows = rows(list);
		assertEquals(1, rows.getCount());
		assertEquals("Campus drive", text(rows.getChildAt(0), R.id.biglabel));
		assertEquals("T and P Cell", text(rows.getChildAt(0), R.id.smalllabel));
		// The age label is worked out from the notice time when the notice is fetched; this notice
		// is one day old.
		assertEquals("1 days ago", text(rows.getChildAt(0), R.id.bdays));

		shadowOf(rows).performItemClick(0);
		DetailsPageActivity details = next(DetailsPageActivity.class);
		assertEquals("Campus drive", text(details.getWindow().getDecorView(), R.id.texttitle));
		assertEquals("2014-07-14", text(details.getWindow().getDecorView(), R.id.textTime));
		assertEquals("T and P Cell", text(details.getWindow().getDecorView(), R.id.textsender));
		assertTrue(page(details).contains("A campus drive for final year students"));
		// Opening the details page marks the stored notice, and its column 8 becomes "1".
		Cursor stored = database().getAllFromLocal("tnp");
		stored.moveToFirst();
		assertEquals("1", stored.getString(8));

		// Share wraps a plain text intent in a chooser. The text is the title, a colon and a
		// newline, then the body.
		Intent chooser = menu(details, R.id.iconShare);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("Campus drive:\nA campus drive"));
	}

	@Test
	public void refreshWithNothingNewSaysSo() {
		studentHome();
		// The first refresh stores everything the server has, so the second one finds nothing
		// newer and only shows a toast.
		refreshed("all");
		DisplaySlam list = open(DisplaySlam.class, list("all"));
		shadowOf(list).clickMenuItem(R.id.menuRefresh);
		next(DisplaySlamOnline.class);
		next(DisplaySlam.class);
		assertEquals("No New Notice", toast());
	}

	/** Long-presses a row and picks an item of the context menu that opens. */
	private static void contextMenu(ListView rows, int position, String item) {
		// A long press opens the context menu as an AlertDialog. populateItems makes the shadow
		// list build its rows so their labels can be compared. Every row whose label matches is
		// clicked.
		rows.getChildAt(position).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		shadowOf(items).populateItems();
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItemAtPosition(i).toString().equals(item))
				shadowOf(items).performItemClick(i);
	}

	@Test
	public void deleteAndDeleteAllRemoveStoredNotices() {
		studentHome();
		DisplaySlam list = refreshed("all");
		int count = rows(list).getCount();
		contextMenu(rows(list), 0, "Delete");
		assertEquals("Notice Deleted Successfully.", toast());
		// Deleting starts a new list screen, so the row count is read from the new DisplaySlam.
		DisplaySlam again = next(DisplaySlam.class);
		assertEquals(count - 1, rows(again).getCount());

		contextMenu(rows(again), 0, "Delete All");
		assertEquals("All Notices Deleted Successfully.", toast());
		// The result of Delete All is checked in the store directly rather than through a screen.
		assertEquals(0, database().getAllFromLocal("all").getCount());
	}

	@Test
	public void departmentsOpenTheirNoticeLists() {
		studentHome();
		DeptHomeMenu grid = open(DeptHomeMenu.class);
		GridView depts = (GridView) grid.findViewById(R.id.gridView);
		assertEquals(10, depts.getCount());
		// Position 2 of the ten department tiles opens the notice list for "cse".
		depts.performItemClick(null, 2, 0);
		assertEquals("cse", next(DisplaySlam.class).getIntent().getStringExtra("btn_click"));

		DepartmenButton buttons = open(DepartmenButton.class);
		click(buttons, R.id.buttonEntc);
		assertEquals("entc", next(DisplaySlam.class).getIntent().getStringExtra("btn_click"));
	}

	private static String page(Activity screen) {
		// Returns the HTML last passed to WebView1 through loadDataWithBaseURL.
		return shadowOf((WebView) screen.findViewById(R.id.WebView1)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void busTimetableAndCalendarRefreshThroughGetAllTTOnline() {
		studentHome();
		BusTimeTableHtml bus = open(BusTimeTableHtml.class);
		shadowOf(bus).clickMenuItem(R.id.menuRefresh);
		// Refresh on the bus screen goes through GetAllTTOnline with dept "BUS". GetAllTTOnline
		// then reopens the bus screen with the fetched page and its time.
		assertEquals("BUS", next(GetAllTTOnline.class).getIntent().getStringExtra("dept"));
		bus = next(BusTimeTableHtml.class);
		assertTrue(page(bus).contains("Route 1"));
		assertEquals("2014-06-25", text(bus.getWindow().getDecorView(), R.id.textTime));

		AcademicCalender calendar = open(AcademicCalender.class);
		shadowOf(calendar).clickMenuItem(R.id.menuRefresh);
		next(GetAllTTOnline.class);
		assertTrue(page(next(AcademicCalender.class)).contains("Term starts 1 July"));
	}

	@Test
	public void getAllTTOnlineOpensTheScreenOfTheDepartment() {
		studentHome();
		// The fetch screens choose the next screen from the dept extra: BUS opens the bus page, a
		// CLASS_ code the class timetable, and CALENDER the calendar. Any other value opens the
		// notice list with that value as btn_click. CopyOfGetAllTTOnline is checked only with BUS.
		open(CopyOfGetAllTTOnline.class, new Intent().putExtra("dept", "BUS"));
		next(BusTimeTableHtml.class);
		open(GetAllTTOnline.class, new Intent().putExtra("dept", "CLASS_CSE3"));
		assertTrue(page(next(ClassTimeTable.class)).contains("Mon: Compilers, Networks"));
		open(GetAllTTOnline.class, new Intent().putExtra("dept", "CALENDER"));
		next(AcademicCalender.class);
		open(GetAllTTOnline.class, new Intent().putExtra("dept", "inno"));
		assertEquals("inno", next(DisplaySlam.class).getIntent().getStringExtra("btn_click"));
	}

	@Test
	public void classTimetableRefreshStoresTheNewest() {
		studentHome();
		ClassTimeTable timetable = open(ClassTimeTable.class);
		// With nothing stored, the timetable asks for a refresh as soon as it opens.
		assertEquals("Refresh For New TimeTable", toast());
		shadowOf(timetable).clickMenuItem(R.id.menuRefresh);
		// The dept code depends on who is logged in: this student gives CLASS_CSE3, and the
		// student in the next test gives CLASS_CSE1.
		assertEquals("CLASS_CSE3", next(MainActivity.class).getIntent().getStringExtra("dept"));
		timetable = next(ClassTimeTable.class);
		assertTrue(page(timetable).contains("Mon: Compilers, Networks"));
		assertEquals(1, database().getAllFromLocal("CLASS_CSE3").getCount());
	}

	@Test
	public void classTimetableThatTheServerLacksIsNotUpdated() {
		loginStudent("9800000001", "asha123");
		ClassTimeTable timetable = open(ClassTimeTable.class);
		shadowOf(timetable).clickMenuItem(R.id.menuRefresh);
		assertEquals("CLASS_CSE1", next(MainActivity.class).getIntent().getStringExtra("dept"));
		// The server has no timetable for that code, so the screen shows a toast and the store
		// stays empty.
		waitUntil("the answer", () -> "Not Updated...".equals(toast()));
		assertEquals(0, database().getAllFromLocal("CLASS_CSE1").getCount());
	}

	@Test
	public void fetchScreensDoNotWaitForAStalledServer() throws Exception {
		adminList();
		studentHome();
		// The socket is bound with a backlog of 10 but never accepts. Connections queue and no
		// answer ever comes, so any fetch that waited on the network would block.
		try (ServerSocket stalled = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
			withNoticeServerAt(stalled.getLocalPort(), () -> {
				int toasts = ShadowToast.shownToastCount();
				long start = System.currentTimeMillis();
				Intent fetch = new Intent().putExtra("dept", "tnp").putExtra("lastId", "0");
				open(DisplaySlamOnline.class, fetch);
				open(ListOfNoticesOnline.class, fetch);
				open(GetAllTTOnline.class, new Intent().putExtra("dept", "BUS"));
				open(CopyOfGetAllTTOnline.class, new Intent().putExtra("dept", "BUS"));
				open(showMessageStaff.class);
				// All five screens must finish being created within ten seconds, so none of their
				// fetches may block the thread that creates them.
				assertTrue(System.currentTimeMillis() - start < 10000);
				// the server goes away without answering: each screen says so
				try {
					stalled.close();
				} catch (java.io.IOException e) {
					throw new AssertionError(e);
				}
				// Closing the socket drops the queued connections. Each screen must then show
				// exactly one toast, counted from the total seen before.
				waitUntil("the five answers", () -> ShadowToast.shownToastCount() == toasts + 5);
			});
		}
		// At least one of those toasts is the server error message.
		assertTrue(ShadowToast.showedToast("Server Does Not Responding"));
	}

	@Test
	public void updateNoticesStoresAndShowsTheServerOutput() {
		// Here the button, not the screen's creation, starts the fetch. The output view and the
		// store are both filled from the same answer.
		UpdateNotices update = open(UpdateNotices.class);
		click(update, R.id.GetServerData);
		waitUntil("the output", () -> text(update.getWindow().getDecorView(), R.id.output).contains("Campus drive"));
		Cursor stored = database().getAllFromLocal("tnp");
		assertEquals(1, stored.getCount());
	}

	@Test
	public void birthdaysAndInvite() {
		studentHome();
		BirthdayMainActivity birthdays = open(BirthdayMainActivity.class);
		// Birthdays load in the background, so the list is polled until both rows are there.
		waitUntil("the birthdays", () -> rows(birthdays).getCount() == 2);
		assertEquals("neha kulkarni", text(rows(birthdays).getChildAt(1), R.id.biglabel));
		assertEquals("1998-11-21", text(rows(birthdays).getChildAt(1), R.id.bdays));

		InviteFriends invite = open(InviteFriends.class);
		click(invite, R.id.btnInvite);
		Intent chooser = startedIntent();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Invite shares plain text through a chooser, and the text carries the download line.
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
				.contains("Download- http://noticeboard.example/notice/"));
	}

	@Test
	public void storedNoticesAreFilteredByDepartment() {
		LoginDataBaseAdapter db = database();
		// Each entry has eight columns: the id first, the title second and the department fourth.
		// Id 5 is inserted twice, and the checks below show that the second insert leaves the
		// first row as it was.
		db.insertEntry("1", "calendar", "t", "CALENDER", "b", "s", "d", "u");
		db.insertEntry("2", "bus", "t", "BUS", "b", "s", "d", "u");
		db.insertEntry("3", "timetable", "t", "CLASS_CSE3", "b", "s", "d", "u");
		db.insertEntry("4", "seminar", "t", "cse", "b", "s", "d", "u");
		db.insertEntry("5", "drive", "t", "tnp", "b", "s", "d", "u");
		db.insertEntry("5", "the same id again", "t", "tnp", "b", "s", "d", "u");

		Cursor all = db.getAllFromLocal("all");
		// The "all" read leaves out the CALENDER, BUS and CLASS_ rows, so only ids 4 and 5 count,
		// and the row for id 5 is read first.
		assertEquals(2, all.getCount());
		all.moveToFirst();
		assertEquals("drive", all.getString(1));
		// Department matching ignores case, and a trailing % matches by prefix, so "CLASS_cse%"
		// finds CLASS_CSE3.
		assertEquals(1, db.getAllFromLocal("CSE").getCount());
		assertEquals(1, db.getAllFromLocal("CLASS_cse%").getCount());
		// The last row id is 5 because the repeated id added no row.
		assertEquals(5, db.getLastRowId());

		assertEquals(1, db.deleteAt("4"));
		assertEquals(0, db.getAllFromLocal("cse").getCount());
		assertEquals(1, db.deleteAll("BUS"));
		// Unlike the read, deleting "all" removes every row that is left. Once id 4 and BUS are
		// gone, the CALENDER, CLASS_CSE3 and tnp rows remain, which makes 3.
		assertEquals(3, db.deleteAll("all"));
	}

	@Test
	public void ageInMinutesBecomesALabel() throws Exception {
		studentHome();
		ArrayList<NameValuePair> notice = new ArrayList<NameValuePair>();
		notice.add(new BasicNameValuePair("dept", "other"));
		// The nanosecond suffix makes the title unique, so the label checked belongs to the notice
		// posted just now.
		String title = "Library closed " + System.nanoTime();
		notice.add(new BasicNameValuePair("title", title));
		notice.add(new BasicNameValuePair("body", "Closed on Sunday."));
		notice.add(new BasicNameValuePair("desig", "Office"));
		notice.add(new BasicNameValuePair("sender", "Librarian"));
		// Posts the notice straight to the server, then refreshes so that the store holds it.
		CustomHttpClient.executeHttpPost(MyService.getBaseUrl() + "insertNotice.php", notice);
		refreshed("all");
		Cursor stored = database().getAllFromLocal("all");
		Map<String, String> labels = new HashMap<String, String>();
		while (stored.moveToNext())
			labels.put(stored.getString(1), stored.getString(2));
		// Column 2 holds the age label. Under a minute it reads "a moment ago", under an hour "N
		// minute ago" with N from 0 to 59, under a day 1 to 23 "hours ago", and after that whole
		// days.
		assertEquals("a moment ago", labels.get(title));
		assertTrue(labels.get("Idea contest").matches("[1-5]?[0-9] minute ago"));
		assertTrue(labels.get("Seminar on compilers").matches("([1-9]|1[0-9]|2[0-3]) hours ago"));
		assertEquals("1 days ago", labels.get("Campus drive"));
		assertEquals("2 days ago", labels.get("Fee payment last date"));
	}
}
