/*
 * Robolectric tests that act as the admin on the notice list and the upload screens, then switch
 * to a student or staff session to check that the sent notice or message shows up there. A Refresh
 * menu item restarts a screen by way of an online screen, so next is called for each hop, in
 * order. Texts made unique with System.nanoTime let the newest row be matched even when earlier
 * runs left rows on the server.
 */
package com.briravio.sggsnotice;

import static com.briravio.sggsnotice.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.briravio.sggsnotice.adminmenu.AddNotice;
import com.briravio.sggsnotice.main.DetailsPageActivity;
import com.briravio.sggsnotice.main.DisplaySlam;
import com.briravio.sggsnotice.main.DisplaySlamOnline;
import com.briravio.sggsnotice.main.ListOfNotices;
import com.briravio.sggsnotice.main.ListOfNoticesOnline;
import com.briravio.sggsnotice.profile.AdminMyProfile;
import com.briravio.sggsnotice.sms.DirectorMessage;
import com.briravio.sggsnotice.sms.Feedback;
import com.briravio.sggsnotice.sms.UploadMessage;
import com.briravio.sggsnotice.sms.showMessageStaff;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The admin's notice list, adding notices, sending messages, reading them, feedback. */
@RunWith(RobolectricTestRunner.class)
public class AdminMessagesTest {

	/**
	 * Appends nanoTime so that repeated runs against the same server produce distinct texts, which
	 * the tests then expect as the first list row.
	 */
	private static String unique(String text) {
		return text + " " + System.nanoTime();
	}

	@Test
	public void adminListRefreshesAndItsMenuOpensTheAdminScreens() {
		ListOfNotices list = adminList();
		// Before any refresh the local list has no rows and shows its placeholder text.
		assertEquals("Need to Refresh page", text(list.getWindow().getDecorView(), R.id.empty));
		shadowOf(list).clickMenuItem(R.id.menuRefresh);
		// Refresh goes through ListOfNoticesOnline with dept set to all, then reopens
		// ListOfNotices, whose rows come from the fetched data.
		assertEquals("all", next(ListOfNoticesOnline.class).getIntent().getStringExtra("dept"));
		list = next(ListOfNotices.class);
		ListView rows = rows(list);
		// At least six rows rather than an exact count, since added notices remain on the server
		// between runs.
		assertTrue(rows.getCount() >= 6);

		shadowOf(rows).performItemClick(0);
		assertFalse(text(next(DetailsPageActivity.class).getWindow().getDecorView(), R.id.texttitle).isEmpty());

		shadowOf(list).clickMenuItem(R.id.itemAddNotice);
		next(AddNotice.class);
		shadowOf(list).clickMenuItem(R.id.itemAddMessage);
		next(UploadMessage.class);
		shadowOf(list).clickMenuItem(R.id.itemMyProfile);
		AdminMyProfile profile = next(AdminMyProfile.class);
		assertEquals("Office Admin", text(profile.getWindow().getDecorView(), R.id.textPrfileName));
		assertEquals(ADMIN_MOBILE, text(profile.getWindow().getDecorView(), R.id.textMobileNumber));
	}

	@Test
	public void adminRefreshWithNothingNewSaysSo() {
		adminList();
		// The tnp list holds one notice after the first refresh. A second refresh finds nothing
		// new, reopens the list with the same extra and says so in a toast.
		ListOfNotices list = open(ListOfNotices.class, new Intent().putExtra("btn_click", "tnp"));
		shadowOf(list).clickMenuItem(R.id.menuRefresh);
		next(ListOfNoticesOnline.class);
		list = next(ListOfNotices.class);
		assertEquals(1, rows(list).getCount());

		shadowOf(list).clickMenuItem(R.id.menuRefresh);
		next(ListOfNoticesOnline.class);
		assertEquals("tnp", next(ListOfNotices.class).getIntent().getStringExtra("btn_click"));
		assertEquals("No New Notice", toast());
	}

	@Test
	public void addedTeqipNoticeReachesTheStudentsList() {
		adminList();
		AddNotice add = open(AddNotice.class);
		click(add, R.id.uploadNotice);
		assertEquals("All Fields Are Mandetory", toast());

		String title = unique("TEQIP visit");
		// Spinner entries are picked by position, so these indices depend on the order of the
		// spinner's entries.
		select(add, R.id.spinnerDept, 8);
		select(add, R.id.spinnerDesignation, 1);
		type(add, R.id.editTextTitle, title);
		type(add, R.id.edittextBody, "Visit of the TEQIP team.");
		type(add, R.id.edittextsender, "Director");
		click(add, R.id.uploadNotice);
		waitUntil("the upload", add::isFinishing);
		assertEquals("Notice Successfully Uploaded", toast());

		studentHome();
		// The student's tequip board is refreshed the same way, through DisplaySlamOnline, and its
		// first row must be the notice just added.
		DisplaySlam tequip = open(DisplaySlam.class, new Intent().putExtra("btn_click", "tequip"));
		shadowOf(tequip).clickMenuItem(R.id.menuRefresh);
		next(DisplaySlamOnline.class);
		assertEquals(title, text(rows(next(DisplaySlam.class)).getChildAt(0), R.id.biglabel));
	}

