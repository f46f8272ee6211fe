/*
 * Robolectric tests of cloud backup and restore. Each test starts from a fresh application, writes
 * history rows and settings, calls backup() on the SDK singleton, changes the local state, then
 * checks that restore() returns true and brings the rows and settings back. History is compared as
 * the sorted strings that HistoryRows.read builds. Writes land on a worker thread, so
 * HistoryRows.await runs after each change before anything is read.
 */
package calculator.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bbk.cloud.backupsdk.commondatabean.data.AttachmentInfo;
import com.bbk.cloud.backupsdk.open.BBKCloudBackupSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.ui.HistoryRows;
import app.ui.HistoryStore;
import app.util.CalculatorUtils;
import app.util.SpUtils;

/** Cloud backup and restore through the SDK stand-in the Application registers the handler with. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudBackupTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Resets the HistoryStore instance and percent mode so that no state carries over from one
        // test to the next.
        app = HistoryRows.freshApp();
    }

    @Test
    public void backupThenRestoreBringsHistoryAndSettingsBack() throws Exception {
        // The two rows, 1+2=3 and 6×7=42, are the baseline that the restore must reproduce.
        List<String> saved = HistoryRows.typeTwoSums(app);
        SpUtils.putBoolean("preferences_button_tone", true);
        // The backup captures key tone on and percent mode off; the lines after it flip both.
        CalculatorUtils.setPercentMode(false);

        List<BBKCloudBackupSDK.ModuleBackup> backup = BBKCloudBackupSDK.getInstance().backup();

        // The phone loses its data: history cleared, settings changed, the backup files gone.
        HistoryStore.getInstance(app).clearHistory();
        assertEquals(0, HistoryRows.await(app, 0).size());
        SpUtils.putBoolean("preferences_button_tone", false);
        CalculatorUtils.setPercentMode(true);
        app.deleteDatabase("history_cloud_backup.db3");
        app.deleteSharedPreferences("tone_cloud_backup");

        // Restore is given only the returned list, and the history must then equal the sorted rows
        // saved before, including the datetime part.
        assertTrue(BBKCloudBackupSDK.getInstance().restore(backup));
        assertEquals(saved, HistoryRows.read(app));
        assertTrue(SpUtils.getBooleanWithDefault("preferences_button_tone", false));
        assertFalse(CalculatorUtils.isPercentMode());
    }

    // Restoring an earlier backup brings its rows, not those of a later backup made on the phone.
    @Test
    public void restoringAnEarlierBackupBringsItsOwnRows() throws Exception {
        List<String> saved = HistoryRows.typeTwoSums(app);
        // The earlier backup holds the two rows; the later backup(), made after clearing, holds
        // none.
        List<BBKCloudBackupSDK.ModuleBackup> earlier = BBKCloudBackupSDK.getInstance().backup();
        HistoryStore.getInstance(app).clearHistory();
        assertEquals(0, HistoryRows.await(app, 0).size());
        // Its result is dropped: this later, empty backup must not be what the next restore brings
        // back.
        BBKCloudBackupSDK.getInstance().backup();

        assertTrue(BBKCloudBackupSDK.getInstance().restore(earlier));
        assertEquals(saved, HistoryRows.read(app));
    }

    @Test
    public void untouchedPercentModeSurvivesRoundTrip() throws Exception {
        // Whatever default freshApp left in place, the value backed up is the one restore must
        // bring back after it has been flipped.
        boolean untouched = CalculatorUtils.isPercentMode();
        List<BBKCloudBackupSDK.ModuleBackup> backup = BBKCloudBackupSDK.getInstance().backup();
        CalculatorUtils.setPercentMode(!untouched);
        // Only the preferences copy is removed here; the history database is left alone.
        app.deleteSharedPreferences("tone_cloud_backup");

        assertTrue(BBKCloudBackupSDK.getInstance().restore(backup));
        assertEquals(untouched, CalculatorUtils.isPercentMode());
    }

    @Test
    public void restoreSkipsRowsAlreadyThereAndAttachmentsOutsideTheDatabases() throws Exception {
        // One row at a time, as equals presses come.
        HistoryStore store = HistoryStore.getInstance(app);
        // await blocks until the count is reached, so the second add starts only after the first
        // row is stored.
        store.addRecord(row("1+1", "2", "", "2026.01.01"));
        assertEquals(1, HistoryRows.await(app, 1).size());
        store.addRecord(row("2×3", "6", "", "2026.01.02"));
        assertEquals(2, HistoryRows.await(app, 2).size());
        List<BBKCloudBackupSDK.ModuleBackup> backup = BBKCloudBackupSDK.getInstance().backup();
        // Meanwhile one row is deleted and another added on the phone.
        SQLiteDatabase db = app.openOrCreateDatabase("history.db3", Context.MODE_PRIVATE, null);
        // Deletes the 2×3 row directly in SQL, outside HistoryStore; adding 9-1 then leaves two
        // rows again, but a different pair.
        db.execSQL("delete from history_table where history = ?", new String[] {"2×3"});
        db.close();
        store.addRecord(row("9-1", "8", "", "2026.01.03"));
        assertEquals(2, HistoryRows.await(app, 2).size());
        app.deleteDatabase("history_cloud_backup.db3");

        // Restore brings the missing 2×3 row back, keeps 9-1 and does not duplicate 1+1, giving
        // three sorted rows.
        assertTrue(BBKCloudBackupSDK.getInstance().restore(backup));
        assertEquals(Arrays.asList("1+1=2@2026.01.01", "2×3=6@2026.01.02", "9-1=8@2026.01.03"),
                HistoryRows.read(app));
        // A second restore in the same run adds nothing.
        assertTrue(BBKCloudBackupSDK.getInstance().restore(backup));
        // The count stays at 3 because rows already present are skipped.
        assertEquals(3, HistoryRows.read(app).size());

        // An attachment offered for a path outside the app's databases directory is not taken.
        AttachmentInfo outside = new AttachmentInfo();
        outside.setAttachmentName("history_cloud_backup.db3");
        // The path climbs with ".." out of the databases directory into shared_prefs, although the
        // file name matches the backup database.
        outside.setAttachmentAbsPath(app.getDatabasePath("x").getParent()
                + "/../shared_prefs/history_cloud_backup.db3");
        List<List<AttachmentInfo>> answer = new ArrayList<>();
        // The callback receives the list of attachments accepted for download, and answer keeps
        // each list it is given.
        BBKCloudBackupSDK.getInstance().getDataHandler().onGetDownloadAttachmentInRestore(123101,
                Collections.singletonList(outside), answer::add);
        // An empty list means the path outside the databases directory was refused.
        assertEquals(Collections.emptyList(), answer.get(0));
    }

    /**
     * Builds a record in the map form that addRecord takes, with history, result, degrad and
     * datetime entries.
     */
    private static Map<String, String> row(String history, String result, String degrad,
            String datetime) {
        Map<String, String> map = new HashMap<>();
        map.put("history", history);
        map.put("result", result);
        map.put("degrad", degrad);
        map.put("datetime", datetime);
        return map;
    }
}
