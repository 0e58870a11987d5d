/*
 * Drives the contacts and recent-calls pages of the main activity through Robolectric, and checks
 * the call-log database directly. The contacts test seeds the FakeContacts provider before the
 * activity starts. It then reads what the lists show through rows(), which turns each adapter
 * position into its visible text. The recents test writes a row built by log() into
 * DBHandlerCallLog, switches pages so the log page reads it again, then taps the row to place a
 * call against the test backend. The third test exercises DBHandlerCallLog's queries on their own,
 * with no UI.
 */
package app.obrevik;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.obrevik.activity.MainViewActivity;
import app.obrevik.adapter.DataAdapter;
import app.obrevik.call.R;
import app.obrevik.db.DBHandlerCallLog;
import app.obrevik.engine.CallService;
import app.obrevik.engine.ZemProfile;
import app.obrevik.model.Data;
import app.obrevik.model.StoreCallLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactsAndRecentsTest extends AppTest {
    /**
     * Header rows carry no R.id.name view, so their letter is read from R.id.tvIndex instead. The
     * result mixes headers and names in adapter order, e.g. "#", "Ölof", "A", "Alice".
     */
    private static List<String> rows(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            TextView name = row.findViewById(R.id.name);
            texts.add((name != null ? name : (TextView) row.findViewById(R.id.tvIndex)).getText().toString());
        }
        return texts;
    }

    /**
     * Builds an unsaved log row stamped with the current time from ZemProfile, which is why the
     * recents page shows it as "just now". The duration is fixed at zero.
     */
    private static StoreCallLog log(String name, String number, String type) {
        StoreCallLog row = new StoreCallLog();
        row.setName(name);
        row.setNumber(number);
        row.setDatetime(ZemProfile.getInstance().getTimeDate());
        row.setCallType(type);
        row.setDuration("00:00:00");
        return row;
    }

    @Test
    public void contactsAreSortedUnderLetterHeadersSearchedAndDialed() {
        // Four contacts give four name rows plus one header per first letter, eight in all. "bob"
        // is lowercase and still lands under "B", so grouping ignores case. "Ölof" starts outside
        // A–Z, so it goes under "#", which is listed ahead of the letters.
        FakeContacts.contacts.addAll(Arrays.asList(new String[]{"bob", "+1 (555) 0100"}, new String[]{"Alice", "8801711111111"},
                new String[]{"Ölof", "4477009001"}, new String[]{"Carl", "8801722222222"}));
        signedUp("8801700000001");
        MainViewActivity main = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        main.openContactPage();
        RecyclerView list = main.findViewById(R.id.rvList);
        waitFor("contacts", () -> list.getAdapter().getItemCount() == 8);
        assertEquals(Arrays.asList("#", "Ölof", "A", "Alice", "B", "bob", "C", "Carl"), rows(list));
        assertEquals(Arrays.asList("#", "A", "B", "C"), rows(main.findViewById(R.id.rvIndex)));

        EditText search = main.findViewById(R.id.search);
        search.setText("ar");
        // While a filter is active, only matching names are listed and no header rows appear, so
        // "ar" leaves the single row "Carl".
        waitFor("filter", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Carl"), rows(list));
        search.setText("");
        waitFor("all again", () -> list.getAdapter().getItemCount() == 8);

        // Position 5 is "bob" (0 "#", 1 "Ölof", 2 "A", 3 "Alice", 4 "B"). Its number "+1 (555)
        // 0100" reaches the dial field with every non-digit removed, giving "15550100".
        row(list, 5).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.dialpad).getVisibility());
        assertEquals("15550100", ((TextView) main.findViewById(R.id.et_dial_number)).getText().toString());

        search.setText("ar");
        waitFor("filter", () -> list.getAdapter().getItemCount() == 1);
        // The next search must run over contacts passed to addData while a filter was active. "an"
        // matches "Dana" and no other name, so exactly one row is expected.
        ArrayList<Data> reloaded = new ArrayList<>();
        for (String name : new String[]{"Dana", "Eve"}) {
            Data contact = new Data();
            contact.setName(name);
            reloaded.add(contact);
        }
        ((DataAdapter) list.getAdapter()).addData(reloaded);
        search.setText("an");
        waitFor("search over the reloaded contacts", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Dana"), rows(list));
    }

    @Test
    public void recentsShowTheLogAndCallBack() throws Exception {
        signedUp("8801700000001");
        MainViewActivity main = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        // The log page is opened only after the status reads "Online", so the later tap can place
        // a call through a registered account.
        waitFor("registration", () -> "Online".equals(((TextView) main.findViewById(R.id.statusText)).getText().toString()));
        main.openCallLogPage();
        waitFor("empty log", () -> main.findViewById(R.id.tv_no_calls).getVisibility() == View.VISIBLE);

        new DBHandlerCallLog(app).add(log("Alice", "8801711111111", "Missed call"));
        // Switching away and back makes the log page read the database again, which picks up the
        // row just added.
        main.openContactPage();
        main.openCallLogPage();
        RecyclerView list = main.findViewById(R.id.rvRecentCalls);
        waitFor("log rows", () -> list.getAdapter() != null);
        View row = row(list, 0);
        assertEquals("Alice", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("just now", ((TextView) row.findViewById(R.id.callTimeAgo)).getText().toString());
        // The icon is checked by the drawable resource it was created from, which ties the "Missed
        // call" type to icon_missed_call.
        assertEquals(R.drawable.icon_missed_call, shadowOf(((ImageView) row.findViewById(R.id.iv_call_type)).getDrawable()).getCreatedFromResId());

        row.performClick();
        // The tap starts CallService, and the call then shows up on the backend's SIP side under
        // the logged number.
        assertEquals(CallService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        waitFor("call placed", () -> backend.sip.calls.values().stream().anyMatch(c -> c.number.equals("8801711111111")));
        // Ends the call the tap placed so it does not stay active after the test.
        ZemProfile.currentCall.hangup(new org.pjsip.pjsua2.CallOpParam());
    }

    @Test
    public void callLogQueriesGroupByNumberAndListNewestFirst() {
        DBHandlerCallLog db = new DBHandlerCallLog(app);
        // Number "111" is inserted twice and "222" once, three inserts in all, so the last row id
        // is 3.
        db.add(log("Alice", "111", "Dialed call"));
        db.add(log("Bob", "222", "Incoming call"));
        db.add(log("Alice again", "111", "Missed call"));
        assertEquals(3, db.getLastRowID());
        List<StoreCallLog> all = db.getAllData();
        // getAllData yields one row per number, two here. Their order is not asserted, hence the
        // comparison as sets.
        assertEquals(2, all.size());
        assertEquals(new java.util.HashSet<>(Arrays.asList("111", "222")),
                new java.util.HashSet<>(Arrays.asList(all.get(0).getNumber(), all.get(1).getNumber())));
        List<StoreCallLog> alice = db.getLogByNumber("111");
        // Rows for one number come newest first: the later "Missed call" insert precedes "Dialed
        // call".
        assertEquals(Arrays.asList("Missed call", "Dialed call"), Arrays.asList(alice.get(0).getCallType(), alice.get(1).getCallType()));
        StoreCallLog first = alice.get(1);
        first.setName("Alice Smith");
        // updateData reports one row changed, and the renamed older row keeps position 1 on the
        // next read.
        assertEquals(1, db.updateData(first));
        assertEquals("Alice Smith", db.getLogByNumber("111").get(1).getName());
        db.deleteSingleData(first);
        assertEquals(1, db.getLogByNumber("111").size());
        // The probe carries only the number "222", with an empty name and type, and still counts
        // as existing.
        assertTrue(db.checkDataIfExist(log("", "222", "")));
        db.deleteAll();
        assertEquals(0, db.getAllData().size());
    }
}