	/**
	 * whom 1 sends to students and also needs a department and a year; other values skip those
	 * spinners. The upload screen finishing marks success.
	 */
	private static void send(int whom, String message) {
		UploadMessage upload = open(UploadMessage.class);
		select(upload, R.id.who, whom);
		if (whom == 1) {
			select(upload, R.id.dept1, 2);
			select(upload, R.id.year1, 3);
		}
		type(upload, R.id.messageFrom, "HOD CSE");
		type(upload, R.id.messageBody, message);
		click(upload, R.id.uploadMessage);
		waitUntil("the message to go", upload::isFinishing);
		assertEquals("Message sent Successfully", toast());
	}

	/** The student's messages after a Refresh, which restarts the screen. */
	private static DirectorMessage refreshedMessages() {
		// Returns the restarted instance, because the one opened here is replaced.
		shadowOf(open(DirectorMessage.class)).clickMenuItem(R.id.menuRefresh);
		return next(DirectorMessage.class);
	}

	@Test
	public void messageToStudentsIsReadByTheClassAndSharedOnTap() {
		studentHome();
		refreshedMessages();

		adminList();
		String message = unique("Lab exam on Friday.");
		send(1, message);
		ListView rows = rows(refreshedMessages());
		assertEquals(message, text(rows.getChildAt(0), R.id.smalllabel));
		assertEquals("HOD CSE", text(rows.getChildAt(0), R.id.biglabel));
		// A message that was just sent shows the relative time text for now.
		assertEquals("a moment ago", text(rows.getChildAt(0), R.id.bdays));

		// Tapping a row shares the message through a chooser. The inner intent's text starts with
		// the sender line, followed by the message.
		shadowOf(rows).performItemClick(0);
		Intent chooser = startedIntent();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
				.startsWith("Message From HOD CSE:\n" + message));
	}

	@Test
	public void firstYearStudentsReadTheMessagesOfTheirDivision() {
		// This first-year account sees exactly one message, the one for its division.
		loginStudent("9800000001", "asha123");
		ListView rows = rows(refreshedMessages());
		assertEquals(1, rows.getCount());
		assertEquals("Division 2 practicals move to Lab 4.", text(rows.getChildAt(0), R.id.smalllabel));
	}

	@Test
	public void messageToStaffIsReadByStaff() {
		adminList();
		String message = unique("Submit the marks.");
		send(2, message);

		staffHome();
		showMessageStaff messages = open(showMessageStaff.class);
		// The staff screen loads its messages without a refresh, so the test waits for rows before
		// reading them.
		waitUntil("the messages", () -> rows(messages).getCount() > 0);
		ListView rows = rows(messages);
		assertEquals(message, text(rows.getChildAt(0), R.id.smalllabel));
		assertEquals("HOD CSE", text(rows.getChildAt(0), R.id.biglabel));
		shadowOf(rows).performItemClick(0);
		assertEquals(Intent.ACTION_CHOOSER, startedIntent().getAction());

		shadowOf(messages).clickMenuItem(R.id.menuRefresh);
		next(showMessageStaff.class);
	}

	@Test
	public void sendMessageChecks() {
		adminList();
		UploadMessage upload = open(UploadMessage.class);
		click(upload, R.id.uploadMessage);
		assertEquals("Please Fill All fields", toast());
		type(upload, R.id.messageFrom, "HOD CSE");
		type(upload, R.id.messageBody, "text");
		// Sender and body are filled and students are chosen, but no department or year is picked,
		// so the upload is refused.
		select(upload, R.id.who, 1);
		click(upload, R.id.uploadMessage);
		assertEquals("Please select department/year", toast());
	}

	@Test
	public void feedbackIsSentAndThanked() {
		studentHome();
		Feedback feedback = open(Feedback.class);
		// Empty feedback is refused with a toast. Filled feedback finishes the screen, and then
		// the thanks toast is read.
		click(feedback, R.id.uploadMessage);
		assertEquals("Feedback could not be empty", toast());
		type(feedback, R.id.messageBody, "More notices from the library, please.");
		click(feedback, R.id.uploadMessage);
		waitUntil("the thanks", feedback::isFinishing);
		assertEquals("Thank you for Giving Feedback,Have a nice day", toast());
	}
}
