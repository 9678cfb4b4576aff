/*
 * Runs NotificationDAO against the SQLite database of Robolectric's test application, saving rows
 * through a helper and reading them back per vendor. The checks cover a list capped at the newest
 * twenty, ids stored once, the unseen count, the date form returned and deletes that stay within
 * one vendor.
 */
package com.miroza.vendor.dao;

import static org.junit.Assert.assertEquals;

import com.miroza.vendor.TestSupport;
import com.miroza.vendor.models.Notification;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the notifications store on a real SQLite database. */
@RunWith(RobolectricTestRunner.class)
public class NotificationDAOTest {
    private NotificationDAO mDao;

    @Before
    public void setUp() throws Exception {
        // Drops the cached DBHelper, so this test opens the database of its own application.
        TestSupport.resetSingletons();
        mDao = new NotificationDAO(RuntimeEnvironment.getApplication());
    }

    private void save(String vendor, int id) {
        mDao.insertNotification(vendor, new Notification(String.valueOf(id), "m" + id, "d" + id,
                "2024-05-01T10:00:00", 1, false));
    }

    private List<Notification> list(String vendor) {
        return mDao.getNotifications(vendor);
    }

    @Test
    public void newest20FirstUnseenCountAndNoIdStoredTwice() {
        for (int id = 1; id <= 25; id++)
            save("1", id);
        // Vendor 2's list stays empty below: the id 5 that vendor 1 already holds is refused for
        // another vendor too.
        save("2", 5);
        List<Notification> stored = list("1");
        assertEquals(20, stored.size());
        assertEquals("25", stored.get(0).getId());
        // 25 saved, newest first and capped at 20, so the rows run from 25 down to 6.
        assertEquals("6", stored.get(19).getId());
        assertEquals("m25", stored.get(0).getMessage());
        assertEquals("d25", stored.get(0).getDetails());
        // The T between date and time comes back as a comma and a space.
        assertEquals("2024-05-01, 10:00:00", stored.get(0).getDate());
        assertEquals(0, list("2").size());
        assertEquals(25, mDao.getNewNotificationsCount("1"));

        mDao.updateNotificationsSeen("1");
        save("1", 26);
        assertEquals(1, mDao.getNewNotificationsCount("1"));
        assertEquals("26", list("1").get(0).getId());
    }

    @Test
    public void deleteAndClearTouchOnlyThatVendor() {
        save("1", 1);
        save("1", 2);
        save("2", 3);
        // Vendor comes first: id 1 under vendor 2 matches nothing, so vendor 1 keeps both rows.
        mDao.deleteNotification("2", "1");
        assertEquals(2, list("1").size());
        mDao.deleteNotification("1", "1");
        assertEquals("2", list("1").get(0).getId());
        assertEquals(1, list("1").size());

        mDao.deleteAllNotification("1");
        assertEquals(0, list("1").size());
        assertEquals(1, list("2").size());
    }
}
